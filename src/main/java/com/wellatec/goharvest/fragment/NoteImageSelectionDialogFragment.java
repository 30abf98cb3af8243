/*
 * Lists the image sources from the add_picture_choices array and passes the position of the chosen
 * item to the parent fragment. The parent fragment must implement OnImageSourceSelectedListener.
 */
package com.wellatec.goharvest.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.wellatec.goharvest.R;

public class NoteImageSelectionDialogFragment extends DialogFragment {

    public NoteImageSelectionDialogFragment() {
    }

    public static NoteImageSelectionDialogFragment newInstance() {
        NoteImageSelectionDialogFragment fragment = new NoteImageSelectionDialogFragment();

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_picture)
                .setItems(R.array.add_picture_choices,
                        new DialogInterface.OnClickListener() {
                            // which is the position of the item in the array; NoteDetailFragment
                            // handles 0 and 1.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((OnImageSourceSelectedListener) getParentFragment())
                                        .onImageSourceSelect(which);
                            }
                        }).create();
    }

    public interface OnImageSourceSelectedListener {
        void onImageSourceSelect(int id);
    }
}
