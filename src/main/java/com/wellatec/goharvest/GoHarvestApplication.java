/*
 * Application subclass that, on startup, keeps the application context in a static field and
 * derives the analytics preference key from the package name. It then reads the stored opt-out
 * flag, applies it to GoogleAnalytics and registers feedback details with AppUtils. Each report
 * method checks the GoogleAnalytics opt-out state, then checks that Play Services report SUCCESS,
 * and only then sends a hit. Hits go through a tracker created lazily by getTracker and cached per
 * TrackerName in mTrackers.
 */
package com.wellatec.goharvest;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.wellatec.jdfeedback.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;

public class GoHarvestApplication extends Application {

  /**
   * Assigned in onCreate, so getAppContext returns null if it is called before the application has
   * been created.
   */
  private static Context context;

  public static final int BUFFER_SIZE = 2048;

  /**
   * Built in onCreate rather than declared as a constant, so it is null until then;
   * setOptOutAnalytics writes the flag under this key.
   */
  public static String PREF_ANALYTICS ;

  /**
   * Only getDefaultTracker uses this tracker; the report methods use the trackers cached in
   * mTrackers instead.
   */
  private Tracker mTracker;

  /**
   * Holds one tracker per TrackerName, filled on first request by getTracker.
   */
  HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();


  @Override
  public void onCreate() {
    super.onCreate();
    GoHarvestApplication.context = getApplicationContext();

    // With package com.wellatec.goharvest this gives "com.wellatec.goharvest.pref.analytics".
    PREF_ANALYTICS = context.getPackageName() + ".pref.analytics";

    // The default is true, so on a first launch, with nothing stored, analytics stays opted out
    // until the preference is saved as false.
    boolean isOptOutMode = PreferenceManager.getDefaultSharedPreferences(GoHarvestApplication.this).getBoolean(PREF_ANALYTICS, true);
    // Applies the flag to GoogleAnalytics and writes the same value back to the preferences.
    setOptOutAnalytics(isOptOutMode);
    setFeedbackInformation();
  }


  /**
   * Synchronized so that concurrent first calls create only one tracker.
   */
  synchronized public Tracker getDefaultTracker() {
    if (mTracker == null) {
      mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
    }
    return mTracker;
  }


  public static Context getAppContext() {
    return context;
  }

  /**
   * Reads the flag from GoogleAnalytics, not from the preferences; the two agree because
   * setOptOutAnalytics always writes to both.
   */
  public boolean isOptOutAnalytics(){
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
    return analytics.getAppOptOut();
  }

  public void setOptOutAnalytics(boolean optOutAnalytics){
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
    analytics.setAppOptOut(optOutAnalytics);

    // commit() writes synchronously, so the stored flag is in place before this method returns.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_ANALYTICS, optOutAnalytics).commit();
  }

  /**
   * Sends a category/action/label event; the event is dropped silently when the user has opted out
   * or Play Services is not available.
   */
  public void reportCompletionToAnalytics(String category, String action, String label)
  {
    if (!isOptOutAnalytics())
    {
      if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){
        Tracker t = getTracker(GoHarvestApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .build());
      }
    }
  }

  public void reportValueToAnalytics(String category, String action, String label, Long value)
  {
    if (!isOptOutAnalytics())
    {
      if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){
        Tracker t = getTracker(GoHarvestApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .setValue(value)
            .build());

      }
    }
  }

  /**
   * The screen name stays set on the shared APP_TRACKER, so later hits from the other report
   * methods also carry it until it is changed.
   */
  public void reportScreenToAnalytics(String screenName)
  {
    if (!isOptOutAnalytics())
    {
      if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){

        Tracker t = getTracker(GoHarvestApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
         t.send(new HitBuilders.AppViewBuilder().build());

      }

    }
  }

  /**
   * Sends exactly the same screen-view hit as reportScreenToAnalytics.
   */
  public void reportEquipmentPlusDownloadToAnalytics(String screenName)
  {
    if (!isOptOutAnalytics())
    {
      if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){

        Tracker t = getTracker(GoHarvestApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

      }

    }
  }

  public void reportEventToAnalyticsWithHotsp(String screenName, String label)
  {
    if (!isOptOutAnalytics())
    {
      if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){

        Tracker t = getTracker(GoHarvestApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(screenName);

        // Category and action are fixed here, and the action string ends with a trailing space.
        t.send(new HitBuilders.EventBuilder()
            .setCategory("UI Action")
            .setAction("Hot Spot Selection ")
            .setLabel(label)
            .build());

      }

    }
  }


  public void reportEventToAnalytics(String screenName, String label)
  {
    if (!isOptOutAnalytics())
    {
      if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){

        Tracker t = getTracker(GoHarvestApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(screenName);

        // Unlike the hot-spot variant, this method reads category and action from string
        // resources.
        t.send(new HitBuilders.EventBuilder()
            .setCategory(getString(R.string.categoryId))
            .setAction(getString(R.string.actionId))
            .setLabel(label)
            .build());

      }

    }
  }


  /**
   * On the first request for a name it creates a tracker from the ga_tracker_id resource and
   * caches it; later calls return the cached instance. Every TrackerName gets the same
   * configuration.
   */
  synchronized public Tracker getTracker(TrackerName trackerId) {
    if (!mTrackers.containsKey(trackerId)) {

      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      Logger logger = analytics.getLogger();
      logger.setLogLevel(Logger.LogLevel.VERBOSE);

      // Dry run is off, so hits are actually dispatched rather than only logged.
      GoogleAnalytics.getInstance(this).setDryRun(false);

      Tracker t = analytics.newTracker(getString(R.string.ga_tracker_id));
      t.enableAdvertisingIdCollection(true);
      t.enableExceptionReporting(true);
      t.enableAutoActivityTracking(true);
      // A sample rate of 100.0 means every hit is sent, with none sampled out.
      t.setSampleRate(100.0);

      t.setAppName(getString(R.string.ga_app_prod_name));
      mTrackers.put(trackerId, t);

    }
    return mTrackers.get(trackerId);
  }

  /**
   * Keys for the mTrackers cache; the report methods here request only APP_TRACKER.
   */
  public enum TrackerName {
    APP_TRACKER
    , GLOBAL_TRACKER
    , ECOMMERCE_TRACKER
  }

  /**
   * Called from onCreate, so the feedback email, app name and version name are registered before
   * any screen can use them.
   */
  private void setFeedbackInformation() {
    AppUtils.setFeedbackInfo(this, AppUtils.Info.APPLICATION_EMAIL, getString(R.string.app_feedback_email));
    AppUtils.setFeedbackInfo(this, AppUtils.Info.APPLICATION_NAME, getString(R.string.app_name));
    AppUtils.setFeedbackInfo(this, AppUtils.Info.APPLICATION_VERSION, BuildConfig.VERSION_NAME);
  }
}
