package com.wellatec.goharvest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.activity.SplashActivity;
import com.wellatec.goharvest.model.MachineConfigurationDataModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric, as Android would: starts the launcher activity, starts
 * each activity of this app that the app asks for, finishes what the app finishes, resumes the
 * activity below, keeps the intents for other programs and lets the main looper run as time
 * passes. It taps nothing.
 */
public class AppHost {
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    private final List<Intent> mOutsideIntents = new ArrayList<>();

    /** A new process of the app: the statics it keeps are gone. */
    public AppHost() {
        ReflectionHelpers.setStaticField(MachineConfigurationDataModel.class, "mInstance", null);
        // FileProvider keeps the roots it found in a static cache, but each test has its own files.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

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

    /** Starts the app after an earlier run with this machine and closes the migration prompt if it shows. */
    public MainActivity startMain(int seriesId, int modelId, int cropId) {
        earlierRun(seriesId, modelId, cropId);
        launch();
        MainActivity main = (MainActivity) advance(2000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing() && prompt.findViewById(R.id.ad_cancel_button) != null) {
            prompt.findViewById(R.id.ad_cancel_button).performClick();
            advance(300);
        }
        return main;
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

    /**
     * Lets the given time pass in real time too, for the app's background threads (loaders, sharing),
     * and then as long as the loaders of the activity shown still load, 20 s at the most.
     */
    public Activity advanceWithLoaders(long millis) {
        for (long passed = 0; passed < millis || (passed < millis + 20_000 && loading()); passed += 100) {
            advance(100);
            LockSupport.parkNanos(25_000_000);
        }
        return current();
    }

    private boolean loading() {
        return current() instanceof FragmentActivity && LoaderManager.getInstance((FragmentActivity) current()).hasRunningLoaders();
    }

    /** Lets time pass as advanceWithLoaders does until done holds, 20 s at the most; returns whether it holds. */
    public boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            advanceWithLoaders(100);
        }
        return done.getAsBoolean();
    }

    /** Lets the given time pass while a display draws the screen shown frame by frame, so its animations run. */
    public Activity advanceWithFrames(long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long passed = 0; passed < millis; passed += 100) {
            advance(100);
            current().getWindow().getDecorView().draw(canvas);
        }
        return current();
    }

    /** The user leaves the app and comes back to it: the activity shown is stopped, then restarted. */
    public Activity leaveAndComeBack() {
        ActivityController<? extends Activity> controller = controller(current());
        controller.pause().stop();
        controller.restart().resume();
        return advance(500);
    }

    /** The screen turns: the activity shown is made again from its saved state, as Android does. */
    public Activity rotate() {
        controller(current()).recreate();
        return advance(1000);
    }

    /** The next intent the app started that the host has not taken yet, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The oldest intent for another program (browser, e-mail, store) not yet taken, or null. */
    public Intent nextOutsideIntent() {
        return mOutsideIntents.isEmpty() ? null : mOutsideIntents.remove(0);
    }

    /** The newest activity of this type that the host started, finished or not. */
    public <T extends Activity> T lastStarted(Class<T> type) {
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            if (type.isInstance(mControllers.get(i).get())) {
                return type.cast(mControllers.get(i).get());
            }
        }
        return null;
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
        while ((next = nextStarted()) != null) {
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
        // The activity below comes back to the front.
        Activity current = current();
        if (current != null && !current.isResumed()) {
            controller(current).restart().resume();
        }
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : mControllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    private Activity start(Intent intent) {
        Activity current = current();
        if (current != null) {
            controller(current).pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            mControllers.add(controller);
            // One that finishes at once was never shown, so the one below stays visible.
            if (current != null && !current.isFinishing() && !controller.get().isFinishing()) {
                controller(current).stop();
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
