/*
 * First-run screen that picks the current series, model and crop ids from the saved instance state
 * or, failing that, from the default shared preferences. It then starts a loader for the available
 * series. When the list arrives, it shows a dialog asking the user to specify the implement. The
 * dialog reports the choice through saveSelectionFromQuestions. That call persists the ids with a
 * timestamp, launches MainActivity as a fresh task and finishes this screen.
 */
package com.wellatec.goharvest.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.fragment.SpecifyImplementDialogFragment;
import com.wellatec.goharvest.loader.AvailableSeriesLoader;
import com.wellatec.goharvest.vo.Crop;
import com.wellatec.goharvest.vo.Model;
import com.wellatec.goharvest.vo.Series;
import com.wellatec.goharvest.vo.SeriesList;

import java.util.Date;

/**
 * First time machine configuration
 */
public class FirstTimeMachineConfigurationActivity extends BaseFragmentActivity implements
    LoaderManager.LoaderCallbacks<SeriesList>, SpecifyImplementDialogFragment.QuestionAnswerDelegate {

  private int mCurrentSeriesId;

  private int mCurrentModelId;

  private int mCurrentCropId;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_first_time_machine_configuration);

    // Instance state takes priority; the stored preferences are consulted only on a fresh start.
    if (savedInstanceState != null) {
      mCurrentSeriesId = savedInstanceState.getInt("SERIES_ID");
      mCurrentModelId = savedInstanceState.getInt("MODEL_ID");
      mCurrentCropId = savedInstanceState.getInt("CROP_ID");

    } else {
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

      // These defaults apply when no selection has been stored yet.
      mCurrentSeriesId = sharedPreferences.getInt("SERIES_ID", 2);
      mCurrentModelId = sharedPreferences.getInt("MODEL_ID", 3);
      mCurrentCropId = sharedPreferences.getInt("CROP_ID", 6);
    }

    // Loader id 0; onCreateLoader supplies the loader and onLoadFinished receives the series list.
    getSupportLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

  }

  @Override
  public void onLoaderReset(Loader<SeriesList> seriesLoader) {

  }

  @Override
  public Loader<SeriesList> onCreateLoader(int id, Bundle args) {
    return new AvailableSeriesLoader(this);
  }

  @Override
  public void onLoadFinished(Loader<SeriesList> loader, SeriesList seriesList) {
    // Shows the implement dialog, built from the loaded list, through the platform fragment
    // manager under the tag "implementdialog".
    FragmentTransaction ft = getFragmentManager().beginTransaction();

    SpecifyImplementDialogFragment newFragment = SpecifyImplementDialogFragment.newInstance(seriesList);
    newFragment.show(ft, "implementdialog");
  }

  private void saveSelections(Series series, Model model, Crop crop) {
    // All three ids and LAST_UPDATED, in epoch milliseconds, are written in one synchronous commit
    // before the next screen starts.
    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SERIES_ID", series.id)
        .putInt("MODEL_ID", model.id).putInt("CROP_ID", crop.id).putLong("LAST_UPDATED", new Date().getTime())
        .commit();
    Intent mIntent = new Intent(this, MainActivity.class);
    // Forwards the drawer flag; DrawerActivity's listener stores false when a drawer opens, and
    // the default here is false if nothing is stored.
    mIntent.putExtra(MainActivity.SHOW_DRAWER_FIRST_TIME, PreferenceManager.getDefaultSharedPreferences(this)
        .getBoolean(DrawerActivity.DRAWER_SHOULD_BE_OPENED, false));
    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from MainActivity does not
    // return to this screen.
    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(mIntent);
    finish();
  }

  @Override
  public void saveSelectionFromQuestions(Series series, Model model, Crop crop) {
    
    saveSelections(series, model, crop);
  }

  /**
   * Both remaining delegate callbacks do nothing in this activity.
   */
  @Override
  public void handleNotNow() {
  }

  @Override
  public void saveNotFirstUse() {
  }
}
