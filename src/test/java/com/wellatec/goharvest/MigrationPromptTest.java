package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.wellatec.goharvest.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MigrationPromptTest {

    private static final String OTHER_APP = "com.wellatec.equipmentplus";

    private final AppHost mHost = new AppHost();

    /** The migration prompt if it is showing. */
    private static Dialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ad_title) != null ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The user leaves the main screen and comes back to it, so Android stops and restarts it. */
    private void leaveAndComeBack(Activity main) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        mHost.advance(500);
    }

    @Test
    public void promptShowsTheAppNameAndExpiryAndConfirmOpensTheStorePage() {
        DrawerScreensTest.startMain(mHost);
        Dialog prompt = prompt();
        assertEquals("GoHarvest is moving", text(prompt, R.id.ad_title));
        assertTrue(text(prompt, R.id.ad_body).startsWith("The features of GoHarvest are now"));
        assertEquals("GoHarvest will stop working on Feb 28, 2022", text(prompt, R.id.ad_expiry_text));
        assertEquals("Download Equipment Plus", text(prompt, R.id.ad_confirm_button));
        prompt.findViewById(R.id.ad_confirm_button).performClick();
        Intent store = DrawerScreensTest.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + OTHER_APP, store.getDataString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void confirmOpensTheOtherAppWhenItIsInstalledAndThePromptStaysAway() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER_APP;
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(OTHER_APP, OTHER_APP + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        MainActivity main = DrawerScreensTest.startMain(mHost);
        Dialog prompt = prompt();
        assertEquals("Open Equipment Plus", text(prompt, R.id.ad_confirm_button));
        prompt.findViewById(R.id.ad_confirm_button).performClick();
        Intent open = DrawerScreensTest.nextStarted();
        assertEquals(launcher, open.getComponent());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
        leaveAndComeBack(main);
        assertNull(prompt());
    }

    @Test
    public void cancelRemindsLaterAndThePromptReturnsOnTheThirdCheckAfter() {
        MainActivity main = DrawerScreensTest.startMain(mHost);
        prompt().findViewById(R.id.ad_cancel_button).performClick();
        assertNull(prompt());
        leaveAndComeBack(main);
        assertNull(prompt());
        leaveAndComeBack(main);
        assertNull(prompt());
        leaveAndComeBack(main);
        assertNotNull(prompt());
    }
}
