/*
 * Builds, on a background thread, the ordered list of entries for the main navigation drawer,
 * caches it, and rebuilds it when the SERIES_ID, MODEL_ID or CROP_ID preference changes. Each
 * entry carries a navigation strategy whose execute method runs when it is selected: some pass the
 * request to the supplied NavigationHandler (a pager fragment, an activity or a dialog fragment),
 * while others start an intent directly from the loader's context. The preference listener is
 * registered in loadInBackground and removed in onReset, which also clears the cache.
 * onStartLoading hands back the cached list first and reloads only when a change was flagged or
 * nothing is cached yet.
 */
package com.wellatec.goharvest.loader;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.activity.BaseFragmentActivity;
import com.wellatec.goharvest.activity.DealerLocatorActivity;
import com.wellatec.goharvest.activity.FirstTimeMachineConfigurationActivity;
import com.wellatec.goharvest.activity.JDPartsActivity;
import com.wellatec.goharvest.activity.LegalActivity;
import com.wellatec.goharvest.activity.NotebookActivity;
import com.wellatec.goharvest.activity.PowerShutdownActivity;
import com.wellatec.goharvest.activity.YouTubeVideoActivity;
import com.wellatec.goharvest.adapter.object.MainNavigationConfigurationObject;
import com.wellatec.goharvest.adapter.object.MainNavigationHeaderObject;
import com.wellatec.goharvest.adapter.object.MainNavigationItemObject;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.adapter.object.MainNavigationVersionItemObject;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.jdfeedback.FeedbackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTaskLoader for retrieving and constructing the data items displayed in the applications main navigation drawer
 */
public class MainNavigationItemLoader extends AsyncTaskLoader<List<MainNavigationObject>> implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /* Class Members */
    public static final int INDEX_SERIES = 6;
    /**
     * INDEX_SERIES, INDEX_MODEL and INDEX_CROP match positions 6, 7 and 8 of the list built in
     * constructObjectList, and INDEX_NOTEBOOK through INDEX_YOUTUBE_VIDEOS match 10 to 12;
     * inserting or removing an entry ahead of them shifts those positions. INDEX_JD_PARTS through
     * INDEX_ANALYTICS_OPT_IN are the positions without the manuals and training entry, one more
     * when listsManualsAndTraining is true.
     */
    public static final int INDEX_MODEL = 7;
    public static final int INDEX_CROP = 8;
    public static final int INDEX_NOTEBOOK = 10;
    public static final int INDEX_DEALER_LOCATOR = 11;
    public static final int INDEX_YOUTUBE_VIDEOS = 12;
    public  static final int INDEX_JD_PARTS = 14;
    public static final int INDEX_POWER_SHUTDOWN = 15;
    public static final int INDEX_GRAIN = 16;
    public static final int INDEX_LEGAL = 18;
    public static final int INDEX_ANALYTICS_OPT_IN = 19;

    /* Members */
    private List<MainNavigationObject> mNavigationObjects;
    private final ResourceRetriever mRetriever;
    private MachineConfigurationDataModel mDataModel;
    /**
     * Only a change to one of these three keys marks the cached list stale; the contains check
     * uses String equality, so any other key changed in the default preferences is ignored.
     */
    private static final List<String> PREF_KEY_CHANGES = new ArrayList<String>()
    {{
        add("SERIES_ID");
        add("MODEL_ID");
        add("CROP_ID");
    }};

    /**
     * Default Constructor
     * @param context
     */
    public MainNavigationItemLoader(final Context context)
    {
        super(context);
        // The shared data model supplies the current series, model and crop names, which are read
        // once each time the list is built.
        mDataModel = MachineConfigurationDataModel.getInstance(context);
        mRetriever = new ResourceRetriever(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<MainNavigationObject> loadInBackground()
    {
        // Registration is done on every background load rather than in the constructor, so
        // listening starts with the first load and pairs with the unregister in onReset.
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(MainNavigationItemLoader.this);

        // Kept in the field so onStartLoading can hand the same list back without rebuilding it.
        mNavigationObjects = constructObjectList();
        return mNavigationObjects;
    }

    /**
     * Constructs a list of the navigation items to be displayed
     * @return List of navigation items as NavigationObject instances
     */
    private List<MainNavigationObject> constructObjectList()
    {
        // The order of these adds fixes each entry's list position, and headers count as positions
        // too (0, 5, 9, 17 and 20 without the manuals entry); the INDEX_* constants depend on this
        // order.
        final List<MainNavigationObject> rslt = new ArrayList<MainNavigationObject>();

        // Headers are created with a null strategy.
        rslt.add(new MainNavigationHeaderObject(null, R.string.navigation));
        // The numbers 0 to 3 given to FragmentNavigationStrategy are pager positions, not list
        // positions; the outside entry is pager 0 but sits at list position 1.
        rslt.add(new MainNavigationItemObject(new FragmentNavigationStrategy(0), R.string.outside, R.drawable.main_navigation_outside_icon, R.drawable.drawer_outside_selected));
        rslt.add(new MainNavigationItemObject(new FragmentNavigationStrategy(1), R.string.inside, R.drawable.main_navigation_inside_icon, R.drawable.drawer_inside_selected));
        rslt.add(new MainNavigationItemObject(new FragmentNavigationStrategy(2), R.string.seed_loss, R.drawable.main_navigation_seedloss_icon, R.drawable.drawer_seedloss_selected));
        rslt.add(new MainNavigationItemObject(new FragmentNavigationStrategy(3), R.string.performance, R.drawable.main_navigation_performance_icon, R.drawable.drawer_performance_selected));

        rslt.add(new MainNavigationHeaderObject(null, R.string.machine_configuration));
        // Series, model and crop all open the same configuration activity with an empty bundle;
        // they differ only in label, icons and the current name shown, which goes stale until a
        // preference change triggers a rebuild.
        rslt.add(new MainNavigationConfigurationObject(new ActivityNavigationStrategy(FirstTimeMachineConfigurationActivity.class, new Bundle()), R.string.series, R.drawable.main_navigation_series_icon, R.drawable.drawer_series_selected, mDataModel.getCurrentSeries().name));
        rslt.add(new MainNavigationConfigurationObject(new ActivityNavigationStrategy(FirstTimeMachineConfigurationActivity.class, new Bundle()), R.string.model, R.drawable.main_navigation_model_icon, R.drawable.drawer_model_selected, mDataModel.getCurrentModel().name));
        rslt.add(new MainNavigationConfigurationObject(new ActivityNavigationStrategy(FirstTimeMachineConfigurationActivity.class, new Bundle()), R.string.crop, R.drawable.main_navigation_crop_icon, R.drawable.drawer_crop_selected, mDataModel.getCurrentCrop().name));

        rslt.add(new MainNavigationHeaderObject(null, R.string.additional_features));
        rslt.add(new MainNavigationItemObject(new ActivityNavigationStrategy(NotebookActivity.class, new Bundle()), R.string.notebook, R.drawable.main_navigation_notes_icon, R.drawable.drawer_notes_selected));
        rslt.add(new MainNavigationItemObject(new ActivityNavigationStrategy(DealerLocatorActivity.class, new Bundle()), R.string.dealer_locator, R.drawable.main_navigation_dealer_icon, R.drawable.drawer_dealer_selected));
        rslt.add(new MainNavigationItemObject(new ActivityNavigationStrategy(YouTubeVideoActivity.class, new Bundle()), R.string.videos, R.drawable.main_navigation_youtube_icon, R.drawable.drawer_youtube_selected));
        // The display simulator entry, at position 13, opens a web page through its own strategy
        // instead of going through the handler.
        rslt.add(new MainNavigationItemObject(new ClassDisplayNavigationStrategy(), R.string.display_simulator, R.drawable.main_navigation_performance_icon, R.drawable.drawer_performance_selected));
        if(listsManualsAndTraining(getContext()))
        {
            // Because this entry is optional, every entry after it moves by one: the parts entry
            // is at position 15 when this row is added and 14 when it is not.
            rslt.add(new MainNavigationItemObject(new ClassTrainingNavigationStrategy(), R.string.manuals_and_training, R.drawable.main_navigation_performance_icon, R.drawable.drawer_performance_selected));
        }
        // Position 14 when the manuals entry is left out and 15 when it is added.
        rslt.add(new MainNavigationItemObject(new ActivityNavigationStrategy(JDPartsActivity.class, new Bundle()), R.string.jd_parts, R.drawable.main_navigation_performance_icon, R.drawable.drawer_performance_selected));

        rslt.add(new MainNavigationItemObject(new ActivityNavigationStrategy(PowerShutdownActivity.class, new Bundle()), R.string.power_shutdown, R.drawable.main_navigation_powerdown_icon, R.drawable.drawer_powerdown_selected));
        // The strategy is given the same string id as the label so that the switch in
        // ResourceIDStrategy.execute can match it.
        rslt.add(new MainNavigationItemObject(new ResourceIDStrategy(R.string.submit_feedback), R.string.submit_feedback, 0, 0));
        rslt.add(new MainNavigationHeaderObject(null, R.string.legal));
        rslt.add(new MainNavigationItemObject(new ActivityNavigationStrategy(LegalActivity.class, new Bundle()), R.string.legal, R.drawable.main_navigation_legal_icon, R.drawable.drawer_legal_selected));
        // A fresh dialog fragment is made on every build, given the file name from resources, and
        // held by the strategy until the entry is selected.
        AnalyticsOptInDialogFragment analyticsOptInDialogFragment = new AnalyticsOptInDialogFragment();
        analyticsOptInDialogFragment.setFileName(getContext().getResources().getString(R.string.optin_file));
        // The fragment constructor leaves mActivityClass null, so execute takes the startFragment
        // branch for this entry.
        rslt.add(new MainNavigationItemObject(new ActivityNavigationStrategy(analyticsOptInDialogFragment, new Bundle()), R.string.analytics_optin, R.drawable.main_navigation_legal_icon, R.drawable.drawer_legal_selected));

        rslt.add(new MainNavigationHeaderObject(null, R.string.menu_version_number));
        rslt.add(new MainNavigationVersionItemObject(null));

        // The list holds 22 entries, or 23 when listsManualsAndTraining is true.
        return rslt;
    }

    /**
     * Whether the drawer lists the manuals and training entry, which moves every entry after it
     * by one.
     */
    public static boolean listsManualsAndTraining(final Context context)
    {
        // The country of the configured locale is turned into its display name and compared with
        // four string resources; for example, if that name equals the text of R.string.canada, the
        // method returns true.
        String locale = context.getResources().getConfiguration().locale.getDisplayCountry();
        // The comparisons are exact and case-sensitive and stop at the first match.
        return locale.equals(context.getResources().getString(R.string.australia)) ||
           locale.equals(context.getResources().getString(R.string.united_states)) ||
           locale.equals(context.getResources().getString(R.string.canada)) ||
           locale.equals(context.getResources().getString(R.string.new_zealand));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
    {
        // Check if the changed key is one of the ones we care about if so, notify the Loader so the Activity knows to update
        if(PREF_KEY_CHANGES.contains(s))
        {
            // If the loader is started this makes it reload at once; if it is stopped, a flag is
            // set that takeContentChanged consumes at the next start.
            onContentChanged();
        }
    }

    /**
     * Callback for when the Loader is started
     */
    @Override
    protected void onStartLoading()
    {
        // The cached list is delivered first so the drawer fills at once, even if a reload
        // follows.
        if (mNavigationObjects != null)
        {
            deliverResult(mNavigationObjects);
        }
        // Example: the loader is stopped, CROP_ID changes, and the flag is set; on restart the old
        // list is delivered, then forceLoad rebuilds it with the new crop name.
        if (takeContentChanged() || mNavigationObjects == null)
        {
            forceLoad();
        }
    }

    /**
     * An implementation of {@link MainNavigationObject.NavigationStrategy} that handles navigating to a pager fragment
     */
    private class FragmentNavigationStrategy implements MainNavigationObject.NavigationStrategy {

        /* Members */
        private int mPosition;

        /**
         * Default Constructor
         * @param position pager position to get the fragment from
         */
        public FragmentNavigationStrategy(final int position) {
            // The pager position is stored as given and passed on unchanged.
            mPosition = position;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(final MainNavigationObject.NavigationHandler navigationHandler) {
            // The handler decides how the pager fragment is shown.
            navigationHandler.selectPagerFragment(mPosition);
        }
    }

    /**
     * An implementation of {@link MainNavigationObject.NavigationStrategy} that handles navigating to an Activity or showing a DialogFragment
     */
    private class ActivityNavigationStrategy implements MainNavigationObject.NavigationStrategy {

        /* Members */
        private Class<? extends BaseFragmentActivity> mActivityClass;
        /**
         * Only one of mActivityClass and dialogFragment is set, depending on which constructor
         * built the strategy.
         */
        private DialogFragment dialogFragment;
        private Bundle mExtras;

        /**
         * Default Constructor
         * @param activityClass Activity to navigate to
         * @param extras Extras to sent with the intent
         */
        public ActivityNavigationStrategy(Class<? extends BaseFragmentActivity> activityClass, final Bundle extras)
        {
            mActivityClass = activityClass;
            mExtras = extras;
        }

        /**
         * Used for entries that show a dialog fragment instead of starting an activity.
         */
        public ActivityNavigationStrategy(DialogFragment fragment, final Bundle extras)
        {
            this.dialogFragment = fragment;
            mExtras = extras;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(final MainNavigationObject.NavigationHandler navigationHandler)
        {
            Log.d("ActivityN","execute"+mActivityClass+dialogFragment);
            // A non-null activity class takes precedence; a null one means the fragment
            // constructor was used.
            if (mActivityClass != null)
                navigationHandler.startActivity(mActivityClass, mExtras);
            else
                navigationHandler.startFragment(dialogFragment,mExtras);
        }
    }

    private class ListenerNavigationStrategy implements MainNavigationObject.NavigationStrategy
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(MainNavigationObject.NavigationHandler handler)
        {
            // The package name comes from resources; the package manager returns null when that
            // package has no launch intent, for example when it is not installed.
            final Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getString(R.string.gtp_package_name));
            if(intent == null)
            {
                // Fallback: open the address from resources in a viewer instead.
                final Intent playIntent = new Intent(Intent.ACTION_VIEW);
                // The loader's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                playIntent.setData(Uri.parse(getContext().getString(R.string.gtp_play_store_url)));
                getContext().startActivity(playIntent);
            }
            else
            {
                // The launcher category is added to the found intent, and setFlags replaces
                // whatever flags it already had with FLAG_ACTIVITY_NEW_TASK.
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Ignores the handler and opens a fixed web address in a viewer from the loader's context.
     */
    private class ClassDisplayNavigationStrategy implements MainNavigationObject.NavigationStrategy
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(MainNavigationObject.NavigationHandler handler)
        {
            final Intent playIntent = new Intent(Intent.ACTION_VIEW);
            playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            playIntent.setData(Uri.parse("http://displaysimulator.example"));
            getContext().startActivity(playIntent);
        }
    }

    /**
     * Used only when listsManualsAndTraining adds the manuals entry; it opens a fixed web page the
     * same way as the display simulator strategy.
     */
    private class ClassTrainingNavigationStrategy implements MainNavigationObject.NavigationStrategy
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(MainNavigationObject.NavigationHandler handler)
        {
            final Intent playIntent = new Intent(Intent.ACTION_VIEW);
            playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            playIntent.setData(Uri.parse("https://www.manuals.example/en/parts-and-service/manuals-and-training/quick-reference-guides/#Agriculture"));
            getContext().startActivity(playIntent);
        }
    }

    /**
     * Dispatches on a string resource id instead of holding an intent or a class.
     */
    private class ResourceIDStrategy implements MainNavigationObject.NavigationStrategy
    {
        /* Members */
        int id = 0;

        /**
         * Default Constructor
         * @param id
         */
        public ResourceIDStrategy(final int id)
        {
            this.id = id;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(MainNavigationObject.NavigationHandler handler)
        {
            // Only R.string.submit_feedback has an action; any other id falls through to the empty
            // default.
            switch (id)
            {
                case R.string.submit_feedback:
                {
                    // An explicit intent for the feedback activity; addFlags keeps any flags
                    // already set while adding the new-task flag that a non-activity context
                    // needs.
                    final Intent intent = new Intent(getContext(), FeedbackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This extra asks the feedback screen to stay in portrait.
                    intent.putExtra("screenOrientationLockToPortrait", true);
                    getContext().startActivity(intent);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    }

    /**
     * Callback for when the Loader is reset
     */
    @Override
    protected void onReset()
    {
        // The listener is released with the cached data, so a later start loads and registers it
        // again.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(MainNavigationItemLoader.this);
        mNavigationObjects = null;
    }
}
