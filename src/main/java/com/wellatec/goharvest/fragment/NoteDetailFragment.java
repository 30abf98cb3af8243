/*
 * Shows one note for viewing and editing and stores it through NoteModel when the fragment pauses.
 * The note loads through a CursorLoader on the activity's loader manager, and onLoadFinished fills
 * the title, the notepad and the note's series, model and crop ids. Image menu actions go either
 * straight to the camera or, inside a parent fragment, through a source-selection dialog whose
 * choice returns to onImageSourceSelect. Deleting an image and switching configuration go through
 * child dialog fragments that call back into this fragment. The note id, the pending capture URI
 * and the deletion flag survive recreation through the saved-instance bundle.
 */
package com.wellatec.goharvest.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.database.NoteContentProvider;
import com.wellatec.goharvest.model.ContextNoteLocationModel;
import com.wellatec.goharvest.model.NoteModel;
import com.wellatec.goharvest.view.NotepadLinearLayout;
import com.wellatec.goharvest.vo.Note;
import com.wellatec.goharvest.vo.NoteImageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A fragment for displaying a {@linkplain Note}.
 * <p/>
 * The fragment requires a noteId and loaderId; calling newInstance(long, int, boolean, String, int) should be used
 * to supply these properly to the fragment. The showInNotebook parameter determines whether or not a 'Goto'
 * button is shown, and whether the action bar should be set with 'home' button functionality enabled. The parentKey and
 * childKey parameters should also be supplied and describe the location that is tagged with this note; parentKey may
 * be null.
 * <p/>
 * All notes may be deleted from an overflow menu, which must be hooked up in the organizing activity.
 */
public class NoteDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        NoteImageDeleteAlertDialogFragment.OnImageDeleteConfirmedListener,
        NoteImageSelectionDialogFragment.OnImageSourceSelectedListener,
        SwitchConfigurationAlertDialogFragment.OnSwitchConfigurationConfirmedListener {

    /**
     * Argument and saved-state keys; the note-id and capture-URI keys are used in both bundles.
     */
    private static final String KEY_CHILD_KEY = "childKey";

    private static final String KEY_PARENT_KEY = "parentKey";

    private static final String KEY_LOADER_ID = "loaderId";

    private static final String KEY_NOTE_ID = "noteId";

    private static final String KEY_SHOWN_IN_NOTEBOOK = "shownInNotebook";

    private static final int REQUEST_CAPTURE_IMAGE = 10;

    private static final String KEY_CAPTURE_URI = "captureUri";

    /**
     * Zero means the note has not been stored yet; saveNote replaces it with the id that the
     * insert returns.
     */
    private long mNoteId;

    /**
     * Loaders are registered on the activity's loader manager, so this id is shared with every
     * other fragment in that activity.
     */
    private int mLoaderId;

    /**
     * Location series id the note is tagged with.
     */
    private int mSeriesId;

    /**
     * Location model id the note is tagged with.
     */
    private int mModelId;

    /**
     * Location crop id the note is tagged with.
     */
    private int mCropId;

    /**
     * Parent location key to tag notes with.
     */
    private String mParentKey;

    /**
     * Child location key to tag notes with.
     */
    private int mChildKey;

    private NotepadLinearLayout mNotepad;

    private EditText mTitle;

    /**
     * Target of the pending capture, set in addImage before the camera or the selection dialog
     * opens; it also makes noteIsNotEmpty true, so an empty new note is still stored and gets an
     * id for the image.
     */
    private Uri mCaptureUri;

    private ImageButton mGoToContext;

    private static final String KEY_BEING_DELETED = "beingDeleted";

    /**
     * When set, onPause skips saving, so a note handed to the activity for deletion is not stored
     * again afterwards.
     */
    private boolean mBeingDeleted;

    private NoteModel mNoteModel;

    /**
     * Arguments go in a Bundle rather than fields, so the framework can restore them when it
     * recreates the fragment.
     */
    public static NoteDetailFragment newInstance(long noteId, int loaderId, boolean shownInNotebook, String parentKey,
            int childKey) {
        NoteDetailFragment fragment = new NoteDetailFragment();

        Bundle args = new Bundle();
        args.putLong(KEY_NOTE_ID, noteId);
        args.putInt(KEY_LOADER_ID, loaderId);
        args.putBoolean(KEY_SHOWN_IN_NOTEBOOK, shownInNotebook);
        args.putString(KEY_PARENT_KEY, parentKey);
        args.putInt(KEY_CHILD_KEY, childKey);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id from the arguments is only the starting value; the saved state below overrides
        // it.
        mNoteId = getArguments().getLong(KEY_NOTE_ID, 0l);
        mLoaderId = getArguments().getInt(KEY_LOADER_ID);
        mParentKey = getArguments().getString(KEY_PARENT_KEY);
        mChildKey = getArguments().getInt(KEY_CHILD_KEY);

        if (savedInstanceState != null) {
            mCaptureUri = (Uri) savedInstanceState.getParcelable(KEY_CAPTURE_URI);
            // After an insert, the saved id is the real one; keeping the argument value of 0 would
            // insert the note a second time after recreation.
            mNoteId = savedInstanceState.getLong(KEY_NOTE_ID);
            mBeingDeleted = savedInstanceState.getBoolean(KEY_BEING_DELETED);
        }

        // Only notebook mode gets the options menu and the up button; the cast needs an
        // AppCompatActivity host.
        if (getArguments().getBoolean(KEY_SHOWN_IN_NOTEBOOK)) {
            setHasOptionsMenu(true);
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mNoteModel = new NoteModel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_CAPTURE_URI, mCaptureUri);
        outState.putLong(KEY_NOTE_ID, mNoteId);
        outState.putBoolean(KEY_BEING_DELETED, mBeingDeleted);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_note_detail_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Interface to signal when a note is being deleted.
     * <p>
     * Use to delete notes from the content provider by (container) activities.
     */
    public interface OnNoteDeleteRequestedListener {
        void onNoteDeleteRequested(long noteId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE:
                // The URI is cleared whatever the result, so a cancelled capture stops counting as
                // note content.
                if (resultCode == Activity.RESULT_OK && mCaptureUri != null) {
                    insertImage(mCaptureUri);
                }
                mCaptureUri = null;
                break;
        }
    }

    private void insertImage(Uri imageUri) {
        NoteImageBody noteImageBody = new NoteImageBody();
        noteImageBody.bodyText = "";
        noteImageBody.imageUri = imageUri;
        // The loader is restarted rather than initialised, so it queries again and the notepad
        // shows the new image.
        mNoteModel.insertNoteImageBody(getActivity(), noteImageBody, mNoteId);
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_image:
                addImage();
                return true;
            case R.id.share_note:
                shareNote();
                return true;
            case R.id.delete_note:
                // The flag is set before the listener call so that the onPause which follows
                // removal does not save the note again; the host activity must implement
                // OnNoteDeleteRequestedListener.
                mBeingDeleted = true;
                ((OnNoteDeleteRequestedListener) getActivity()).onNoteDeleteRequested(mNoteId);
                return true;

            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void addImage() {
        // Files go in the app-specific pictures directory; the timestamp has one-second
        // resolution.
        File imagesStorageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File mediaFile = new File(imagesStorageDir, "CombineWalkaround_IMG_"
                            + getTimeStamp() + ".jpg");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The URI is stored before either branch, because the camera result and the selection
        // dialog's capture choice both read it.
        mCaptureUri = getOutputMediaFileUri(mediaFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);

        if (getParentFragment() != null) {
            // If we're in a dialog showing the context notes, display selection fragment.
            NoteImageSelectionDialogFragment dialog = NoteImageSelectionDialogFragment
                    .newInstance();
            dialog.show(getChildFragmentManager(), "imageSelectionDialog");
        } else {
            // Otherwise, capture an image with the camera directly.
            startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);
        }
    }

    public void shareNote() {
        // The note is built on the UI thread when execute is called; the background task only
        // formats it.
        new EmailIntentBuilderTask().execute(constructNotebookNote());
    }

    /**
     * Turns one note into a send-multiple intent; the body text numbers image markers from 1 in
     * the same order as the stream list. For example, two images give "<image attachment 1>" and
     * "<image attachment 2>", matching the first and second attached URIs.
     */
    private class EmailIntentBuilderTask extends AsyncTask<Note, Void, Intent> {
        @Override
        protected Intent doInBackground(Note... notes) {
            // Always just send the first note.
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("plain/text");
            StringBuilder noteBuilder = new StringBuilder();
            ArrayList<Uri> noteImages = new ArrayList<>();

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, notes[0].title);
            noteBuilder.append(notes[0].baseText + "\n\n");
            int attachment = 1;
            for (NoteImageBody noteImage : notes[0].imageBodies) {
                noteBuilder.append("<image attachment " + attachment + ">\n\n" + noteImage.bodyText
                        + "\n\n");
                noteImages.add(noteImage.imageUri);
                attachment++;
            }
            emailIntent.putExtra(Intent.EXTRA_TEXT, noteBuilder.toString());
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, noteImages);

            return emailIntent;
        }

        @Override
        protected void onPostExecute(Intent emailIntent) {
            try {
                // The chooser is opened from onPostExecute because it must start on the UI thread;
                // if no app can handle it, a toast is shown instead.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_note)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), R.string.no_email_clients_message, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Lets the host activity set or clear the deletion flag, for example if a delete is cancelled.
     */
    public void setIsBeingDeleted(boolean isBeingDeleted) {
        mBeingDeleted = isBeingDeleted;
    }

    public long getNoteId() {
        return mNoteId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_note_detail, container, false);

        mTitle = (EditText) rootView.findViewById(R.id.title_text_view);
        mNotepad = (NotepadLinearLayout) rootView.findViewById(R.id.notepad_linear_layout);
        mGoToContext = (ImageButton) rootView.findViewById(R.id.go_to_context_image_button);

        mNotepad.setOnImageDeleteRequestedListener(new NotepadLinearLayout.OnImageDeleteRequestedListener() {
            @Override
            public void onImageDeleteRequested(int imageBodyId) {
                NoteImageDeleteAlertDialogFragment dialog = NoteImageDeleteAlertDialogFragment
                        .newInstance(imageBodyId);
                dialog.show(getChildFragmentManager(), "imageDeleteDialog");
            }
        });

        mNotepad.setOnImageViewRequestedListener(new NotepadLinearLayout.OnImageViewRequestedListener() {
            @Override
            public void onImageViewRequested(Uri imageUri) {
                Intent photoViewIntent = new Intent(Intent.ACTION_VIEW);
                photoViewIntent.setDataAndType(imageUri, "image/*");
                photoViewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(photoViewIntent);
            }
        });

        // The go-to button is shown only in notebook mode for a note with a parent location. It
        // stays disabled until onLoadFinished has set the series, model and crop ids that the
        // click handler compares.
        mGoToContext.setVisibility((getArguments().getBoolean(KEY_SHOWN_IN_NOTEBOOK) && mParentKey != null) ? View.VISIBLE : View.GONE);
        mGoToContext.setEnabled(false);
        mGoToContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // The defaults 2, 3 and 6 must match those in constructContextNote; any mismatch
                // with the current preferences asks the user to switch configuration first.
                if (mSeriesId != prefs.getInt("SERIES_ID", 2)
                        || mModelId != prefs.getInt("MODEL_ID", 3)
                        || mCropId != prefs.getInt("CROP_ID", 6)) {
                    // If they are changing series, model, or crop, alert that we need to first change configuration.
                    SwitchConfigurationAlertDialogFragment.newInstance()
                            .show(getChildFragmentManager(), "switchConfigurationDialog");
                } else {
                    ContextNoteLocationModel.startContextLocationActivity(getActivity(),
                            mParentKey, mChildKey);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!mBeingDeleted) {
            saveNote();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loader belongs to the activity's manager and would outlive this fragment if it were
        // not destroyed here.
        getActivity().getSupportLoaderManager().destroyLoader(mLoaderId);
    }

    /**
     * Update an existing note or add a non-empty note.
     * <p/>
     * A notepad may be reused in this fragment, so its contents must be saved if it is updated with another note.
     */
    private void saveNote() {
        if (noteIsNotEmpty()) {
            // A new note is inserted with tag data only in context mode; an update sends a
            // notebook note, which carries no tag fields.
            if (mNoteId == 0) {
                // If a blank note has not yet been saved, add a new note.
                if (getArguments().getBoolean(KEY_SHOWN_IN_NOTEBOOK)) {
                    mNoteId = mNoteModel.insertNote(getActivity(), constructNotebookNote());
                } else {
                    mNoteId = mNoteModel.insertContextNote(getActivity(), constructContextNote());
                }
            } else {
                // Otherwise, update the note.
                mNoteModel.updateNote(getActivity(), constructNotebookNote());
            }
        }
    }

    private boolean noteIsNotEmpty() {
        // A note counts as non-empty if it has a title, base text, at least one image body, or a
        // capture in progress.
        return !TextUtils.isEmpty(mTitle.getText().toString())
                || !TextUtils.isEmpty(mNotepad.getBaseText())
                || mNotepad.getNoteImageBodies().size() > 0 || mCaptureUri != null;
    }

    private Note constructContextNote() {
        Note note = new Note();
        note.id = mNoteId;
        note.title = mTitle.getText().toString();
        note.baseText = mNotepad.getBaseText();
        note.imageBodies = mNotepad.getNoteImageBodies();

        // Load note's tag information.
        note.parent = mParentKey;
        note.child = mChildKey;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Tags take the current configuration from the preferences, not the ids loaded with the
        // note.
        note.series = prefs.getInt("SERIES_ID", 2);
        note.model = prefs.getInt("MODEL_ID", 3);
        note.crop = prefs.getInt("CROP_ID", 6);

        return note;
    }

    private Note constructNotebookNote() {
        Note note = new Note();
        note.id = mNoteId;
        note.title = mTitle.getText().toString();
        note.baseText = mNotepad.getBaseText();
        note.imageBodies = mNotepad.getNoteImageBodies();

        return note;
    }

    private Uri getOutputMediaFileUri(File mediaFile) {
        // From Android N on, passing a file URI to another app throws FileUriExposedException, so
        // a FileProvider content URI is used; the authority string must match the provider
        // declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(getContext(),
                    "com.wellatec.goharvest.provider", mediaFile);
        } else {
            return Uri.fromFile(mediaFile);
        }
    }

    private static File getOutputMediaFile() {
        // Returns null if the folder is missing and cannot be created; takeScreenshot treats null
        // as failure.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                "CombineWalkaround");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name.
        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + getTimeStamp() + ".jpg");
    }

    private static String getTimeStamp() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        
        return timeStamp;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A note with id 0 has nothing stored to load, so the loader starts only for a saved note.
        if (mNoteId != 0) {
            loadNote();
        }
    }

    @Override
    public void onSwitchConfigurationConfirmed() {
        // commit writes synchronously, so the location activity started next reads the note's
        // series, model and crop.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt("SERIES_ID", mSeriesId)
                .putInt("MODEL_ID", mModelId)
                .putInt("CROP_ID", mCropId)
                .commit();

        ContextNoteLocationModel.startContextLocationActivity(getActivity(), mParentKey, mChildKey);
    }

    private void loadNote() {
        getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id means a different loader callback has been routed here.
        if (id != mLoaderId) {
            throw new IllegalArgumentException("Invalid loader id");
        }

        // Each row pairs the note's columns with one image body. The body id is aliased to
        // image_body_id so it does not clash with the note's own _id column.
        Uri contentUri = Uri.parse(NoteContentProvider.CONTENT_URI + "/" + mNoteId);
        final String[] COLUMNS = { "note._id",
                "note.title",
                "note.baseText",
                "note.series",
                "note.model",
                "note.crop",
                "noteImageBodies._id AS image_body_id",
                "noteImageBodies.imageUri",
                "noteImageBodies.bodyText" };

        return new CursorLoader(getActivity(), contentUri, COLUMNS, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves the views as they are and keeps the go-to button disabled.
        if (loader.getId() == mLoaderId && data.moveToFirst()) {
            mTitle.setText(data.getString(data
                    .getColumnIndex("title")));
            mSeriesId = data.getInt(data
                    .getColumnIndex("series"));
            mModelId = data.getInt(data
                    .getColumnIndex("model"));
            mCropId = data.getInt(data
                    .getColumnIndex("crop"));
            mNotepad.populate(data);
            mGoToContext.setEnabled(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onImageDeleteConfirmed(int noteImageBodyId) {
        // Id 1 is the first body and removes it using the whole note; any other id n passes body n
        // and body n−1 to the model.
        if (noteImageBodyId == 1) {
            // This is the first body, which is handled differently than ones attached to an image.
            mNoteModel.deleteFirstNoteImageBody(getActivity(),
                    constructNotebookNote());
        } else {
            mNoteModel.deleteNoteImageBodyWithPreviousImageBody(getActivity(),
                    mNotepad.getNoteImageBody(noteImageBodyId),
                    mNotepad.getNoteImageBody(noteImageBodyId - 1));
        }
    }

    @Override
    public void onImageSourceSelect(int id) {
        // Ensure that the new photo is shown by saving now, and by loading a note that was new.
        saveNote();
        loadNote();

        // Indices of the image source choices in the selection dialog.
        switch (id) {
            case 0:
                ((ContextNotesDialogFragment) getParentFragment())
                        .captureImageForNote(mCaptureUri, mNoteId);
                break;
            case 1:
                // Choice 1 is a screenshot. A null URI means the output folder could not be
                // created or the file could not be written.
                Uri screenshotUri = takeScreenshot();
                if (screenshotUri != null) {
                    insertImage(screenshotUri);
                } else {
                    Toast.makeText(getActivity(), R.string.error_capturing_screenshot_message,
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private Uri takeScreenshot() {
        View rootView = getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content).getRootView();

        rootView.setDrawingCacheEnabled(true);
        // The cache is copied, because turning the drawing cache off on the next line destroys it.
        Bitmap screeenshot = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        File mediaFile = getOutputMediaFile();
        if (mediaFile == null) {
            return null;
        }

        try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
            // JPEG at quality 90, on the 0–100 scale. compress reports a failed write as false.
            if (!screeenshot.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                return null;
            }
            fos.flush();
        } catch (IOException ioe) {
            // A file that could not be written is not attached; null makes the caller show the error.
            return null;
        }

        // The saved file gets the same kind of URI as camera captures, so insertImage handles both
        // alike.
        return getOutputMediaFileUri(mediaFile);
    }
}
