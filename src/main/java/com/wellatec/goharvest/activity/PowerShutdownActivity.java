/*
 * Shows a list of pre-shutdown steps inside a drawer layout that opens from the right, and
 * highlights the matching entry in the navigation list fragment. The options menu has a drawer
 * toggle and a context-notes dialog. mShowingContextNotes records whether that dialog was opened:
 * it is read back from the saved state or the launching intent, saved with the instance state, and
 * cleared when a dialog is dismissed. Navigation requests from the drawer either return to
 * MainActivity with a pager index or finish this screen and start another activity.
 */
package com.wellatec.goharvest.activity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.ShutdownStepsAdapter;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.ContextNotesDialogFragment;
import com.wellatec.goharvest.fragment.MainNavigationListFragment;
import com.wellatec.goharvest.loader.MainNavigationItemLoader;
import com.wellatec.goharvest.model.ContextNoteLocationModel;

/**
 * The Activity to display the pre-shutdown steps to the user.
 */
public class PowerShutdownActivity extends DrawerActivity implements MainNavigationObject.NavigationHandler,
        ContextNotesDialogFragment.OnMenuIconClickedListener, DialogInterface.OnDismissListener,
        ContextNotesDialogFragment.OnSeeAllNotesClickedListener {

    /**
     * Key for the context-notes flag, used both in the saved instance state and in the extras of
     * the launching intent.
     */
    private static final String KEY_SHOWING_CONTEXT_NOTES = "showingContextNotes";
    /**
     * Tag given to the notes dialog when it is shown, so onDismiss can find and remove that
     * fragment.
     */
    private static final String TAG_DIALOG_FRAGMENT_CONTEXT_NOTES = "dialog_fragment_context_notes";
    private ListView mShutdownSteps;
    /**
     * Drawer toggle item, kept so onMenuIconClicked can replay a tap on it; it is null until
     * onCreateOptionsMenu has run.
     */
    private MenuItem mDrawerIcon;
    private boolean mShowingContextNotes;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerContentView(R.layout.activity_power_shutdown, R.id.main_drawer_layout,
                Gravity.RIGHT, R.id.drawer_toggle);

        final MainNavigationListFragment navigationListFragment = (MainNavigationListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_fragment);
        // The index is shifted by one when manuals and training are listed; for example, if
        // INDEX_POWER_SHUTDOWN were 3, entry 4 would be selected.
        navigationListFragment.setSelectedItem(MainNavigationItemLoader.listsManualsAndTraining(this) ? MainNavigationItemLoader.INDEX_POWER_SHUTDOWN + 1 : MainNavigationItemLoader.INDEX_POWER_SHUTDOWN);

        // Saved state wins over the intent extras, which are read only on a fresh start, so a
        // caller can open the screen with the notes flag already set.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mShowingContextNotes = bundle.getBoolean(KEY_SHOWING_CONTEXT_NOTES, false);
        }

        mShutdownSteps = findView(R.id.shutdown_steps_list_view);
        mShutdownSteps.setAdapter(new ShutdownStepsAdapter(this));
    }

    @Override
    public void selectPagerFragment(final int index) {
        // CLEAR_TOP returns to an existing MainActivity in the task and clears the screens above
        // it; the chosen pager index travels as the "pagerIndex" extra.
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("pagerIndex", index));
    }

    @Override
    public void startActivity(final Class<? extends BaseFragmentActivity> newActivityClass,
                              final Bundle extras) {
        // Finishing first keeps this screen off the back stack beneath the new activity.
        finish();
        startActivity(new Intent(this, newActivityClass).putExtras(extras));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        mDrawerIcon = menu.findItem(R.id.drawer_toggle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.context_notes) {
            // Opens the notes for this screen's context key and sets the flag, so the flag is
            // saved with the instance state while the dialog is up.
            ContextNotesDialogFragment.newInstance(ContextNoteLocationModel.POWER_SHUTDOWN_ACTIVITY_CONTEXT_KEY, 0)
                    .show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
            mShowingContextNotes = true;
            return true;
        }
        // Any other item is treated as the drawer toggle. The icon chosen here is the reverse of
        // the one onPrepareOptionsMenu picks for the same drawer state, so an open drawer gets the
        // plain icon.
        item.setIcon(isDrawerOpen() ? R.drawable.drawer_toggle : R.drawable.drawer_toggle_selected);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Resyncs the toggle icon with the drawer each time the menu is prepared, including after
        // invalidateOptionsMenu in onDismiss.
        menu.findItem(R.id.drawer_toggle).setIcon(isDrawerOpen() ? R.drawable.drawer_toggle_selected : R.drawable.drawer_toggle);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onMenuIconClicked() {
        // Routes the notes dialog's menu icon through the normal toggle handling;
        // onCreateOptionsMenu must have run first, because mDrawerIcon is dereferenced there.
        onOptionsItemSelected(mDrawerIcon);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOWING_CONTEXT_NOTES, mShowingContextNotes);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Clears the flag and removes any leftover notes fragment by its tag. The menu is then
        // rebuilt so the toggle icon is refreshed.
        mShowingContextNotes = false;
        final Fragment frag = getSupportFragmentManager().findFragmentByTag(
                TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onSeeAllNotesClicked() {
        // Passes an empty bundle because startActivity copies it into the intent extras.
        startActivity(NotebookActivity.class, new Bundle());
    }

    @Override
    public void startFragment(final DialogFragment dialog, final Bundle previousFragmentBundle) {
        // The drawer closes before the dialog is shown on its fragment manager. The dialog is
        // tagged with the AnalyticsOptInDialogFragment name whatever its actual class is.
        closeDrawer();
        dialog.show(getFragmentManager(), AnalyticsOptInDialogFragment.class.getCanonicalName());
    }
}
