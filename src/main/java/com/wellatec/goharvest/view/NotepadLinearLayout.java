package com.wellatec.goharvest.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.vo.NoteImageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Child 0 is always the base EditText. Every later child is a NotepadImageBodyLinearLayout. Delete
 * and view requests from those children are relayed to the optional listeners set here.
 */
public class NotepadLinearLayout extends LinearLayout implements NotepadImageBodyLinearLayout.OnUserRequestImageDeleteListener, NotepadImageBodyLinearLayout.OnUserRequestImageViewListener {
    private Context mContext;
    private Paint mPaint;
    private OnImageDeleteRequestedListener mOnImageDeleteRequestedListener;
    private OnImageViewRequestedListener mOnImageViewRequestedListener;

    public NotepadLinearLayout(Context context) {
        super(context);
        initialize(context);
    }

    public NotepadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NotepadLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.BLACK);

        LayoutInflater.from(context).inflate(R.layout.view_notepad_linearlayout, this);

        // We want to draw lines on the linear layout background.
        setWillNotDraw(false);

        setClickable(true);

        // Children get the first chance at focus; this layout takes it only if none of them want it.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    // During population of NotepadImageBodyLinearLayout, the caller will need to know
    // when the user has deleted the corresponding image body.
    public interface OnImageDeleteRequestedListener {
        void onImageDeleteRequested(int imageBodyIndex);
    }

    // During population of NotepadImageBodyLinearLayout, the caller will need to know when the user has
    // selected to view the image.
    public interface OnImageViewRequestedListener {
        void onImageViewRequested(Uri imageUri);
    }

    public void setOnImageDeleteRequestedListener(OnImageDeleteRequestedListener listener) {
        mOnImageDeleteRequestedListener = listener;
    }

    public void setOnImageViewRequestedListener(OnImageViewRequestedListener listener) {
        mOnImageViewRequestedListener = listener;
    }

    // We need to draw lines for the width of the notepad content, which is determined by getHeight() and
    // getWidth().
    @Override
    public void draw(Canvas canvas) {

        // Line spacing comes from the base EditText at child 0, so the lines match its text rows.
        EditText firstEditText = (EditText)getChildAt(0);

        // Start at one, so the first line is drawn one line height below the top.
        for (int i=1;i<(getHeight() / firstEditText.getLineHeight() + 1);i++) {
            canvas.drawLine(0, (firstEditText.getLineHeight() * i), getWidth(), (firstEditText.getLineHeight() * i), mPaint);
        }

        // The lines are painted before super.draw(), so the children draw over them.
        super.draw(canvas);
    }

    /**
     * The cursor must already be on its first row, because the do-while reads the current row
     * before moving. The base text comes from that first row only.
     */
    public synchronized void populate(Cursor cursor) {
        clear();

        // We know that we will become populated, so there will be an edit text view at position 0.
        getBaseEditText().setText(cursor.getString(cursor.getColumnIndex("baseText")));

        do {
            String bodyText = cursor.getString(cursor.getColumnIndex("bodyText"));
            String imageUri = cursor.getString(cursor.getColumnIndex("imageUri"));

            // A row missing either bodyText or imageUri adds no image body, so a note without
            // images leaves only the base text.
            if (bodyText != null && imageUri != null) {
                NotepadImageBodyLinearLayout imageBody = new NotepadImageBodyLinearLayout(mContext, this, this);
                NoteImageBody imageBodyVo = new NoteImageBody();
                imageBodyVo.id = cursor.getLong(cursor.getColumnIndex("image_body_id"));
                // noteId is read from the "_id" column, while the body's own id comes from
                // "image_body_id".
                imageBodyVo.noteId = cursor.getLong(cursor.getColumnIndex("_id"));
                imageBodyVo.imageUri = Uri.parse(imageUri);
                imageBodyVo.bodyText = bodyText;

                imageBody.populate(imageBodyVo);
                addView(imageBody);
            }

        } while (cursor.moveToNext());
    }

    private NotepadImageBodyLinearLayout getImageBody(int imageBodyIndex) {
        return (NotepadImageBodyLinearLayout)getChildAt(imageBodyIndex);
    }

    private void clear() {

        // We know that we will become blank, so there will be an edit text view at position 0.
        getBaseEditText().setText("");

        // Keeps child 0, the base EditText. With no image bodies the count is 0 and nothing is
        // removed.
        removeViews(1, getChildCount() - 1);
    }

    private EditText getBaseEditText() {
        return (EditText)getChildAt(0);
    }

    public String getBaseText() {
        return getBaseEditText().getText().toString();
    }

    // Called when the caller needs the image body data.
    public List<NoteImageBody> getNoteImageBodies() {
        List<NoteImageBody> imageBodies = new ArrayList<>();

        // We know that we will contain image bodies, so there will be a child view #0 containing an
        // edit text, but we want to skip over it.
        for (int i=1;i<getChildCount();i++) {
            // Every child after index 0 must be an image body, or this cast fails.
            imageBodies.add(((NotepadImageBodyLinearLayout)getChildAt(i)).getImageBody());
        }

        return imageBodies;
    }

    // The index is a child view index; index 0 is the base edit text.
    public NoteImageBody getNoteImageBody(int imageBodyIndex) {
        return ((NotepadImageBodyLinearLayout)getChildAt(imageBodyIndex)).getImageBody();
    }

    @Override
    public void onUserRequestImageDelete(View sender) {
        if (mOnImageDeleteRequestedListener != null) {
            // The reported index is a child index, so the first image body is 1. This matches
            // getNoteImageBody(). If the sender is not among the children, the loop stops with
            // position equal to getChildCount().
            int position = 1;
            while (sender != getChildAt(position)) {
                position ++;

                if (position >= getChildCount()) {
                    break;
                }
            }

            mOnImageDeleteRequestedListener.onImageDeleteRequested(position);
        }
    }

    @Override
    public void onUserRequestImageView(Uri imageUri) {
        if (mOnImageViewRequestedListener != null) {
            mOnImageViewRequestedListener.onImageViewRequested(imageUri);
        }
    }
}
