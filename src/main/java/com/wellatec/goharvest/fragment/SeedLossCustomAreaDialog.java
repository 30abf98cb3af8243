package com.wellatec.goharvest.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.wellatec.goharvest.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Asks for the length and width of a custom sample area and passes both numbers to the listener
 * given to newInstance.
 */
public class SeedLossCustomAreaDialog extends DialogFragment{

    private EditText mLenghtEditText, mWidthEditText;

    private TextInputLayout mLengthTextInput, mWidthTextInput;

    public interface OnCustomAreaSelectedListener {
        void onCustomAreaSelected(double length, double width);
    }

    private OnCustomAreaSelectedListener delegate;

    /**
     * The listener is kept only in a field, not in the arguments, so a fragment recreated by the
     * system starts with delegate null.
     */
    public static SeedLossCustomAreaDialog newInstance(OnCustomAreaSelectedListener delegate) {
        SeedLossCustomAreaDialog fragment = new SeedLossCustomAreaDialog();
        fragment.delegate = delegate;
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the activity's layout inflater object
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_seed_loss_custom_area_dialog, null);

        mLenghtEditText = dialogView.findViewById(R.id.seed_loss_custom_area_length_edittext);
        mWidthEditText = dialogView.findViewById(R.id.seed_loss_custom_area_width_edittext);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);
        builder.setTitle(R.string.seed_loss_custom_area_title);
        builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields must parse. If either is empty or not a number, the error is logged
                // and shown, the listener is not called, and the dialog still closes as it does for
                // any positive button.
                try {
                    // trim lets values typed with surrounding spaces parse. No range check is
                    // made, so 0 or negative values reach the listener.
                    double lengthAnswer = Double.parseDouble(mLenghtEditText.getText().toString().trim());
                    double widthAnswer = Double.parseDouble(mWidthEditText.getText().toString().trim());
                    if (delegate != null) {
                        delegate.onCustomAreaSelected(lengthAnswer, widthAnswer);
                    }
                } catch (NumberFormatException nfe) {
                    Log.e("SeedLossCustomAreaDial", nfe.getLocalizedMessage());
                    Toast.makeText(getActivity(), R.string.seed_loss_custom_area_error, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Not now only closes the dialog and reports nothing.
        builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builder.create();
        return dialog;
    }

}
