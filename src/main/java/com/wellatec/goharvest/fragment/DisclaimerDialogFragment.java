/*
 * Shows a non-cancelable disclaimer dialog with a title, a body and one accept control, and uses
 * default shared preferences to decide when it should appear again. Callers first ask
 * shouldShowDisclaimerDialog, then build the dialog with a factory. Title and body travel in the
 * arguments bundle, so they survive recreation. On accept, a target fragment that implements
 * DisclaimerDialogListener is notified; otherwise control goes to the hosting SplashActivity.
 */
package com.wellatec.goharvest.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.activity.SplashActivity;

public class DisclaimerDialogFragment extends DialogFragment {

    /**
     * The first two are argument keys written by the factories; the last two are preference keys
     * owned by shouldShowDisclaimerDialog.
     */
    private static final String DISCLAIMER_TITLE = "disclaimer_title";
    private static final String DISCLAIMER_TEXT = "disclaimer_text";
    private static final String VERSION_CODE = "version_code";
    private static final String DISCLAIMER_REMINDER_TIME = "disclaimer_reminder_time";

    private String disclaimerTitleText;
    private String disclaimerBodyText;

    private TextView disclaimerTitle;
    private TextView disclaimerBody;
    private FrameLayout acceptButton;
    private DisclaimerDialogListener mListener;

    /**
     * Sets no target fragment, so accepting takes the SplashActivity path. Either string may be
     * null, and onCreateView then uses string resources.
     */
    public static DisclaimerDialogFragment newInstance(Activity activity, String title, String text){
        DisclaimerDialogFragment f = new DisclaimerDialogFragment();
        Bundle b = new Bundle();
        b.putString(DISCLAIMER_TITLE, title);
        b.putString(DISCLAIMER_TEXT, text);
        f.setArguments(b);
        return f;
    }

    /**
     * The target fragment must implement DisclaimerDialogListener, or this rethrows
     * ClassCastException naming the fragment. The listener is kept as the target fragment, so a
     * recreated dialog finds it again.
     */
    public static DisclaimerDialogFragment newInstance(Fragment targetFragment, String title, String text){
        DisclaimerDialogFragment f = new DisclaimerDialogFragment();
        try {
            f.mListener = (DisclaimerDialogListener) targetFragment;
        } catch (ClassCastException e){
            throw new ClassCastException(targetFragment.toString() + " must implement DisclaimerDialogListener");
        }
        f.setTargetFragment(targetFragment, 0);
        Bundle b = new Bundle();
        b.putString(DISCLAIMER_TITLE, title);
        b.putString(DISCLAIMER_TEXT, text);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must be built through a factory, since getArguments() is otherwise null here.
        disclaimerTitleText = getArguments().getString(DISCLAIMER_TITLE);
        disclaimerBodyText = getArguments().getString(DISCLAIMER_TEXT);
        // Re-read on every creation; with no target this is null, which selects the SplashActivity
        // branch when accepting.
        mListener = (DisclaimerDialogListener) getTargetFragment();
    }

    @Override
    public int getTheme() {
        return R.style.Dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.disclaimer_dialog, container);
        disclaimerTitle = (TextView) root.findViewById(R.id.disclaimer_title);
        disclaimerBody = (TextView) root.findViewById(R.id.disclaimer_body);
        // A null title or body falls back to the packaged resource string, so callers may pass
        // null for either part.
        if (disclaimerTitleText != null){
            disclaimerTitle.setText(disclaimerTitleText);
        } else {
            disclaimerTitle.setText(getString(R.string.disclaimer_title));
        }
        if (disclaimerBodyText != null){
            disclaimerBody.setText(disclaimerBodyText);
        } else {
            disclaimerBody.setText(R.string.disclaimer_body);
        }
        acceptButton = (FrameLayout) root.findViewById(R.id.accept);
        setupButtonListeners();
        // Back presses and outside touches cannot close the dialog, leaving the accept control as
        // the only way out.
        setCancelable(false);
        return root;
    }

    private void setupButtonListeners(){
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A target fragment's listener is told. Otherwise the dialog is dismissed before
                // the host continues, and the cast requires the host to be SplashActivity.
                if (mListener != null) {
                    onDisclaimerAccepted();
                    return;
                }
                dismiss();
                 ((SplashActivity)getActivity()).loadQuestionForMachine();
            }
        });
    }

    /**
     * The listener is told before the dialog is dismissed.
     */
    private void onDisclaimerAccepted(){
        if (mListener == null){
            return;
        }
        mListener.onDisclaimerAccepted();
        this.dismiss();
    }

    /**
     * Returns true when the version differs from the stored one, which includes the first run with
     * nothing stored, or once the stored reminder time has passed. Both cases push the next
     * reminder 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms ahead, which fits in int arithmetic.
     * Example: with the same version and the reminder at T, a call at T−1 returns false and a call
     * at T returns true.
     */
    public static boolean shouldShowDisclaimerDialog(Context context, String version){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lastAcceptedVersion = preferences.getString(VERSION_CODE, null);
        // With no stored time the default is now, so a matching version without a saved time
        // counts as due.
        long nextAvailableReminderTime = preferences.getLong(DISCLAIMER_REMINDER_TIME, System.currentTimeMillis());
        // If the version changed, the user _immediately_ needs to be reminded.
        if (!(lastAcceptedVersion != null && lastAcceptedVersion.equals(version))){
            SharedPreferences.Editor editor = preferences.edit();
            // The version is stored as soon as this returns true, before the user accepts.
            editor.putString(VERSION_CODE, version);
            // Set the next reminder time to 14 days from now
            editor.putLong(DISCLAIMER_REMINDER_TIME, System.currentTimeMillis() + 14 * 24 * 60 * 60 * 1000);
            editor.commit();
            return true;
        }

        if (System.currentTimeMillis() >= nextAvailableReminderTime){
            SharedPreferences.Editor editor = preferences.edit();
            // Set the next reminder time to 14 days from now
            editor.putLong(DISCLAIMER_REMINDER_TIME, System.currentTimeMillis() + 14 * 24 * 60 * 60 * 1000);
            editor.commit();
            return true;
        }

        return false;
    }

    /**
     * Implemented by the target fragment to learn that accept was pressed.
     */
    public interface DisclaimerDialogListener {
        public void onDisclaimerAccepted();
    }

}
