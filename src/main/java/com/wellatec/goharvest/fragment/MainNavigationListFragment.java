/*
 * A list of navigation items loaded by a loader scoped to the activity, with one position
 * highlighted. The selected position survives recreation through saved state, with −1 meaning
 * none. Tapping an item runs that item's navigation strategy against the host activity, which must
 * implement MainNavigationObject.NavigationHandler.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.MainNavigationAdapter;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.loader.LoaderIds;
import com.wellatec.goharvest.loader.MainNavigationItemLoader;

import java.util.List;

public class MainNavigationListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<MainNavigationObject>> {

    private static final String KEY_SELECTED_POSITION = "selectedPosition";

    private int mSelectedPosition;
    private MainNavigationAdapter mNavigationAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPosition = (savedInstanceState != null) ? savedInstanceState.getInt(KEY_SELECTED_POSITION, -1) : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_navigation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered on the activity's loader manager, so the loader is kept with the activity
        // rather than with this fragment.
        getActivity().getSupportLoaderManager().initLoader(LoaderIds.MAIN_NAVIGATION_ITEMS, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SELECTED_POSITION, mSelectedPosition);
    }

    /**
     * The adapter is the one built in onLoadFinished; a host that is not a NavigationHandler
     * throws ClassCastException here.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((MainNavigationAdapter) getListAdapter()).getItem(position).executeNavigationStrategy(((MainNavigationObject.NavigationHandler) getActivity()));
    }

    @Override
    public Loader<List<MainNavigationObject>> onCreateLoader(int id, Bundle args) {
        return new MainNavigationItemLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<MainNavigationObject>> loader, List<MainNavigationObject> data) {
        // A new adapter is built on each delivery and the stored selection is applied again.
        mNavigationAdapter = new MainNavigationAdapter(getActivity(), data);
        mNavigationAdapter.setSelected(mSelectedPosition);
        setListAdapter(mNavigationAdapter);
    }

    @Override
    public void onLoaderReset(Loader<List<MainNavigationObject>> loader) {
        setListAdapter(null);
    }

    /**
     * Stored even before the adapter exists, so the next onLoadFinished applies it.
     */
    public void setSelectedItem(final int position) {
        mSelectedPosition = position;
        if (mNavigationAdapter != null) {
            mNavigationAdapter.setSelected(position);
        }
    }
}
