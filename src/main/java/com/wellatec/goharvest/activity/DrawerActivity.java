package com.wellatec.goharvest.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * This is an Abstract Activity which does the basic part of setting up the DrawerLayout correctly. Any Activities that
 * need to attach a Drawer to themselves should extend this activity.
 * 
 * Activities that use this should call the setDrawerContentView() method, which should take a layout and apply it to the
 * actual Content of the DrawerLayout.
 */
public abstract class DrawerActivity extends BaseFragmentActivity {
  private DrawerLayout mDrawer;

  private int mDrawerGravity;

  private int mActionItemId;

  public static final String DRAWER_SHOULD_BE_OPENED = "drawerShouldBeOpened";

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Sets the content view and adds the proper code for applying a DrawerLayout to this App.
   *
   * @param contentID The resource ID of the view for the main content of this activity
   * @param drawerLayoutID The Resource ID of the DrawerLayout object
   * @param drawerGravity The gravity of the Drawer itself(i.e right or left)
   * @param actionItemID the resource ID of the menu item that should act to open or close the drawer
   */
  protected void setDrawerContentView(int contentID, int drawerLayoutID, int drawerGravity, int actionItemID) {
    // setContentView must run first so findView can locate the drawer. Every drawer method below
    // needs mDrawer, so subclasses call this in onCreate before using any of them.
    setContentView(contentID);
    mDrawer = findView(drawerLayoutID);
    // The drawer fills its parent in both directions, replacing whatever layout params the
    // inflated layout gave it.
    mDrawer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    mDrawerGravity = drawerGravity;
    mActionItemId = actionItemID;
    // This replaces any drawer listener set earlier.
    mDrawer.setDrawerListener(new PreferenceDrawerListener());
  }

  protected void openDrawerForDemonstration() {
    openDrawer();
  }

  protected void openDrawer() {
    mDrawer.openDrawer(mDrawerGravity);
  }

  protected void closeDrawer() {
    mDrawer.closeDrawer(mDrawerGravity);
  }

  protected boolean isDrawerOpen() {
    return (mDrawer.isDrawerOpen(mDrawerGravity));
  }

  /**
   * Handles when the top-right menu icon is pressed.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int itemID = item.getItemId();
    // Only the configured item toggles the drawer and consumes the event; all other items go to
    // super.
    if (itemID == mActionItemId) {
      if (isDrawerOpen()) {
        closeDrawer();
      } else {
        openDrawer();
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private class PreferenceDrawerListener extends DrawerLayout.SimpleDrawerListener {
    @Override
    public void onDrawerOpened(View drawerView) {
      super.onDrawerOpened(drawerView);

      // Once the drawer has been opened by any means, the flag is stored as false. Later reads of
      // DRAWER_SHOULD_BE_OPENED, such as the one in FirstTimeMachineConfigurationActivity, then
      // get false.
      PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this).edit().putBoolean(DRAWER_SHOULD_BE_OPENED, false)
          .commit();

      final int apiVersion = Build.VERSION.SDK_INT;

      // The menu is redrawn so the toggle icon picks up the open state.
      if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
        invalidateOptionsMenu();
      } else {
        supportInvalidateOptionsMenu();
      }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
      super.onDrawerClosed(drawerView);

      // Redrawn on close too, so the toggle icon returns to the closed state.
      invalidateOptionsMenu();
    }
  }
}
