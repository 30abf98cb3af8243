/*
 * Do-nothing rebuilder that steps return when their row has nothing to restore. It writes nothing
 * to a Parcel, and its creator builds a new empty instance, so it round-trips through a Parcel
 * with no data.
 */
package com.wellatec.goharvest.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class NullRebuilder implements PerformanceStepRebuilder {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Leaves the view exactly as populateView left it.
     */
    @Override
    public void rebuild(View stepView) {
    }

    public static final Parcelable.Creator<NullRebuilder> CREATOR
            = new Parcelable.Creator<NullRebuilder>() {
        public NullRebuilder createFromParcel(Parcel in) {
            return new NullRebuilder();
        }

        public NullRebuilder[] newArray(int size) {
            return new NullRebuilder[size];
        }
    };
}
