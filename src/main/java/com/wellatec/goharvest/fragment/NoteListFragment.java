package com.wellatec.goharvest.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.activity.NotebookActivity;
import com.wellatec.goharvest.adapter.NoteCursorAdapter;
import com.wellatec.goharvest.database.NoteContentProvider;
import com.wellatec.goharvest.database.table.NoteTable;
import com.wellatec.goharvest.model.NoteModel;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists every note with its title and last-updated date, newest first. Tapping a note opens it,
 * long-pressing selects it for the delete action, and the new note action opens an empty note. The
 * host activity must implement OnNoteSelectedListener and OnDrawerToggleClickedListener.
 */
public class NoteListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Called with the note's id and the location it is tagged with. An id of 0 with a null parent
     * and child 0 asks for a new, untagged note.
     */
    public interface OnNoteSelectedListener {
        void onNoteSelected(long id, String noteName, int conditionType);
    }

    public interface OnDrawerToggleClickedListener {
        void onDrawerToggleClicked();
    }

    private NoteCursorAdapter mNoteAdapter;
    /**
     * Shared with the adapter, which changes it in place as notes are selected.
     */
    private Set<Long> mSelectedNoteIds;
    private NoteModel mNoteModel;

    public static NoteListFragment newInstance() {
        return new NoteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mSelectedNoteIds = new HashSet<>();
        mNoteModel = new NoteModel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.no_notes));

        // A new adapter for each new list view. The loader below hands it the current cursor.
        mNoteAdapter = new NoteCursorAdapter(getActivity(), null, mSelectedNoteIds);
        setListAdapter(mNoteAdapter);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mNoteAdapter.toggleNoteSelected(id);
                return true;
            }
        });

        // The loader lives in the activity's loader manager under the activity's id for it, and
        // initLoader hands an existing loader's cursor to this fragment again.
        getActivity().getSupportLoaderManager().initLoader(NotebookActivity.LOADER_ALL_NOTES, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A note shown in the notebook turns on Up; the list has nothing to go up to.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setHomeButtonEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // NotebookActivity has no menu of its own, so the drawer toggle comes with the list. Its id
        // is not the activity's drawer_toggle, which DrawerActivity would take before the list.
        inflater.inflate(R.menu.fragment_note_list_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.new_note:
                ((OnNoteSelectedListener) getActivity()).onNoteSelected(0, null, 0);
                return true;
            case R.id.delete_notes:
                deleteSelectedNotes();
                return true;
            case R.id.note_list_drawer_toggle:
                ((OnDrawerToggleClickedListener) getActivity()).onDrawerToggleClicked();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each delete notifies the provider's Uri, so the loader reloads the list by itself.
     */
    private void deleteSelectedNotes() {
        for (long noteId : mNoteAdapter.getSelectedNoteIds()) {
            mNoteModel.deleteNote(getActivity(), noteId);
        }
        mNoteAdapter.clearSelections();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's cursor sits on the tapped row. Notes made in the notebook have a null
        // parent, and their null child reads as 0.
        Cursor cursor = (Cursor) mNoteAdapter.getItem(position);
        ((OnNoteSelectedListener) getActivity()).onNoteSelected(id,
                cursor.getString(cursor.getColumnIndex(NoteTable.COLUMN_PARENT)),
                cursor.getInt(cursor.getColumnIndex(NoteTable.COLUMN_CHILD)));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(),
                NoteContentProvider.CONTENT_URI,
                new String[]{NoteTable.COLUMN_ID, NoteTable.COLUMN_TITLE, NoteTable.COLUMN_LAST_UPDATED,
                        NoteTable.COLUMN_PARENT, NoteTable.COLUMN_CHILD}, // Projection.
                null, // Selection.
                null, // Selection args.
                NoteTable.COLUMN_LAST_UPDATED + " DESC"); // Sort order.
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader closes the old cursor itself, so it is swapped rather than changed.
        mNoteAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mNoteAdapter.swapCursor(null);
    }
}
