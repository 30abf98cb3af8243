/*
 * Floating dialog that pages through the notes of one parent/child context, filtered by the
 * series, model and crop saved in default preferences. A one-shot CursorLoader, started after
 * activity creation, gathers the matching note ids. onLoadFinished builds a fresh pager adapter
 * from them, binds the page indicator and destroys the loader. Indicator actions reach the current
 * NoteDetailFragment page, add a page, or delete a note and reload. captureImageForNote launches
 * the camera, and onActivityResult saves the image on the remembered note.
 */
package com.wellatec.goharvest.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.ContextNotesFragmentPagerAdapter;
import com.wellatec.goharvest.database.NoteContentProvider;
import com.wellatec.goharvest.database.table.NoteTable;
import com.wellatec.goharvest.loader.LoaderIds;
import com.wellatec.goharvest.model.NoteModel;
import com.wellatec.goharvest.view.ContextNotesPageIndicator;
import com.wellatec.goharvest.view.NoTouchFrameLayout;
import com.wellatec.goharvest.vo.NoteImageBody;

import java.util.ArrayList;
import java.util.List;

public class ContextNotesDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public interface OnSeeAllNotesClickedListener {
        void onSeeAllNotesClicked();
    }

    public interface OnMenuIconClickedListener {
        void onMenuIconClicked();
    }

    /**
     * Request code that onActivityResult matches to recognize the camera result.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 10;

    private static final String KEY_PARENT = "parent";
    private static final String KEY_CHILD = "child";
    private static final String KEY_CAPTURE_URI = "captureUri";
    private static final String KEY_CAPTURE_NOTE_ID = "captureNoteId";

    private String mParentKey;
    private int mChildKey;
    private ContextNotesPageIndicator mPageIndicator;
    private ViewPager mPager;
    private NoteModel mNoteModel;
    /**
     * mCaptureUri and mCaptureNoteId hold a pending camera capture between captureImageForNote and
     * onActivityResult. Both are saved in onSaveInstanceState, so a recreated dialog can still
     * store the image.
     */
    private Uri mCaptureUri;
    private long mCaptureNoteId;
    private NoTouchFrameLayout mContainer;
    private FrameLayout mEmptyView;
    private Button mSeeAllNotes;

    /**
     * Both keys go into the arguments, so onCreate can read them again after the system recreates
     * the fragment.
     */
    public static ContextNotesDialogFragment newInstance(String parent, int child) {
        ContextNotesDialogFragment fragment = new ContextNotesDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PARENT, parent);
        args.putInt(KEY_CHILD, child);
        fragment.setArguments(args);
        return fragment;
    }

    public ContextNotesDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        mParentKey = getArguments().getString(KEY_PARENT);
        mChildKey = getArguments().getInt(KEY_CHILD);

        if (savedInstanceState != null) {
            mCaptureUri = savedInstanceState.getParcelable(KEY_CAPTURE_URI);
            mCaptureNoteId = savedInstanceState.getLong(KEY_CAPTURE_NOTE_ID);
        }

        mNoteModel = new NoteModel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must implement DialogInterface.OnDismissListener, or this cast throws.
        getDialog().setOnDismissListener((DialogInterface.OnDismissListener) getActivity());
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Clearing these flags removes the dim behind the dialog and keeps its window touchable,
        // so the screen underneath stays visible.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        window.setAttributes(params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // Gives the window a transparent background, so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CAPTURE_URI, mCaptureUri);
        outState.putLong(KEY_CAPTURE_NOTE_ID, mCaptureNoteId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clean up loader.
        getActivity().getSupportLoaderManager().destroyLoader(LoaderIds.CONTEXT_NOTES);

        // Manually free the pager's items.
        ContextNotesFragmentPagerAdapter adapter = getAdapter();
        if (adapter != null && mPager != null) {
            // Skipped when no view exists or no load has set an adapter yet.
            adapter.destroyAllItems(mPager);
        }
    }

    private int getDip(float px) {
        final float scale = getResources().getDisplayMetrics().density;
        // Converts pixels by the display density and truncates the result. For example, a 1080 px
        // width at density 3 gives (1080 - 0.5) / 3 ≈ 359.8, which becomes 359.
        return (int)((px - 0.5f) / scale);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_context_notes, container, false);

        mPageIndicator = (ContextNotesPageIndicator) view.findViewById(R.id.context_notes_page_indicator);

        mPager = (ViewPager) view.findViewById(R.id.context_notes_view_pager);

        mContainer = (NoTouchFrameLayout) view.findViewById(R.id.container_no_touch_frame_layout);

        mSeeAllNotes = (Button) view.findViewById(R.id.see_all_notes_button);
        // The host activity must implement OnSeeAllNotesClickedListener for this cast.
        mSeeAllNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnSeeAllNotesClickedListener) getActivity()).onSeeAllNotesClicked();
            }
        });

        mContainer.setOnTopTouchedListener(new NoTouchFrameLayout.OnTopTouchedListener() {
            @Override
            public void onTopTouched(int x) {
                // A touch in the top area always closes the dialog. If its x lies within 50 of the
                // converted screen width, for example x 320 against 359, the host's menu icon
                // handler also runs, and the host must then implement OnMenuIconClickedListener.
                dismiss();
                if ((getDip(getActivity().getWindowManager().getDefaultDisplay().getWidth())
                        - x) <= 50) {
                    ((OnMenuIconClickedListener) getActivity()).onMenuIconClicked();
                }
            }
        });

        mPageIndicator.setOnNoteActionItemClickedListener(new ContextNotesPageIndicator.OnNoteActionItemClickedListener() {
            @Override
            public void onNewNoteRequested() {
                addNewNote();
            }

            @Override
            public void onShareNoteRequested() {
                // Pages are looked up through the adapter at the pager's current position, so
                // these actions need a loaded adapter with at least one note shown.
                NoteDetailFragment fragment = (NoteDetailFragment) getAdapter().getItem(mPager.getCurrentItem());
                fragment.shareNote();
            }

            @Override
            public void onAddImageRequested() {
                NoteDetailFragment fragment = (NoteDetailFragment) getAdapter().getItem(mPager.getCurrentItem());
                fragment.addImage();
            }

            @Override
            public void onDeleteNoteRequested() {
                NoteDetailFragment fragment = (NoteDetailFragment) getAdapter().getItem(mPager.getCurrentItem());

                // Mark the note as being deleted before the pages are destroyed.
                fragment.setIsBeingDeleted(true);
                getAdapter().destroyAllItems(mPager);

                // Delete the note and reload the notes.
                mNoteModel.deleteNote(getActivity(), fragment.getNoteId());
                // onLoadFinished destroyed the previous loader, so initLoader starts a fresh
                // query. Its result rebuilds the adapter without the deleted note, or shows the
                // empty view if no notes remain.
                getActivity().getSupportLoaderManager().initLoader(LoaderIds.CONTEXT_NOTES, null, ContextNotesDialogFragment.this);
            }
        });

        mEmptyView = (FrameLayout) view.findViewById(android.R.id.empty);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty view creates the first note.
                addNewNote();
            }
        });

        return view;
    }

    private void addNewNote() {
        ContextNotesFragmentPagerAdapter adapter = getAdapter();
        adapter.addNewNote();
        // Moves to the new last page; for example, three notes become four pages and item 3 is
        // selected. The indicator then refreshes and the pager replaces the empty view.
        mPager.setCurrentItem(adapter.getCount() - 1);
        mPageIndicator.notifyDataSetChanged();
        setPagerVisibility(true);
    }

    private ContextNotesFragmentPagerAdapter getAdapter() {
        return ((ContextNotesFragmentPagerAdapter) mPager.getAdapter());
    }

    @Override
    public void dismiss() {
        // Every dismiss, including those from touch handlers, goes through
        // dismissAllowingStateLoss, so it can run after state has been saved without throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            // Only a successful capture with a pending uri is stored, as an image body with empty
            // text on the remembered note id. The pending capture is cleared whatever the result.
            if (resultCode == Activity.RESULT_OK && mCaptureUri != null) {
                NoteImageBody body = new NoteImageBody();
                body.bodyText = "";
                body.imageUri = mCaptureUri;
                mNoteModel.insertNoteImageBody(getActivity(), body, mCaptureNoteId);
            }
            mCaptureUri = null;
            mCaptureNoteId = 0;
        }
    }

    public void captureImageForNote(Uri captureUri, long noteId) {
        mCaptureUri = captureUri;
        mCaptureNoteId = noteId;
        // The camera writes the photo to captureUri via EXTRA_OUTPUT. The state is set before
        // launch so that onActivityResult can find the note.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
        startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, once the activity exists, because the loader is registered with the
        // activity's loader manager.
        getActivity().getSupportLoaderManager().initLoader(LoaderIds.CONTEXT_NOTES, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Selection args follow the placeholder order, and the child key is compared as its
        // decimal string. Missing preferences fall back to 2, 3 and 6 for series, model and crop.
        return new CursorLoader(getActivity(),
                NoteContentProvider.CONTENT_URI,
                new String[]{"_id", "parent", "child", "series", "model", "crop"}, // Projection.
                "parent = ? AND child = ? AND series = ? AND model = ? AND crop = ?", // Selection.
                new String[]{mParentKey, Integer.toString(mChildKey), // Selection args.
                        Integer.toString(prefs.getInt("SERIES_ID", 2)),
                        Integer.toString(prefs.getInt("MODEL_ID", 3)),
                        Integer.toString(prefs.getInt("CROP_ID", 6))},
                null); //sortOrder
    }

    private void setPagerVisibility(boolean visible) {
        mPager.setVisibility(visible ? View.VISIBLE : View.GONE);

        // The empty view is shown exactly when the pager is hidden, and the see-all button follows
        // the pager.
        mEmptyView.setVisibility(visible ? View.GONE : View.VISIBLE);
        mSeeAllNotes.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        List<Long> noteIds = new ArrayList<>();
        // Ids are collected in cursor order; no sort order is requested, so the order is whatever
        // the provider returns.
        if (cursor.moveToFirst()) {
            do {
                noteIds.add(cursor.getLong(cursor.getColumnIndex(NoteTable.COLUMN_ID)));
            } while (cursor.moveToNext());
        }

        // If there are no notes, we should not see the pager.
        setPagerVisibility(noteIds.size() > 0);

        // A new adapter replaces the old one on each load, so the pages are rebuilt from the fresh
        // id list.
        ContextNotesFragmentPagerAdapter adapter = new ContextNotesFragmentPagerAdapter(getChildFragmentManager(), noteIds, mParentKey, mChildKey);
        mPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mPageIndicator.setViewPager(mPager);
        mPageIndicator.notifyDataSetChanged();

        // Do not keep the loader running.
        getActivity().getSupportLoaderManager().destroyLoader(LoaderIds.CONTEXT_NOTES);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
