/*
 * Shows a splash layout with the action bar hidden, then after a 1500 ms delay either shows a
 * disclaimer dialog or decides where to go next. On the first run it stores FIRST_RUN as false and
 * shows an analytics opt-in dialog. Later runs open MainActivity when a nonzero SERIES_ID is
 * stored, or the first-time machine configuration screen otherwise, and then finish the splash. A
 * pending disclaimer is carried across recreation in the saved state, and delayed callbacks are
 * removed in onDestroy.
 */
package com.wellatec.goharvest.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.fragment.AnalyticsOptInAtStartDialogFragment;
import com.wellatec.goharvest.fragment.DisclaimerDialogFragment;

public class SplashActivity extends AppCompatActivity {

    public static String FIRST_RUN;
    Context context;
    /**
     * Tag for the opt-in dialog; replaceSplash checks it so a recreated splash does not schedule
     * another step while that dialog is attached.
     */
    private String analyticsTag = "analytics_frag";
    private static final String KEY_DISCLAIMER_DUE = "disclaimerDue";
    private final Handler mHandler = new Handler();
    /**
     * Set when the disclaimer is scheduled and cleared when its callback runs.
     */
    private boolean mDisclaimerDue;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);
        // A fresh launch starts with false; only a saved state can bring back a pending
        // disclaimer.
        mDisclaimerDue = savedInstanceState != null && savedInstanceState.getBoolean(KEY_DISCLAIMER_DUE);
        replaceSplash();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_DISCLAIMER_DUE, mDisclaimerDue);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, so neither the disclaimer nor
        // the navigation step runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void replaceSplash() {
        String mVersionNumberString;
        try {
            // versionName is what the disclaimer check compares; if the package lookup fails, the
            // fallback "0.0.0" is used instead.
            mVersionNumberString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mVersionNumberString = "0.0.0";
        }
        // shouldShowDisclaimerDialog answers true only once, so a splash recreated within the delay
        // takes the due disclaimer from its saved state.
        if (mDisclaimerDue || DisclaimerDialogFragment.shouldShowDisclaimerDialog(this, mVersionNumberString)) {
            mDisclaimerDue = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDisclaimerDue = false;
                    final DisclaimerDialogFragment disclaimer = DisclaimerDialogFragment.newInstance(
                            SplashActivity.this, null, null);
                    final FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(disclaimer, DisclaimerDialogFragment.class.getName());
                    // commitAllowingStateLoss lets the add go through even when the delayed
                    // callback fires after the state was saved, at the cost of losing the dialog
                    // on restore.
                    ft.commitAllowingStateLoss();
                }
            }, 1500);
        } else if (getFragmentManager().findFragmentByTag(DisclaimerDialogFragment.class.getName()) == null
                && getFragmentManager().findFragmentByTag(analyticsTag) == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadQuestionForMachine();
                }
            }, 1500);
        }
    }

    public void loadQuestionForMachine() {

        // no disclaimer to be seen, or was already seen
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Log.d("Splash", "preferencesout" + preferences.getInt("SERIES_ID", 0) + preferences.getBoolean(FIRST_RUN, true));
        //if yes, then show opt in
        if (preferences.getBoolean(FIRST_RUN, true)) {
            // commit() writes synchronously, so the flag is stored before the dialog is added. The
            // splash is not finished in this branch.
            preferences.edit().putBoolean(FIRST_RUN, false).commit();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(AnalyticsOptInAtStartDialogFragment.newInstance(), analyticsTag);
            ft.commitAllowingStateLoss();
        } else {
            //not the first run so either open main activity or first config activity based on if series ID present
            if (preferences.getInt("SERIES_ID", 0) != 0) {
                Log.d("Splash", "preferences" + preferences.getInt("SERIES_ID", 0));
                final Intent mainActivityIntent = new Intent(this, MainActivity.class);
                // Forwards the stored drawerShouldBeOpened flag, which is false when absent.
                mainActivityIntent.putExtra(MainActivity.SHOW_DRAWER_FIRST_TIME,
                        preferences.getBoolean("drawerShouldBeOpened", false));
                startActivity(mainActivityIntent);
            } else {
                Log.d("Splash", "elsepreferencesout" + preferences.getInt("SERIES_ID", 0));
                // no machine is present, show the first time configuration screen
                startActivity(new Intent(this, FirstTimeMachineConfigurationActivity.class));
            }
            // Finishes after either start, so Back does not return to the splash.
            finish();
        }
    }
}
