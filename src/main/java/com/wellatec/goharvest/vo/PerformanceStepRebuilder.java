/*
 * Parcelable capture of a step row's state; rebuild reapplies it to a row view.
 */
package com.wellatec.goharvest.vo;

import android.os.Parcelable;
import android.view.View;

public interface PerformanceStepRebuilder extends Parcelable {
    void rebuild(View stepView);
}
