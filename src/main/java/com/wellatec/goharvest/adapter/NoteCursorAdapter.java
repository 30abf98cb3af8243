/*
 * Binds note rows from a database cursor, showing each note's title and last-updated time and
 * highlighting the notes that are selected. Selection is a set of note ids shared with the caller.
 * toggleNoteSelected and clearSelections change the set and redraw, and bindView checks each row's
 * _id against it.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.wellatec.goharvest.R;

import java.text.SimpleDateFormat;
import java.util.Set;

public class NoteCursorAdapter extends CursorAdapter{

    /**
     * Stored as passed in, so the caller's set and this adapter see the same selections.
     */
    private Set<Long> mSelectedNoteIds;
    private SimpleDateFormat mDateFormat;

    public NoteCursorAdapter(Context context, Cursor cursor, Set<Long> selectedIds) {
        // Passing false turns off automatic requery, so the cursor is used as given.
        super(context, cursor, false);
        mSelectedNoteIds = selectedIds;
        // Uses the default locale; a note updated at 14:05 shows "2:05PM" after its date.
        mDateFormat = new SimpleDateFormat("M/d/yyyy h:mma");
    }

    public void toggleNoteSelected(long noteId){
        if (mSelectedNoteIds.contains(noteId))
            mSelectedNoteIds.remove(noteId);
        else
            mSelectedNoteIds.add(noteId);
        notifyDataSetChanged();
    }

    public Set<Long> getSelectedNoteIds(){
        return mSelectedNoteIds;
    }

    public int getNumberOfSelected(){
        return mSelectedNoteIds.size();
    }

    public void clearSelections(){
        mSelectedNoteIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated without a parent; the list attaches the row itself.
        return View.inflate(context, R.layout.view_notebook_row, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LinearLayout note = (LinearLayout) ViewHolder.get(view, R.id.background_linear_layout);
        TextView noteTitle = (TextView) ViewHolder.get(view, R.id.title_text_view);
        TextView noteDate = (TextView) ViewHolder.get(view, R.id.last_updated_text_view);
        // The background is set in both cases because a row view is reused for other notes.
        note.setBackgroundResource(isNoteSelected(cursor) ? R.drawable.selectable_background_combinewalkaround_cabselected : R.drawable.selectable_background_combinewalkaround);
        noteTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
        noteDate.setText(getFormattedDate(cursor));
    }

    private String getFormattedDate(Cursor cursor){
        long timeInMillis = cursor.getLong(cursor.getColumnIndex("lastUpdated"));
        // The column is read as epoch milliseconds, and format accepts the long as a Number.
        return mDateFormat.format(timeInMillis);
    }

    private boolean isNoteSelected(Cursor cursor){
        return mSelectedNoteIds.contains(cursor.getLong(cursor.getColumnIndex("_id")));
    }
}
