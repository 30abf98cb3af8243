/*
 * Loads a YouTube playlist in a WebView, reusing the dealer-locator layout inside a drawer that
 * opens from the right, and highlights the YouTube entry in the navigation list. The playlist is
 * chosen by whether the device locale's language is Portuguese. The context-notes flag is restored
 * from the saved state or the intent extras, saved again with the instance state, and cleared when
 * a dialog is dismissed. The notes menu item is hidden, so the flag is set to true only through a
 * bundle. Drawer navigation either returns to MainActivity with a pager index or finishes this
 * screen and starts another activity.
 */
package com.wellatec.goharvest.activity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.ContextNotesDialogFragment;
import com.wellatec.goharvest.fragment.MainNavigationListFragment;
import com.wellatec.goharvest.loader.MainNavigationItemLoader;

/**
 * The activity showing the YouTube video playlist in a web view.
 */
public class YouTubeVideoActivity extends DrawerActivity implements MainNavigationObject.NavigationHandler,
        ContextNotesDialogFragment.OnMenuIconClickedListener, DialogInterface.OnDismissListener,
        ContextNotesDialogFragment.OnSeeAllNotesClickedListener {

    /**
     * Key for the context-notes flag in both the saved state and the launching intent's extras.
     */
    private static final String KEY_SHOWING_CONTEXT_NOTES = "showingContextNotes";
    private static final String TAG_DIALOG_FRAGMENT_CONTEXT_NOTES = "dialog_fragment_context_notes";
    /**
     * Language code compared with the first two characters of the device locale string.
     */
    private static final String PORTUGUESE_LOCALE = "pt";
    private MenuItem mDrawerIcon;
    private boolean mShowingContextNotes;
    private WebView mContent;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerContentView(R.layout.activity_dealer_locator, R.id.main_drawer_layout, Gravity.RIGHT, R.id.drawer_toggle);
        final MainNavigationListFragment navigationListFragment =
                (MainNavigationListFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
        // Unlike the power shutdown screen, no shift for manuals and training is applied to this
        // index.
        navigationListFragment.setSelectedItem(MainNavigationItemLoader.INDEX_YOUTUBE_VIDEOS);
        // Saved state wins over the intent extras, which are read only on a fresh start.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mShowingContextNotes = bundle.getBoolean(KEY_SHOWING_CONTEXT_NOTES, false);
        }
        mContent = findView(R.id.dealer_locator_web_view);
        // The playlist page is loaded with JavaScript enabled. Setting a plain WebViewClient makes
        // the view load followed links itself instead of passing them to another app.
        mContent.getSettings().setJavaScriptEnabled(true);
        mContent.getSettings().setAllowFileAccess(true);
        mContent.getSettings().setAllowContentAccess(true);
        mContent.setWebViewClient(new WebViewClient());
        mContent.loadUrl(setLocaleSpecificUrl());
    }

    private String setLocaleSpecificUrl() {
        final String deviceLocale = getResources().getConfiguration().locale.toString();
        // Locale.toString gives forms such as "pt_BR" or "en_US", and the first two characters are
        // lowercased; "pt_BR" gives "pt" and picks the first playlist, while "en_US" picks the
        // second.
        if (deviceLocale.substring(0, 2).toLowerCase().equals(PORTUGUESE_LOCALE)) {
            return "https://www.youtube.com/playlist?list=PLF9Q50fUgWdleynwcDTUbPZdLfaQoocEv";
        } else {
            return "https://www.youtube.com/playlist?list=PL1KGsSJ4CWk7jzH744F1bByhwXWAlxmFj";
        }
    }

    @Override
    public void selectPagerFragment(final int index) {
        // CLEAR_TOP returns to an existing MainActivity and clears the screens above it; the pager
        // index travels as the "pagerIndex" extra.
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
        // Kept for onMenuIconClicked; null until this method has run.
        mDrawerIcon = menu.findItem(R.id.drawer_toggle);
        // This screen has no context key for notes.
        menu.findItem(R.id.context_notes).setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Resyncs the toggle icon with the drawer each time the menu is prepared, including after
        // supportInvalidateOptionsMenu in onDismiss.
        menu.findItem(R.id.drawer_toggle).setIcon(
                isDrawerOpen() ? R.drawable.drawer_toggle_selected : R.drawable.drawer_toggle);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onMenuIconClicked() {
        // Replays a toggle tap from the notes dialog's icon; mDrawerIcon must already be set,
        // because it is dereferenced.
        onOptionsItemSelected(mDrawerIcon);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOWING_CONTEXT_NOTES, mShowingContextNotes);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // With the notes item hidden, every item is handled as the drawer toggle. The icon is the
        // reverse of the one onPrepareOptionsMenu picks for the same drawer state.
        item.setIcon(isDrawerOpen() ? R.drawable.drawer_toggle : R.drawable.drawer_toggle_selected);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Clears the flag and removes any leftover notes fragment by its tag. The menu is then
        // rebuilt so the toggle icon matches the drawer.
        mShowingContextNotes = false;
        final Fragment frag = getSupportFragmentManager().findFragmentByTag(
                TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onSeeAllNotesClicked() {
        // Passes an empty bundle because startActivity copies it into the intent extras.
        startActivity(NotebookActivity.class, new Bundle());
    }

    @Override
    public void startFragment(final DialogFragment dialog, final Bundle previousFragmentBundle) {
        // The drawer closes before the dialog is shown. The dialog is tagged with the
        // AnalyticsOptInDialogFragment name whatever its class.
        closeDrawer();
        dialog.show(getFragmentManager(), AnalyticsOptInDialogFragment.class.getCanonicalName());
    }
}
