/*
 * Shows one note image with an editable caption below it and reports user actions to two listeners
 * supplied by the owner. The constructor inflates the layout into this view, so child 0 is the
 * image area holding the delete button and child 1 is the caption EditText; every accessor relies
 * on that order. populate stores the value object and fills both children, and getImageBody writes
 * the edited caption back into that same object.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.vo.NoteImageBody;
import com.squareup.picasso.Picasso;

public class NotepadImageBodyLinearLayout extends LinearLayout {
    private Context mContext;
    private OnUserRequestImageDeleteListener mOnUserRequestImageDeleteListener;
    private OnUserRequestImageViewListener mOnUserRequestImageViewListener;
    /**
     * Set by populate and read by the image click handler and getImageBody, so populate must run
     * before either.
     */
    private NoteImageBody mImageBody;

    public NotepadImageBodyLinearLayout(Context context, OnUserRequestImageDeleteListener onUserRequestImageDeleteListener, OnUserRequestImageViewListener onUserRequestImageViewListener) {
        super(context);

        mContext = context;
        mOnUserRequestImageDeleteListener = onUserRequestImageDeleteListener;
        mOnUserRequestImageViewListener = onUserRequestImageViewListener;

        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_notepad_image_body_linearlayout, this);

        getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down counts, so one backspace press sends one delete request instead of
                // a second on key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // Backspace with the cursor at the start, which includes an empty caption,
                        // asks the owner to delete this whole image body and consumes the key;
                        // elsewhere returning false lets the EditText delete a character.
                        if (getEditText().getSelectionStart() == 0) {
                            mOnUserRequestImageDeleteListener.onUserRequestImageDelete(NotepadImageBodyLinearLayout.this);
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnUserRequestImageViewListener.onUserRequestImageView(mImageBody.imageUri);
            }
        });

        getChildAt(0).findViewById(R.id.note_image_delete_image_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnUserRequestImageDeleteListener.onUserRequestImageDelete(NotepadImageBodyLinearLayout.this);
            }
        });
    }

    public void populate(NoteImageBody imageBody) {
        mImageBody = imageBody;

        populateViews();
    }

    private EditText getEditText() {
        return (EditText)getChildAt(1);
    }

    /**
     * Joins with one space: "Rows of corn" plus "near the fence" gives "Rows of corn near the
     * fence"; an empty caption yields a leading space.
     */
    public void appendBodyText(String newText) {
        EditText editText = (EditText)getChildAt(1);
        editText.setText(editText.getText().toString() + " " + newText);
    }

    private void populateViews() {
        // resize then centerCrop scales the image to fill 172 by 172 pixels, keeping its aspect
        // ratio and trimming the overflow.
        Picasso.with(mContext).load(mImageBody.imageUri).resize(172, 172).centerCrop().into( (ImageView)getChildAt(0).findViewById(R.id.note_image_view) );
        ((EditText)getChildAt(1)).setText(mImageBody.bodyText);
    }

    public NoteImageBody getImageBody() {
        // Returns the stored object itself, now holding the current caption.
        mImageBody.bodyText = ((EditText)getChildAt(1)).getText().toString();
        return mImageBody;
    }

    public interface OnUserRequestImageDeleteListener {
        /**
         * The sender is this layout, so the owner can find its child position.
         */
        void onUserRequestImageDelete(View sender);
    }

    public interface OnUserRequestImageViewListener {
        void onUserRequestImageView(Uri imageUri);
    }
}
