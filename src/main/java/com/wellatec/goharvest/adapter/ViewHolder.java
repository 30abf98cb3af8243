/*
 * Caches child views per row in a SparseArray stored as the row's tag, so repeated lookups of the
 * same id skip findViewById. The tag must hold nothing else, or the cast fails.
 */
package com.wellatec.goharvest.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        // The unchecked cast takes T from the caller's variable, so a wrong type fails with
        // ClassCastException at the call site.
        return (T) childView;
    }

}
