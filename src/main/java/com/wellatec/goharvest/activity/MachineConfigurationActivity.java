/*
 * Lets the user pick a series, a model and a crop on three pager spinners and stores the chosen
 * ids in the default shared preferences. The starting ids come from saved instance state, or else
 * from preferences with fixed fallbacks. A loader then delivers the series list, and
 * onLoadFinished builds the three adapters and moves each pager to its remembered id. Only after
 * that does it enable the save button and attach a listener that replaces the model and crop
 * adapters whenever another series is chosen. Saving writes the three ids and a timestamp, then
 * finishes the screen. Menu, notes dialog and navigation handling follow the legal screen's
 * pattern.
 */
package com.wellatec.goharvest.activity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.CropPagerAdapter;
import com.wellatec.goharvest.adapter.ModelPagerAdapter;
import com.wellatec.goharvest.adapter.SeriesPagerAdapter;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.ContextNotesDialogFragment;
import com.wellatec.goharvest.loader.AvailableSeriesLoader;
import com.wellatec.goharvest.model.ContextNoteLocationModel;
import com.wellatec.goharvest.view.PagerSpinnerFrameLayout;
import com.wellatec.goharvest.vo.Crop;
import com.wellatec.goharvest.vo.Model;
import com.wellatec.goharvest.vo.Series;
import com.wellatec.goharvest.vo.SeriesList;

import java.util.Date;

/**
 * User can select their desired machine settings here.
 * 
 */
public class MachineConfigurationActivity extends DrawerActivity implements LoaderManager.LoaderCallbacks<SeriesList>,
		ContextNotesDialogFragment.OnMenuIconClickedListener, MainNavigationObject.NavigationHandler,
		DialogInterface.OnDismissListener, ContextNotesDialogFragment.OnSeeAllNotesClickedListener
{
	private static final String TAG_DIALOG_FRAGMENT_CONTEXT_NOTES = "dialog_fragment_context_notes";
	private static final String KEY_SHOWING_CONTEXT_NOTES = "showingContextNotes";

	private PagerSpinnerFrameLayout mSeriesSelector;
	private PagerSpinnerFrameLayout mModelSelector;
	private PagerSpinnerFrameLayout mCropSelector;
	private Button mSave;
	private MenuItem mDrawerIcon;
	/**
	 * These are ids, not pager positions; they seed the selection in onLoadFinished and are saved
	 * by onSaveInstanceState while the adapters are not yet set.
	 */
	private int mCurrentSeriesId;
	private int mCurrentModelId;
	private int mCurrentCropId;
	private boolean mShowingContextNotes;

	/**
	 * Called when the activity is starting.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setDrawerContentView(R.layout.activity_machine_configuration, R.id.main_drawer_layout, Gravity.RIGHT, R.id.drawer_toggle);
		mSeriesSelector = findView(R.id.series_pager_spinner);
		mModelSelector = findView(R.id.model_pager_spinner);
		mCropSelector = findView(R.id.crop_pager_spinner);
		mSave = findView(R.id.save_button);

		if (savedInstanceState != null)
		{
			this.mCurrentSeriesId = savedInstanceState.getInt("SERIES_ID");
			this.mCurrentModelId = savedInstanceState.getInt("MODEL_ID");
			this.mCurrentCropId = savedInstanceState.getInt("CROP_ID");
			this.mShowingContextNotes = savedInstanceState.getBoolean(KEY_SHOWING_CONTEXT_NOTES, false);
		}
		else
		{
			final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// These fallback ids apply only when nothing has been saved to preferences yet.
			this.mCurrentSeriesId = sharedPrefs.getInt("SERIES_ID", 2);
			this.mCurrentModelId = sharedPrefs.getInt("MODEL_ID", 3);
			this.mCurrentCropId = sharedPrefs.getInt("CROP_ID", 6);
		}

		// Stays disabled until onLoadFinished, because saveSelections reads all three adapters and
		// they are not set before then.
		mSave.setEnabled(false);
		mSave.setText(this.getString(R.string.update_data).toUpperCase());
		mSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				saveSelections();
				// saveSelections commits synchronously, so the values are stored before the screen
				// closes.
				finish();
			}
		});

		// Load the current series and initialize the adapters for series model
		// and crop
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main_menu, menu);
		mDrawerIcon = menu.findItem(R.id.drawer_toggle);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.context_notes)
		{
			// The notes dialog is tied to this screen's context key and uses the same tag that
			// onDismiss looks up.
			ContextNotesDialogFragment.newInstance(ContextNoteLocationModel.MACHINE_CONFIGURATION_CONTEXT_KEY, 0)
					.show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT_CONTEXT_NOTES);
			mShowingContextNotes = true;
			return true;
		}
		MenuItem drawerIcon = item;
		// Sets the icon opposite to the current drawer state before the base class handles the
		// item; onPrepareOptionsMenu later sets the icon that matches it.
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
		// Forwards to the normal menu handling with the stored toggle item, which is null until
		// onCreateOptionsMenu has run.
		onOptionsItemSelected(mDrawerIcon);
	}

	/**
	 * Called when saving the state of the app.
	 * 
	 * @param outState
	 *            Bundle to hold all properties of the saved state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Series series;
		Model model;
		Crop crop;

		/**
		 * Get Series
		 */
		if (mSeriesSelector.getAdapter() != null)
		{
			// When an adapter exists, the live pager position is turned back into an id, so a
			// choice made but not saved survives recreation; before the loader finishes, the ids
			// read in onCreate are written instead.
			series = ((SeriesPagerAdapter) mSeriesSelector.getAdapter()).getSeries(mSeriesSelector.getCurrentItem());
			outState.putInt("SERIES_ID", series.id);
		}
		else
		{
			outState.putInt("SERIES_ID", mCurrentSeriesId);
		}

		/**
		 * Get Model
		 */
		if (mModelSelector.getAdapter() != null)
		{
			model = ((ModelPagerAdapter) mModelSelector.getAdapter()).getModel(mModelSelector.getCurrentItem());
			outState.putInt("MODEL_ID", model.id);
		}
		else
		{
			outState.putInt("MODEL_ID", mCurrentModelId);
		}

		/**
		 * Get Crop
		 */
		if (mCropSelector.getAdapter() != null)
		{
			crop = ((CropPagerAdapter) mCropSelector.getAdapter()).getCrop(mCropSelector.getCurrentItem());
			outState.putInt("CROP_ID", crop.id);
		}
		else
		{
			outState.putInt("CROP_ID", mCurrentCropId);
		}
		outState.putBoolean(KEY_SHOWING_CONTEXT_NOTES, mShowingContextNotes);
	}

	/**
	 * Save the new selections
	 */
	private void saveSelections()
	{
		SeriesPagerAdapter seriesAdapter = (SeriesPagerAdapter) mSeriesSelector.getAdapter();
		ModelPagerAdapter modelAdapter = (ModelPagerAdapter) mModelSelector.getAdapter();
		CropPagerAdapter cropAdapter = (CropPagerAdapter) mCropSelector.getAdapter();

		// Each pager's current position is mapped to its item to get the id; this needs all three
		// adapters, which onLoadFinished sets.
		Series series = seriesAdapter.getSeries(mSeriesSelector.getCurrentItem());
		Model model = modelAdapter.getModel(mModelSelector.getCurrentItem());
		Crop crop = cropAdapter.getCrop(mCropSelector.getCurrentItem());

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// LAST_UPDATED holds the save time in milliseconds since the epoch; commit writes
		// synchronously, unlike apply.
		sharedPrefs.edit().putInt("SERIES_ID", series.id).putInt("MODEL_ID", model.id)
				.putInt("CROP_ID", crop.id).putLong("LAST_UPDATED", new Date().getTime()).commit();
	}

	/**
	 * Initializes the {@link ViewPager.OnPageChangeListener} in order to load model and
	 * crop data directly from a series.
	 */
	private void initializePageChangeListener()
	{
		mSeriesSelector.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(final int position)
			{
				// A new series brings its own model and crop lists, so both adapters are rebuilt
				// and the earlier model and crop choices are dropped.
				SeriesPagerAdapter seriesAdapter = (SeriesPagerAdapter) mSeriesSelector.getAdapter();
				Series series = seriesAdapter.getSeries(position);
				mModelSelector.setAdapter(new ModelPagerAdapter(MachineConfigurationActivity.this, series.models));
				mCropSelector.setAdapter(new CropPagerAdapter(MachineConfigurationActivity.this, series.crops));
				// Select middle item, so user can scroll up and down from
				// there.
				mCropSelector.setCurrentItem(series.crops.size() / 2);
				// Integer division picks the middle: with 5 models the pager starts at index 2,
				// and with 4 models also at index 2.
				mModelSelector.setCurrentItem(series.models.size() / 2);
			}
		});
	}

	@Override
	public Loader<SeriesList> onCreateLoader(int id, Bundle args)
	{
		// The loader id and the arguments are ignored; each call builds a new series loader.
		return new AvailableSeriesLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<SeriesList> loader, SeriesList committedSeries)
	{
		// Select the existing models and crops if possible.
		int indexOfCurrentSeries = committedSeries.indexOfSeries(mCurrentSeriesId);
		// indexOfSeries turns the remembered id into a list position, and that series supplies the
		// first model and crop lists.
		Series series = committedSeries.get(indexOfCurrentSeries);

		this.mSeriesSelector.setAdapter(new SeriesPagerAdapter(this, committedSeries));
		this.mModelSelector.setAdapter(new ModelPagerAdapter(this, series.models));
		this.mCropSelector.setAdapter(new CropPagerAdapter(this, series.crops));

		this.mSeriesSelector.setCurrentItem(indexOfCurrentSeries);
		this.mModelSelector.setCurrentItem(series.models.indexOfModel(mCurrentModelId));
		// Model and crop ids are looked up in the chosen series' own lists, not across all series.
		this.mCropSelector.setCurrentItem(series.crops.indexOfCrop(mCurrentCropId));
		// The listener is attached after the positions are set, so the restored model and crop
		// choices are not replaced by the listener's middle-item defaults.
		initializePageChangeListener();
		// From here on all three adapters exist, which saveSelections needs.
		mSave.setEnabled(true);
	}

	@Override
	public void onLoaderReset(Loader<SeriesList> loader)
	{
		// Only the series adapter is cleared; the model and crop pagers keep their current
		// adapters.
		this.mSeriesSelector.setAdapter(null);
	}

	@Override
	public void selectPagerFragment(final int selectedItem)
	{
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP reuses an existing main activity and drops the activities above it; the
		// selected item is passed under the pagerIndex key.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("pagerIndex", selectedItem);
		startActivity(intent);
	}

	@Override
	public void startActivity(Class<? extends BaseFragmentActivity> activity, Bundle extras)
	{
		// Finishing before starting keeps this screen out of the back stack, so unsaved selections
		// are dropped.
		finish();
		Intent startIntent = new Intent(this, activity);
		startIntent.putExtras(extras);
		startActivity(startIntent);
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
		// Rebuilding the menu runs onPrepareOptionsMenu again, which sets the toggle icon back to
		// match the drawer state.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onSeeAllNotesClicked()
	{
		// Uses the override above, so this screen finishes without saving before the notebook
		// opens.
		startActivity(NotebookActivity.class, new Bundle());
	}

	@Override
	public void startFragment(DialogFragment fragment, Bundle extras)
	{
		closeDrawer();
		// Closes the drawer first, then shows the dialog on the platform fragment manager with the
		// opt-in fragment's canonical class name as its tag.
		fragment.show(getFragmentManager(), AnalyticsOptInDialogFragment.class.getCanonicalName());
	}

}
