/*
 * Base activity that hides the action bar's home icon on creation and offers findView, a lookup
 * that casts to the type the caller expects.
 */
package com.wellatec.goharvest.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adapter class used to change styling of the ActionBar
 *
 */

public class BaseActivity extends AppCompatActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayShowHomeEnabled(false);

  }

  /**
   * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException where
   * the result is assigned.
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T findView(final int id) {
    return (T) findViewById(id);
  }
}
