/*
 * Drives the app through AppHost after an earlier run and checks the migration prompt: its texts,
 * where its confirm button leads depending on whether the other app is installed, and how cancel
 * puts it off. Each test calls start first, then finds the prompt with prompt(), which looks only
 * at the latest dialog Robolectric recorded.
 */
package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MigrationPromptTest {

    /**
     * Package of the app the prompt points to; the store link and the launcher component in the
     * tests are both built from it.
     */
    private static final String OTHER_APP = "com.wellatec.equipmentplus";

    private final AppHost mHost = new AppHost();

    /** The migration prompt if it is showing. */
    private static Dialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog counts as the prompt only if it holds the title view, so a dismissed
        // prompt or any other latest dialog gives null, which the tests use to assert the prompt
        // is gone.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ad_title) != null ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        // The unchecked cast means an id that is missing or not a TextView fails the test with an
        // exception rather than an assertion.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Starts the app after an earlier run, leaving the prompt as it shows. */
    private void start() {
        AppHost.earlierRun(2, 3, 6);
        mHost.launch();
        // Lets the host run on before the prompt is looked up.
        mHost.advance(2000);
    }

    @Test
    public void promptShowsTheAppNameAndExpiryAndConfirmOpensTheStorePage() {
        start();
        Dialog prompt = prompt();
        assertEquals("GoHarvest is moving", text(prompt, R.id.ad_title));
        assertTrue(text(prompt, R.id.ad_body).startsWith("The features of GoHarvest are now"));
        assertEquals("GoHarvest will stop working on Feb 28, 2022", text(prompt, R.id.ad_expiry_text));
        assertEquals("Download Equipment Plus", text(prompt, R.id.ad_confirm_button));
        // With the other app not installed, confirm starts a view intent on the market URI for its
        // package, and the prompt closes.
        prompt.findViewById(R.id.ad_confirm_button).performClick();
        Intent store = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + OTHER_APP, store.getDataString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void confirmOpensTheOtherAppWhenItIsInstalledAndThePromptStaysAway() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER_APP;
        // Registers the other app with an activity that has a MAIN/LAUNCHER filter in
        // Robolectric's package manager, so a launcher query for that package resolves to this
        // component.
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(OTHER_APP, OTHER_APP + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        start();
        Dialog prompt = prompt();
        assertEquals("Open Equipment Plus", text(prompt, R.id.ad_confirm_button));
        prompt.findViewById(R.id.ad_confirm_button).performClick();
        Intent open = AppHost.nextStarted();
        assertEquals(launcher, open.getComponent());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
        // After the other app has been opened, leaving and coming back does not bring the prompt
        // back.
        mHost.leaveAndComeBack();
        assertNull(prompt());
    }

    @Test
    public void cancelRemindsLaterAndThePromptReturnsOnTheThirdCheckAfter() {
        start();
        // Cancel keeps the prompt away for the next two returns; it shows again on the third.
        prompt().findViewById(R.id.ad_cancel_button).performClick();
        assertNull(prompt());
        mHost.leaveAndComeBack();
        assertNull(prompt());
        mHost.leaveAndComeBack();
        assertNull(prompt());
        mHost.leaveAndComeBack();
        assertNotNull(prompt());
    }
}
