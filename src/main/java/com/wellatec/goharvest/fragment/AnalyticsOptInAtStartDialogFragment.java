/*
 * Shows the analytics opt-in screen at app start and routes onward once the user answers.
 * onCreateView inflates the layout, fills the SetupOptInView title and message, and registers this
 * fragment as its listener. The view's onSetupOptIn callback then hands the choice to
 * replaceOptIn. That method stores the choice on the application and starts either the main screen
 * or the first machine configuration, depending on the saved series preference.
 */
package com.wellatec.goharvest.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatec.goharvest.GoHarvestApplication;
import com.wellatec.goharvest.R;
import com.wellatec.goharvest.activity.FirstTimeMachineConfigurationActivity;
import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.view.SetupOptInView;

/**
 * This class will show the Optin at the start of the app
 */

public class AnalyticsOptInAtStartDialogFragment extends DialogFragment implements SetupOptInView.SetupOptinViewListener {

    private static final String TAG = "AnalyticsOptInFragment";

    public static AnalyticsOptInAtStartDialogFragment newInstance() {
        AnalyticsOptInAtStartDialogFragment fragment = new AnalyticsOptInAtStartDialogFragment();

        return fragment;
    }

    public AnalyticsOptInAtStartDialogFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_analytics_opt_in, container,
                false);

        // The layout must contain a SetupOptInView with this id, or the cast and the calls below
        // fail.
        SetupOptInView optInView = (SetupOptInView) layout.findViewById(R.id.analytics_optin_view);
        optInView.setTitle(R.string.setup_optin_title);
        optInView.setMessage(R.string.setup_optin_message);
        optInView.setListener(this);
        return layout;
    }

    @Override
    public void onSetupOptIn(View view, boolean optedIn) {
        Log.d(TAG, "onSetupOptIn");
        replaceOptIn(optedIn);
    }

    /**
     * Stores the optin choice and continues to the main screen, or to the first time
     * machine configuration if no series has been selected yet.
     *
     * @param optin value passed to the analytics opt out setting
     */
    public void replaceOptIn(boolean optin) {
        Log.d("MainActivity", "replaceOptIn" + optin);
        // The cast requires the app's Application class to be GoHarvestApplication.
        GoHarvestApplication application = (GoHarvestApplication) getActivity().getApplication();
        application.setOptOutAnalytics(optin);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A stored SERIES_ID other than 0 means a series was already chosen, so the main screen
        // opens. A missing key reads as 0, as on a first run, and leads to machine configuration
        // instead.
        if (preferences.getInt("SERIES_ID", 0) != 0) {
            Log.d("MainActivity", "preferences" + preferences.getInt("SERIES_ID", 0));
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // Forwards the saved drawerShouldBeOpened flag, defaulting to false, so MainActivity
            // can decide whether to open its drawer first.
            intent.putExtra(MainActivity.SHOW_DRAWER_FIRST_TIME, preferences.getBoolean("drawerShouldBeOpened",
                    false));
            startActivity(intent);
        } else {
            Log.d("MainActivity", "elsepreferencesout");
            startActivity(new Intent(getActivity(), FirstTimeMachineConfigurationActivity.class));
        }
    }
}
