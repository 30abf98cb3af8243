/*
 * Robolectric tests that drive the app through AppHost, whose launch starts the launcher activity
 * and whose advance runs the main looper for the given milliseconds and returns the activity then
 * current, or null when there is none. They check that the splash shows the disclaimer dialog
 * within two seconds, that recreating the splash midway still leaves a single dialog, and that
 * once a run is recorded by earlierRun the app opens the main screen.
 */
package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.activity.SplashActivity;
import com.wellatec.goharvest.fragment.DisclaimerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenDisclaimer() {
        AppHost host = new AppHost();
        Activity splash = host.launch();
        assertTrue(splash instanceof SplashActivity);
        host.advance(2000);
        // The dialog is looked up by a tag equal to its class name.
        DisclaimerDialogFragment disclaimer = (DisclaimerDialogFragment) splash.getFragmentManager()
                .findFragmentByTag(DisclaimerDialogFragment.class.getName());
        assertNotNull(disclaimer);
        TextView title = disclaimer.getDialog().findViewById(R.id.disclaimer_title);
        assertEquals(splash.getString(R.string.disclaimer_title), title.getText().toString());
    }

    @Test
    public void splashTurnedBeforeTheDisclaimerShowsItOnce() {
        AppHost host = new AppHost();
        Activity splash = host.launch();
        host.advance(1000);
        splash.recreate();
        // Recreation replaces the activity object, so the current activity is taken from advance.
        splash = host.advance(2000);
        assertNotNull(splash.getFragmentManager().findFragmentByTag(DisclaimerDialogFragment.class.getName()));
        // The splash and one dialog.
        assertEquals(2, AppHost.windows().size());
    }

    @Test
    public void laterStartGoesStraightToTheMainScreen() {
        AppHost.earlierRun(2, 3, 6);
        AppHost host = new AppHost();
        // Back during the splash leaves the app: nothing opens after it.
        host.launch().onBackPressed();
        assertNull(host.advance(2000));
        host.launch();
        assertTrue(host.advance(2000) instanceof MainActivity);
    }
}
