/*
 * A parcelable recipe that rebuilds a support fragment under a tag.
 */
package com.wellatec.goharvest.fragment;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

public interface FragmentRebuilder extends Parcelable {

    String getTag();

    Fragment rebuild();
}
