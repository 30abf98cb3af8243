/*
 * Shows a screen whose text view holds the contents of the raw legal resource, read line by line
 * when the activity is created, inside a drawer layout whose navigation list marks this screen as
 * selected. The options menu has a drawer toggle and a context-notes entry. Choosing notes opens a
 * dialog fragment, and closing it clears the showing flag, removes the fragment and rebuilds the
 * menu. The flag is saved with instance state and read back from that state or from the launching
 * intent's extras. Navigation callbacks either return to the main activity at a pager index or
 * finish this screen and start another activity.
 */
package com.wellatec.goharvest.activity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.ContextNotesDialogFragment;
import com.wellatec.goharvest.fragment.MainNavigationListFragment;
import com.wellatec.goharvest.loader.MainNavigationItemLoader;
import com.wellatec.goharvest.model.ContextNoteLocationModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds the third-party notices of all libraries used in the application.
 */
public class LegalActivity extends DrawerActivity implements MainNavigationObject.NavigationHandler,
		ContextNotesDialogFragment.OnMenuIconClickedListener, DialogInterface.OnDismissListener,
		ContextNotesDialogFragment.OnSeeAllNotesClickedListener
{

	/**
	 * Tag under which the notes dialog is shown and later looked up again in onDismiss so it can
	 * be removed.
	 */
	private static final String TAG_DIALOG_FRAGMENT_CONTEXT_NOTES = "dialog_fragment_context_notes";
	private static final String KEY_SHOWING_CONTEXT_NOTES = "showingContextNotes";

	private TextView mThirdPartyNotices;
	private MenuItem mDrawerIcon;
	/**
	 * True from opening the notes dialog until it is dismissed, and kept across recreation through
	 * the saved bundle.
	 */
	private boolean mShowingContextNotes;

	/**
	 * Called when the activity is starting.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setDrawerContentView(R.layout.activity_legal, R.id.main_drawer_layout, Gravity.RIGHT, R.id.drawer_toggle);
		MainNavigationListFragment fragment = (MainNavigationListFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
		// When listsManualsAndTraining returns true, the legal entry is selected one position
		// further down the navigation list.
		fragment.setSelectedItem(MainNavigationItemLoader.listsManualsAndTraining(this) ? MainNavigationItemLoader.INDEX_LEGAL + 1 : MainNavigationItemLoader.INDEX_LEGAL);
		// Saved state wins; the intent's extras are read only on a first launch, so a caller can
		// start this screen with the flag already set.
		Bundle bundle = savedInstanceState;
		if (bundle == null)
		{
			Intent intent = getIntent();
			bundle = intent.getExtras();
		}
		if (bundle != null)
		{
			mShowingContextNotes = bundle.getBoolean(KEY_SHOWING_CONTEXT_NOTES, false);
		}
		mThirdPartyNotices = findView(R.id.third_party_notices_text_view);
		// If reading fails, readThirdPartyNotices returns null, and that null is passed to setText
		// as it is.
		mThirdPartyNotices.setText(this.readThirdPartyNotices());
	}

	/**
	 * Read the third party notices from a text file.
	 * 
	 * @return The third party notices
	 */
	private String readThirdPartyNotices()
	{
		Resources r = getResources();
		InputStream inputStream = r.openRawResource(R.raw.legal);
		StringBuilder s = new StringBuilder();
		String line;
		// Try-with-resources closes the reader, and the resource stream it wraps, even when
		// reading throws.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
		{
			while ((line = reader.readLine()) != null)
			{
				// readLine strips line terminators, so each line gets a single newline appended; a
				// file holding "a\r\nb" becomes "a\nb\n", with a trailing newline.
				s.append(line);
				s.append("\n");
			}
		}
		catch (IOException e)
		{
			// Any text read before the failure is discarded.
			return null;
		}
		return s.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main_menu, menu);
		// Kept so onMenuIconClicked can act on the toggle item; it stays null until the menu has
		// been created.
		mDrawerIcon = menu.findItem(R.id.drawer_toggle);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.context_notes)
		{
			ContextNotesDialogFragment.newInstance(ContextNoteLocationModel.LEGAL_ACTIVITY_CONTEXT_KEY, 0)
					.show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
			mShowingContextNotes = true;
			return true;
		}
		MenuItem drawerIcon = item;
		// Sets the icon opposite to the drawer's current state before the base class handles the
		// item, while onPrepareOptionsMenu sets the icon that matches it.
		drawerIcon.setIcon(isDrawerOpen() ? R.drawable.drawer_toggle : R.drawable.drawer_toggle_selected);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem drawerIcon = menu.findItem(R.id.drawer_toggle);
		drawerIcon.setIcon(isDrawerOpen() ? R.drawable.drawer_toggle_selected : R.drawable.drawer_toggle);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onMenuIconClicked()
	{
		// Forwards to the normal menu handling with the stored toggle item, so the dialog's icon
		// behaves like the action bar toggle.
		onOptionsItemSelected(mDrawerIcon);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_SHOWING_CONTEXT_NOTES, mShowingContextNotes);
	}

	@Override
	public void selectPagerFragment(final int selectedItem)
	{
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP reuses an existing main activity and drops the activities above it; the chosen
		// item travels under the pagerIndex key.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("pagerIndex", selectedItem);
		startActivity(intent);
	}

	@Override
	public void startActivity(Class<? extends BaseFragmentActivity> activity, Bundle extras)
	{
		// Finishing first keeps this screen out of the back stack, so pressing back in the started
		// activity does not return here.
		finish();
		Intent startIntent = new Intent(this, activity);
		startIntent.putExtras(extras);
		startActivity(startIntent);
	}

	@Override
	public void startFragment(DialogFragment fragment, Bundle extras)
	{
		closeDrawer();
		// The dialog is shown on the platform fragment manager, not the support one, with the
		// opt-in fragment's canonical class name as its tag.
		fragment.show(getFragmentManager(), AnalyticsOptInDialogFragment.class.getCanonicalName());
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		this.mShowingContextNotes = false;
		Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
		if (dialogFragment != null)
		{
			// Removes the notes dialog fragment from the support manager if it is still registered
			// under its tag.
			getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
		}
		// Invalidating the menu makes onPrepareOptionsMenu run again, which sets the toggle icon
		// back to match the drawer state.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onSeeAllNotesClicked()
	{
		// Goes through the override above, so this screen finishes before the notebook opens with
		// an empty bundle.
		startActivity(NotebookActivity.class, new Bundle());
	}

}
