/*
 * Confirmation dialog for changing the configuration. OK notifies the parent fragment through
 * OnSwitchConfigurationConfirmedListener, and Cancel dismisses.
 */
package com.wellatec.goharvest.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.wellatec.goharvest.R;

public class SwitchConfigurationAlertDialogFragment extends DialogFragment
{
  public static SwitchConfigurationAlertDialogFragment newInstance()
  {
    SwitchConfigurationAlertDialogFragment fragment = new SwitchConfigurationAlertDialogFragment();

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Style must be set in onCreate, before onCreateDialog builds the dialog.
    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    return new AlertDialog.Builder(getActivity()).setMessage(R.string.change_configuration_message)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // The dialog must be shown as a child fragment whose parent implements the listener;
            // otherwise the cast fails or the parent is null.
            OnSwitchConfigurationConfirmedListener listener = (OnSwitchConfigurationConfirmedListener) getParentFragment();
            listener.onSwitchConfigurationConfirmed();
          }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dismiss();
          }
        }).create();
  }

  public interface OnSwitchConfigurationConfirmedListener
  {
    void onSwitchConfigurationConfirmed();
  }
}
