/*
 * Asks the user to confirm removing one image from a note, using the id given to newInstance. On
 * OK it passes that id to the parent fragment through OnImageDeleteConfirmedListener; on Cancel it
 * closes. The parent fragment must implement the listener, or the cast fails.
 */
package com.wellatec.goharvest.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.wellatec.goharvest.R;

public class NoteImageDeleteAlertDialogFragment extends DialogFragment {
    private static final String KEY_NOTE_IMAGE_BODY_INDEX = "noteImageBodyId";

    public static NoteImageDeleteAlertDialogFragment newInstance(int noteImageBodyId) {
        NoteImageDeleteAlertDialogFragment fragment = new NoteImageDeleteAlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_NOTE_IMAGE_BODY_INDEX, noteImageBodyId);
        fragment.setArguments(arguments);

        return fragment;
    }

    public NoteImageDeleteAlertDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The id is read from the arguments, so it is still available after the dialog is
        // recreated.
        final int noteImageBodyId = getArguments().getInt(KEY_NOTE_IMAGE_BODY_INDEX);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.content_discard)
                .setMessage(R.string.remove_this_photo)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // The callback goes to the parent fragment rather than the activity, because
                    // NoteDetailFragment shows this dialog with its child fragment manager.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((OnImageDeleteConfirmedListener) getParentFragment())
                                .onImageDeleteConfirmed(noteImageBodyId);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
        return builder.create();
    }

    public interface OnImageDeleteConfirmedListener {
        /**
         * The value is the image body id taken from the notepad; 1 is the first body.
         */
        public void onImageDeleteConfirmed(int noteImageBodyIndex);
    }

}
