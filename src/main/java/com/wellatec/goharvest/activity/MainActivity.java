/*
 * Hosts four content pages (outside, inside, grain loss, performance) in a non-swipeable pager
 * driven by a tab indicator, and keeps a right-side navigation drawer list in step with it, using
 * drawer item = pager position + 1. Each page change updates the title, reports the screen to
 * Analytics and turns the action bar's up button on only when the outside or performance page has
 * child fragments on its own back stack. Back presses go first to the current page's fragment. On
 * creation and on restart it may show a migration dialog, gated by flags and a launch counter in a
 * private SharedPreferences file; cancelling starts a remind-later cycle that shows the dialog
 * again after some launches. It also opens context notes as a dialog fragment and carries out
 * navigation requests from the drawer.
 */
package com.wellatec.goharvest.activity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.MainContentFragmentPagerAdapter;
import com.wellatec.goharvest.adapter.object.MainContentPagerObject;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.ChildBackPressedManager;
import com.wellatec.goharvest.fragment.ContextNotesDialogFragment;
import com.wellatec.goharvest.fragment.InsideConfigurationFragment;
import com.wellatec.goharvest.fragment.MainNavigationListFragment;
import com.wellatec.goharvest.fragment.OutsideConfigurationFragment;
import com.wellatec.goharvest.fragment.PerformanceCheckFragment;
import com.wellatec.goharvest.fragment.SeedLossFragment;
import com.wellatec.goharvest.model.ContextNoteLocationModel;
import com.wellatec.goharvest.util.Analytics;
import com.wellatec.goharvest.util.MigrationUtils;
import com.wellatec.goharvest.view.NonSwipeableViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends DrawerActivity implements MainNavigationObject.NavigationHandler,
        ContextNotesDialogFragment.OnMenuIconClickedListener, DialogInterface.OnDismissListener,
        ContextNotesDialogFragment.OnSeeAllNotesClickedListener {

    /**
     * Key allowing specification of which main content pager fragment to show upon activity creation.
     * Value should be the target pager item index.
     */
    public static final String PAGER_INDEX = "pagerIndex";
    /**
     * Whether to open the drawer right away allowing the user to click on one of the menu items.
     */
    public static String SHOW_DRAWER_FIRST_TIME = "showDrawerFirstTime";

    /**
     * Pager positions of the grain loss and performance pages; they must match the order in which
     * constructPagerAdapter adds pages and titles.
     */
    private static final int SEEDLOSS_INDEX = 2;
    private static final int PERFORMANCE_INDEX = 3;

    /**
     * Bundle key for mShowingContextNotes, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_SHOWING_CONTEXT_NOTES = "showingContextNotes";

    private NonSwipeableViewPager mPager;
    private MainContentFragmentPagerAdapter mMainContentPagerAdapter;
    private TabPageIndicator mTabIndicator;

    /**
     * Assigned in onCreateOptionsMenu, so it is null until the menu exists; onOptionsItemSelected
     * returns true for a null item, so onMenuIconClicked cannot fail before then.
     */
    private MenuItem mDrawerIcon;
    private boolean mShowingContextNotes;

    //field used to store titles of the main activity
    private ArrayList<String> mMainTitles;

    private ContextNotesDialogFragment mNotesFragment;
    private static final String TAG_DIALOG_FRAGMENT_CONTEXT_NOTES = "dialog_fragment_context_notes";

    /**
     * Keys in the default SharedPreferences; launchTag holds a launch counter, and the two block
     * tags are read as booleans that default to true.
     */
    private String blockOneTag = "ONE";
    private String blockTwoTag = "TWO";
    private String launchTag = "LAUNCH";
    private String grainAdTag = "grain_ad";
    /**
     * Assigned in checkConditionsForMigrationDialog before launchAd can run, so the dialog's
     * button listeners always find it set.
     */
    private SharedPreferences sharedpreferences;
    /**
     * shouldShowDialog is a one-shot request consumed by showDialog; dialogShown stops a second
     * migration dialog while one is up and is cleared by Cancel or when the remind-later count
     * reaches its threshold; disableDialog stops onRestart from re-arming the request.
     */
    private boolean shouldShowDialog = false;
    private boolean dialogShown = false;
    private boolean disableDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //create instance of arrayList
        mMainTitles = new ArrayList<>();

        // The drawer opens from the right and is toggled by the drawer_toggle menu item.
        setDrawerContentView(R.layout.activity_main, R.id.main_drawer_layout,
                Gravity.RIGHT, R.id.drawer_toggle);

        // View pager with swiping disabled
        mPager = findView(R.id.main_content_view_pager);

        // constructPagerAdapter also fills mMainTitles, so it must run before any title lookup by
        // pager position.
        mMainContentPagerAdapter = constructPagerAdapter();

        mPager.setAdapter(mMainContentPagerAdapter);
        // A limit of 4 keeps all four pages attached. findFragmentByTag in onBackPressed and
        // resetPerformanceFragment can then find any page's fragment, not just neighbours of the
        // current one.
        mPager.setOffscreenPageLimit(4);
        mTabIndicator = findView(R.id.main_content_tab_page_indicator);
        mTabIndicator.setViewPager(mPager);
        // The listener is set on the indicator, which now owns the pager's page change callback,
        // so every page change, including setCurrentItem calls, arrives here.
        mTabIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((MainNavigationListFragment)getSupportFragmentManager()
                        .findFragmentById(R.id.navigation_fragment)).setSelectedItem(position + 1);

                // position indexes mMainTitles directly, which holds because the titles are added
                // in the same order as the pages.
                setTitle(mMainTitles.get(position));
                //report to analytics
                Analytics.reportScreenToAnalytics(mMainTitles.get(position));
                // Enable the back button only when the OutsideConfiguration or PerformanceCheck
                // fragment has pushed child fragments
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // The inside and grain loss pages have no child navigation, so the up button is
                // always turned off for them.
                if(position == 1 || position == SEEDLOSS_INDEX) {
                    handleBackNavigation(false);
                }
                // For the outside page, the first OutsideConfigurationFragment in the manager's
                // list decides. A non-empty child back stack enables up, an empty one disables it,
                // and the loop stops at that fragment.
                if(position == 0) {
                    for(int i=0;i<fragments.size();i++){
                        Fragment fragment = fragments.get(i);
                        if(fragment instanceof OutsideConfigurationFragment) {
                            if(fragment.getChildFragmentManager().getBackStackEntryCount() > 0){
                                handleBackNavigation(true);
                            } else {
                                handleBackNavigation(false);
                            }
                            break;
                        }
                    }
                    return;
                }
                else if(position == PERFORMANCE_INDEX) {
                    for(int i=0;i<fragments.size();i++){
                        Fragment fragment = fragments.get(i);
                        if(fragment instanceof PerformanceCheckFragment) {
                            if(fragment.getChildFragmentManager().getBackStackEntryCount() > 0){
                                handleBackNavigation(true);
                            } else {
                                handleBackNavigation(false);
                            }
                            break;
                        }
                    }
                    return;
                }
            }
        });
        // Reselecting only matters for the performance tab, where it returns that page to its main
        // screen; other tabs ignore a reselect.
        mTabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (position == PERFORMANCE_INDEX) {
                    // Reset Performance fragment
                    resetPerformanceFragment();
                }
            }
        });

        // With no saved state, the launch intent's extras are used instead, so PAGER_INDEX and
        // SHOW_DRAWER_FIRST_TIME sent by other activities are applied; with neither, the else
        // branch selects the first drawer item.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            // Restore pager from previous state
            mPager.setCurrentItem(savedInstanceState.getInt(PAGER_INDEX, 0), true);
            ((MainNavigationListFragment)getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_fragment)).setSelectedItem(mPager.getCurrentItem() + 1);

            if (savedInstanceState.getBoolean(SHOW_DRAWER_FIRST_TIME, false)) {
                openDrawerForDemonstration();
            }

            mShowingContextNotes = savedInstanceState.getBoolean(KEY_SHOWING_CONTEXT_NOTES, false);
        } else {
            // Set default selected item
            ((MainNavigationListFragment)getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_fragment)).setSelectedItem(1);
        }

        // Runs after any restore, so the title matches the page actually shown, position 0 by
        // default.
        setTitle(mMainTitles.get(mPager.getCurrentItem()));

        //code for launch migration ad
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // A SERIES_ID of 0 means no machine has been chosen, which sends the user to the
        // first-time machine configuration activity.
        int seriesId = sharedPref.getInt("SERIES_ID", 0);
        int launchValue = sharedPref.getInt(launchTag, 0);
        // The device locale's display country is compared with a localized string resource, so the
        // branch below depends on both the locale and the resource text.
        String countryName = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();

        // We should make sure that first time machine configuration activity open whenever we fail
        // to determine the id of the previous selected machine
        if (seriesId == 0) {
            Intent intent1 = new Intent(this, FirstTimeMachineConfigurationActivity.class);
            startActivity(intent1);
        } else {

            if (countryName.equals(getResources().getString(R.string.united_states))) {

                boolean showAdOne = sharedPref.getBoolean(blockOneTag, true);
                boolean showAdTwo = sharedPref.getBoolean(blockTwoTag, true);

                // Ad display periods
                Calendar calendar = new GregorianCalendar();
                GregorianCalendar adDate1 = new GregorianCalendar(2016, 5, 27);
                GregorianCalendar adDate2 = new GregorianCalendar(2016, 8, 1);
                GregorianCalendar adDate3 = new GregorianCalendar(2016, 8, 1, 1, 0);
                GregorianCalendar adDate4 = new GregorianCalendar(2016, 9, 1);

                if (calendar.after(adDate1) && calendar.before(adDate2)) {
                }

                if (calendar.after(adDate3) && calendar.before(adDate4)) {
                }

                // The launch counter advances only when a machine is set and the country matches.
                launchValue = launchValue + 1;
                editor.putInt(launchTag, launchValue);
                editor.apply();
            }
        }
        // The request is set and consumed at once; showDialog clears the flag whether or not a
        // dialog appears.
        shouldShowDialog = true;
        showDialog();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return to this activity re-arms the migration check unless disableDialog has been
        // called.
        if (!disableDialog) {
            shouldShowDialog = true;
            showDialog();
        }
    }

    public void disableDialog() {
        disableDialog = true;
    }

    /**
     * The check only runs while a request is pending and the app is part of machine setup.
     * Clearing the flag afterwards makes repeated calls do nothing until the next request.
     */
    public void showDialog() {
        if (shouldShowDialog) {
            if (MigrationUtils.isAppPartOfMachineSetup(this)) {
                checkConditionsForMigrationDialog();
            }
            shouldShowDialog = false;
        }
    }

    /**
     * Worked cycle after Cancel (REMIND_LATER true, count 0, LAUNCH_ADD false): first check stores
     * count 1 and no dialog; second stores 2 and no dialog; third sees 2 >= 2, sets LAUNCH_ADD
     * true and clears REMIND_LATER and dialogShown, so the dialog shows.
     */
    public void checkConditionsForMigrationDialog() {
        sharedpreferences = getSharedPreferences("Go_APP_SHARED_PREF", MODE_PRIVATE);
        boolean remindLater = sharedpreferences.getBoolean("REMIND_LATER", false);
        if (remindLater) {
            int count = sharedpreferences.getInt("APP_LAUNCH_COUNT", 0);
            if (count >= 2) {
                sharedpreferences.edit().putBoolean("LAUNCH_ADD", true).apply();
                sharedpreferences.edit().putInt("APP_LAUNCH_COUNT", 0).apply();
                sharedpreferences.edit().putBoolean("REMIND_LATER", false).apply();
                dialogShown = false;
            } else {
                sharedpreferences.edit().putBoolean("LAUNCH_ADD", false).apply();
                count++;
            }
            sharedpreferences.edit().putInt("APP_LAUNCH_COUNT", count).apply();
        }
        PackageManager packageManager = this.getPackageManager();

        // Without the companion package, MACHINE_MIGRATED is reset, so an earlier migration no
        // longer blocks the dialog.
        if (!MigrationUtils.isInstalled("com.wellatec.equipmentplus", packageManager))
            sharedpreferences.edit().putBoolean("MACHINE_MIGRATED", false).apply();

        // LAUNCH_ADD defaults to true when never written, so the first qualifying check shows the
        // dialog unless a migration is recorded.
        if (sharedpreferences.getBoolean("LAUNCH_ADD", true) &&
                !sharedpreferences.getBoolean("MACHINE_MIGRATED", false)) {
            launchAd(packageManager);
        }
    }

    /**
     * Builds the dialog body from app-name strings plus an expiry date formatted as "MMM dd, yyyy"
     * in the default locale. The confirm button text depends on whether the companion package is
     * installed.
     */
    public void launchAd(PackageManager packageManager) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.ad_page_activity, null);
        GregorianCalendar calendar = new GregorianCalendar(2022, 1, 28);
        Date myDate = calendar.getTime();
        SimpleDateFormat myFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        String expirtyDate = myFormat.format(myDate);
        ((TextView) dialogView.findViewById(R.id.ad_title)).setText(getString(R.string.ad_title, getString(R.string.app_name)));
        ((TextView) dialogView.findViewById(R.id.ad_body)).setText(getString(R.string.ad_store_body, getString(R.string.app_name)));
        ((TextView) dialogView.findViewById(R.id.ad_expiry_text)).setText(getString(R.string.ad_expiry_date, getString(R.string.app_name)) + " " + expirtyDate);

        if (!MigrationUtils.isInstalled("com.wellatec.equipmentplus", packageManager)) {
            ((CheckBox) dialogView.findViewById(R.id.transfer_preset_checkbox)).setVisibility(View.INVISIBLE);
            ((Button) dialogView.findViewById(R.id.ad_confirm_button)).setText(String.format("%s %s", getString(R.string.ad_download_text), getString(R.string.equipment_plus)));
        } else {
            ((Button) dialogView.findViewById(R.id.ad_confirm_button)).setText(R.string.ad_confirm_button_text);
            ((CheckBox) dialogView.findViewById(R.id.transfer_preset_checkbox)).setVisibility(View.INVISIBLE);
        }
        builder.setView(dialogView);
        // The dialog cannot be cancelled by back or an outside touch, so only its own buttons
        // dismiss it.
        if (!dialogShown) {
            dialogShown = true;
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
            // Listeners are attached after show(), once the dialog's content view is installed, so
            // findViewById on the dialog can find the buttons.
            setClickListenersOnMigrationDialogButtons(alertDialog);
        }
    }

    private void setClickListenersOnMigrationDialogButtons(final AlertDialog alertDialog) {
        Button cancelButton = (Button) alertDialog.findViewById(R.id.ad_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel starts the remind-later cycle handled in
                // checkConditionsForMigrationDialog, with the count reset to 0 and the dialog
                // suppressed for now.
                alertDialog.dismiss();
                sharedpreferences.edit().putBoolean("REMIND_LATER", true).apply();
                sharedpreferences.edit().putBoolean("LAUNCH_ADD", false).apply();
                sharedpreferences.edit().putInt("APP_LAUNCH_COUNT", 0).apply();
                dialogShown = false;
            }
        });

        Button confirmButton = (Button) alertDialog.findViewById(R.id.ad_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens machine setup. Migration is recorded only if the companion package
                // is installed at click time, and dialogShown stays true, so launchAd shows
                // nothing more in this activity instance.
                MigrationUtils.openMachineSetup(true, MainActivity.this);
                alertDialog.dismiss();

                if (MigrationUtils.isInstalled("com.wellatec.equipmentplus", getPackageManager()))
                    sharedpreferences.edit().putBoolean("MACHINE_MIGRATED", true).apply();
            }
        });
    }


    /**
     * The order entries are added in fixes each page's pager position; SEEDLOSS_INDEX,
     * PERFORMANCE_INDEX and mMainTitles all depend on it. Each page holds a constructor callback,
     * so the adapter builds fragments on demand.
     */
    private MainContentFragmentPagerAdapter constructPagerAdapter() {
        List<MainContentPagerObject> array = new ArrayList<>();
        array.add(new MainContentPagerObject(R.string.outside,
                new MainContentPagerObject.FragmentConstructor() {
                    @Override
                    public Fragment construct() {
                        return OutsideConfigurationFragment.newInstance();
                    }
                }));

        array.add(new MainContentPagerObject(R.string.inside,
                new MainContentPagerObject.FragmentConstructor() {
                    @Override
                    public Fragment
                    construct() {
                        return InsideConfigurationFragment.newInstance();
                    }
                }));

        array.add(new MainContentPagerObject(R.string.grain_loss,
                new MainContentPagerObject.FragmentConstructor() {
                    @Override
                    public Fragment
                    construct() {
                        return SeedLossFragment.newInstance();
                    }
                }));

        array.add(new MainContentPagerObject(R.string.performance,
                new MainContentPagerObject.FragmentConstructor() {
                    @Override
                    public Fragment construct() {
                        return PerformanceCheckFragment.newInstance();
                    }
                }));

        // Titles must be added in exactly the page order above, since they are looked up by pager
        // position.
        mMainTitles.add(getString(R.string.outside));
        mMainTitles.add(getString(R.string.inside));
        mMainTitles.add(getString(R.string.grain_loss));
        mMainTitles.add(getString(R.string.performance));

        return new MainContentFragmentPagerAdapter(
                this,
                getSupportFragmentManager(),
                array);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        mDrawerIcon = menu.findItem(R.id.drawer_toggle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Context notes are opened for the main-activity context key and the current pager
        // position; the flag is cleared again in onDismiss.
        if (item != null && item.getItemId() == R.id.context_notes) {
            ContextNotesDialogFragment.newInstance(ContextNoteLocationModel.MAIN_ACTIVITY_CONTEXT_KEY,
                    mPager.getCurrentItem()).show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
            mShowingContextNotes = true;
            return true;
        }
        if (item != null) {
            // Here the icon is picked from the drawer state before super handles the item, the
            // opposite mapping to onPrepareOptionsMenu.
            item.setIcon(isDrawerOpen() ? R.drawable.drawer_toggle : R.drawable.drawer_toggle_selected);
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem drawerIcon = menu.findItem(R.id.drawer_toggle);
        // The icon reflects the drawer's current state whenever the menu is prepared.
        drawerIcon.setIcon(isDrawerOpen() ?
                R.drawable.drawer_toggle_selected : R.drawable.drawer_toggle);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the context notes flag is saved here; the pager position is restored from
        // PAGER_INDEX, which this method does not write.
        outState.putBoolean(KEY_SHOWING_CONTEXT_NOTES, mShowingContextNotes);
    }

    @Override
    public void onBackPressed() {
        // The current page's fragment is looked up by its pager tag and may pop its own child
        // stack. If there is no fragment, or it has nothing to pop, the default back handling
        // runs.
        ChildBackPressedManager fragment = (ChildBackPressedManager) getSupportFragmentManager()
                .findFragmentByTag(getPagerFragmentTag(mPager.getCurrentItem()));
        if (fragment == null || !fragment.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    private String getPagerFragmentTag(int position){
        // Builds "android:switcher:<pager view id>:<adapter item id>", the tag format
        // FragmentPagerAdapter uses for the fragments it adds.
        return "android:switcher:" + mPager.getId() + ":" + mMainContentPagerAdapter.getItemId(position);
    }

    /*
    Switch up or back button in list and performance check fragment used to switch back to outside config fragment;
     */
    public void handleBackNavigation(boolean isBackEnabled) {
        // Both calls take the same value, so the home button and its up arrow are always enabled
        // or disabled together.
        getSupportActionBar().setHomeButtonEnabled(isBackEnabled);
        getSupportActionBar().setDisplayHomeAsUpEnabled(isBackEnabled);
    }

    @Override
    public void selectPagerFragment(int index) {
        // The drawer closes first. Picking performance again while it is showing resets it instead
        // of changing pages.
        closeDrawer();
        // Tapping the performance item again resets performance check to its main screen
        // without changing the index
        if(mPager.getCurrentItem() == PERFORMANCE_INDEX && index == PERFORMANCE_INDEX) {
            resetPerformanceFragment();
            return;
        }
        // The page change listener in onCreate then updates the title, analytics and up button.
        mPager.setCurrentItem(index);
    }

    @Override
    public void startActivity(Class<? extends BaseFragmentActivity> activityClass, Bundle bundle) {
        closeDrawer();
        // The bundle becomes the new activity's intent extras.
        startActivity(new Intent(this, activityClass).putExtras(bundle));
    }

    @Override
    public void startFragment(DialogFragment fragmentClass, Bundle bundle) {
        closeDrawer();
        // The dialog is shown on the framework fragment manager, tagged with
        // AnalyticsOptInDialogFragment's canonical name.
        fragmentClass.show(getFragmentManager(),
                AnalyticsOptInDialogFragment.class.getCanonicalName());
    }

    /*
    This method is used to reset performance check fragment on tab click
     */
    private void resetPerformanceFragment() {
        // Relies on the performance page's fragment being attached, which the offscreen page limit
        // set in onCreate keeps true.
        PerformanceCheckFragment fragment = (PerformanceCheckFragment) getSupportFragmentManager()
                .findFragmentByTag(getPagerFragmentTag(PERFORMANCE_INDEX));
        fragment.jumpToMain();
    }

    @Override
    public void onMenuIconClicked() {
        // The notes dialog's menu icon is routed through the same path as tapping the drawer
        // toggle in the action bar.
        onOptionsItemSelected(mDrawerIcon);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the notes flag and removes the notes fragment if it is still registered, so a
        // later recreation does not bring it back.
        mShowingContextNotes = false;
        Fragment notesFragment = getSupportFragmentManager().findFragmentByTag(
                TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
        if (notesFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(notesFragment).commit();
        }
    }

    @Override
    public void onSeeAllNotesClicked() {
        startActivity(NotebookActivity.class, new Bundle());
    }
}
