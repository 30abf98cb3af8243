package com.wellatec.goharvest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.wellatec.goharvest.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part under Robolectric, as Android would: starts the launcher activity, starts
 * each activity of this app that the app asks for, finishes what the app finishes, and lets the
 * main looper run as time passes. It taps nothing.
 */
public class AppHost {
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    private final List<Intent> mOutsideIntents = new ArrayList<>();

    /**
     * Leaves the preferences as an earlier run leaves them once the disclaimer was accepted, the
     * first run passed and this machine was chosen in setup.
     */
    public static void earlierRun(int seriesId, int modelId, int cropId) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("version_code", BuildConfig.VERSION_NAME)
                .putLong("disclaimer_reminder_time", System.currentTimeMillis() + 24 * 60 * 60 * 1000)
                .putBoolean(SplashActivity.FIRST_RUN, false)
                .putInt("SERIES_ID", seriesId).putInt("MODEL_ID", modelId).putInt("CROP_ID", cropId)
                .putLong("LAST_UPDATED", 1).commit();
    }

    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        return start(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** Lets the given time pass in small steps, starting the activities that the app starts. */
    public Activity advance(long millis) {
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startPending();
        }
        shadowOf(Looper.getMainLooper()).idle();
        startPending();
        return current();
    }

    /** The oldest intent for another program (browser, e-mail, store) not yet taken, or null. */
    public Intent nextOutsideIntent() {
        return mOutsideIntents.isEmpty() ? null : mOutsideIntents.remove(0);
    }

    public Activity current() {
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            Activity activity = mControllers.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** The windows shown, newest last. */
    public static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    public static void savePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void startPending() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
            } else {
                mOutsideIntents.add(next);
            }
        }
        for (ActivityController<? extends Activity> controller : mControllers) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private Activity start(Intent intent) {
        Activity current = current();
        if (current != null) {
            for (ActivityController<? extends Activity> controller : mControllers) {
                if (controller.get() == current) {
                    controller.pause();
                }
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            mControllers.add(controller);
            if (current != null) {
                for (ActivityController<? extends Activity> other : mControllers) {
                    if (other.get() == current && !current.isFinishing()) {
                        other.stop();
                    }
                }
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
