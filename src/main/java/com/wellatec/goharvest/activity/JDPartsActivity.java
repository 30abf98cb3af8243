/*
 * Parts-catalog screen that sets up the same right-hand drawer, navigation highlight and
 * context-notes state as the dealer locator. It then opens the catalog URL in an external browser
 * and finishes at once, still inside onCreate. The highlighted navigation index is INDEX_JD_PARTS
 * + 1 when MainNavigationItemLoader.listsManualsAndTraining returns true, and INDEX_JD_PARTS
 * otherwise. The menu, dialog and navigation callbacks act only while the activity is alive, which
 * is never past the redirect in onCreate. loadURLInWebview offers an in-app WebView path for the
 * same URL.
 */
package com.wellatec.goharvest.activity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.ContextNotesDialogFragment;
import com.wellatec.goharvest.fragment.MainNavigationListFragment;
import com.wellatec.goharvest.loader.MainNavigationItemLoader;
import com.wellatec.goharvest.model.ContextNoteLocationModel;

public class JDPartsActivity extends DrawerActivity implements MainNavigationObject.NavigationHandler,
    ContextNotesDialogFragment.OnMenuIconClickedListener, DialogInterface.OnDismissListener,
    ContextNotesDialogFragment.OnSeeAllNotesClickedListener {

  private WebView mContent;

  /**
   * Set when the context-notes dialog is shown, cleared in onDismiss, and saved in
   * onSaveInstanceState.
   */
  private boolean mShowingContextNotes;

  private static final String KEY_SHOWING_CONTEXT_NOTES = "showingContextNotes";

  /**
   * Shared by show() and findFragmentByTag so the dismissed dialog can be located and removed.
   */
  private static final String TAG_DIALOG_FRAGMENT_CONTEXT_NOTES = "dialog_fragment_context_notes";

  /**
   * The single catalog address used by both the browser redirect and the WebView loader.
   */
  private static final String JD_PARTS_WEBSITE_URL = "https://partscatalog.wellatec.com/jdrc/";

  private MenuItem mDrawerIcon;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set the content view and drawer
    setDrawerContentView(R.layout.activity_jd_parts, R.id.main_drawer_layout, Gravity.RIGHT, R.id.drawer_toggle);

    ((MainNavigationListFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment))
        .setSelectedItem(MainNavigationItemLoader.listsManualsAndTraining(this) ? MainNavigationItemLoader.INDEX_JD_PARTS + 1 : MainNavigationItemLoader.INDEX_JD_PARTS);

    // Restore the saved state
    Bundle state = savedInstanceState;
    // Falls back to the intent extras when there is no saved state, so callers can pass the notes
    // flag.
    if (state == null) {
      state = getIntent().getExtras();
    }

    if (state != null) {
      mShowingContextNotes = state.getBoolean(KEY_SHOWING_CONTEXT_NOTES, false);
    }

    // Hands the URL to the browser and finishes, so this activity ends during its own onCreate.
    openBrowserWithURL(JD_PARTS_WEBSITE_URL);
  }

  /**
   * Loads the catalog in the layout's WebView with JavaScript on; the WebViewClient keeps link
   * clicks inside the view.
   */
  private void loadURLInWebview() {
    mContent = findView(R.id.jd_parts_web_view);
    WebSettings webSrttings = mContent.getSettings();
    webSrttings.setJavaScriptEnabled(true);
    mContent.setWebViewClient(new WebViewClient());
    mContent.loadUrl(JD_PARTS_WEBSITE_URL);
  }
  private void openBrowserWithURL(String url) {

    // ACTION_VIEW on an https URI lets the system choose a browser to open it.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(intent);
    this.finish();
  }

  @Override
  public void selectPagerFragment(int position) {
    // CLEAR_TOP reuses the MainActivity already in the stack; pagerIndex selects its page.
    startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .putExtra("pagerIndex", position));
  }

  @Override
  public void startActivity(Class<? extends BaseFragmentActivity> activity, Bundle extras) {
    // Finishes first so that this screen is dropped from the back stack.
    finish();
    startActivity(new Intent(this, activity).putExtras(extras));
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.activity_main_menu, menu);
    mDrawerIcon = menu.findItem(R.id.drawer_toggle);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The icon mirrors the drawer: selected while it is open, plain while it is closed.
    menu.findItem(R.id.drawer_toggle).setIcon(isDrawerOpen() ? R.drawable.drawer_toggle_selected : R.drawable.drawer_toggle);

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onMenuIconClicked() {
    // Replays a toggle press through onOptionsItemSelected so that DrawerActivity opens or closes
    // the drawer.
    onOptionsItemSelected(mDrawerIcon);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(KEY_SHOWING_CONTEXT_NOTES, mShowingContextNotes);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.context_notes) {
      // Opens the notes dialog for the parts-catalog context key with 0 as the second argument and
      // marks it as showing.
      ContextNotesDialogFragment.newInstance(ContextNoteLocationModel.JD_PARTS_ACTIVITY_CONTEXT_KEY, 0)
          .show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
      mShowingContextNotes = true;
      return true;
    }
    // Shows the icon for the state after the toggle the superclass is about to perform.
    item.setIcon(isDrawerOpen() ? R.drawable.drawer_toggle : R.drawable.drawer_toggle_selected);
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    mShowingContextNotes = false;
    // Removes the dismissed dialog's fragment, then invalidates the menu so its icons are redrawn.
    Fragment notesFragment = getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
    if (notesFragment != null) {
      getSupportFragmentManager().beginTransaction().remove(notesFragment).commit();
    }
    supportInvalidateOptionsMenu();
  }

  @Override
  public void onSeeAllNotesClicked() {
    Bundle bundle = new Bundle();
    // Passes an empty bundle to NotebookActivity; the override above finishes this screen first.
    startActivity(NotebookActivity.class, bundle);
  }

  @Override
  public void startFragment(DialogFragment fragment, Bundle extras) {
    closeDrawer();
    // The dialog goes to the platform fragment manager under AnalyticsOptInDialogFragment's name,
    // whichever fragment is passed in.
    fragment.show(getFragmentManager(), AnalyticsOptInDialogFragment.class.getCanonicalName());
  }

}
