/*
 * Base activity that sets the action bar's elevation to zero when created and offers findView, a
 * typed version of findViewById.
 */
package com.wellatec.goharvest.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Class used to apply general styling to views
 */
public class BaseFragmentActivity extends AppCompatActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getSupportActionBar().setElevation(0);
  }

  /**
   * Unchecked cast: the caller's declared type decides T, and a mismatch throws when the result is
   * assigned.
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T findView(final int id) {
    return (T) findViewById(id);
  }
}
