/*
 * A notes toolbar that binds to a ViewPager and mirrors its position. The previous and next
 * buttons move the pager, and a label shows either the one-based position out of the page count or
 * a no-notes text. setViewPager registers this view as the pager's page change listener. It then
 * calls notifyDataSetChanged, which clamps the stored index and calls setCurrentItem, and that
 * updates the pager and switches the toolbar between its notes and empty states. Pager events go
 * on to one optional listener, and the new, picture, share and delete buttons only report to an
 * OnNoteActionItemClickedListener. A pager must be bound before setCurrentItem,
 * notifyDataSetChanged or the next button are used.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.R;
import com.viewpagerindicator.PageIndicator;

/**
 * A Page indicator for the contextual notes. Is a little different from other page indicators as this one requires more sophisticated UI interaction with the user.
 */
public class ContextNotesPageIndicator extends RelativeLayout implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	/**
	 * Zero-based page index; it is shown as index + 1 in the label, and the button guards and
	 * notifyDataSetChanged keep it in range.
	 */
	private int mSelectedIndex;
	
	private ImageButton mPreviousNote;
	private ImageButton mNextNote;
	
	private ImageButton mNewPicture;
	private ImageButton mShareNote;
	private ImageButton mNewNote;
	private ImageButton mDeleteNote;
	
	private OnNoteActionItemClickedListener mOnNoteActionItemClickedListener;
	
	public ContextNotesPageIndicator(Context context) {
		super(context);
		initialize(context);
	}

	public ContextNotesPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ContextNotesPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context) {
		// Inflating with attachToRoot true puts the layout's buttons under this view, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.view_context_notes_page_indicator, this, true);
		mPreviousNote = (ImageButton) findViewById(R.id.previous_note_image_button);
		mNextNote = (ImageButton) findViewById(R.id.next_note_image_button);
		mNewPicture = (ImageButton) findViewById(R.id.new_picture_image_button);
		mShareNote = (ImageButton) findViewById(R.id.share_image_button);
		mNewNote = (ImageButton) findViewById(R.id.new_note_image_button);
		mDeleteNote = (ImageButton) findViewById(R.id.delete_note_image_button);
		
		mPreviousNote.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// At index 0 the click does nothing, so there is no step before the first note.
				if (mSelectedIndex > 0) {
					setCurrentItem(mSelectedIndex - 1);
				}
			}
		});
		
		mNextNote.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Moves forward only while a later page exists. With 5 pages and index 3, 5 - 3 =
				// 2 > 1, so it goes to 4. At index 4 the difference is 1 and nothing happens. The
				// adapter is read through mViewPager, so a pager must already be bound.
				if((mViewPager.getAdapter().getCount() - mSelectedIndex) > 1) {
					setCurrentItem(mSelectedIndex + 1);
				}
			}
		});
		
		mNewNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The action buttons only forward the click; with no listener set, the click is
				// ignored.
				if (mOnNoteActionItemClickedListener != null) {
					mOnNoteActionItemClickedListener.onNewNoteRequested();
				}
			}
		});
		
		mNewPicture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnNoteActionItemClickedListener != null) {
					mOnNoteActionItemClickedListener.onAddImageRequested();
				}
			}
		});
		
		mShareNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnNoteActionItemClickedListener != null) {
					mOnNoteActionItemClickedListener.onShareNoteRequested();
				}
			}
		});
		
		mDeleteNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnNoteActionItemClickedListener != null) {
					mOnNoteActionItemClickedListener.onDeleteNoteRequested();
				}
			}
		});
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		// Rebinding the same pager returns early, so its listener and the stored index stay as
		// they are.
		if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            // Clear our registrations with the old view pager
            mViewPager.setOnPageChangeListener(null);
        }

        // The adapter is needed at once, because notifyDataSetChanged and the next button both
        // read its count.
        final PagerAdapter adapter = viewPager.getAdapter();

        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = viewPager;
        // ViewPager keeps a single listener set this way, so this view replaces any earlier one
        // and passes events on through mOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);

        // Brings the label and buttons in line with the new adapter's count straight away.
        notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
        // Applied after binding, so initialPosition overrides the index that notifyDataSetChanged
        // just clamped.
        setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
		
		// onPageSelected also routes through here, so a swipe and a button click refresh the label
		// and buttons the same way.
		mSelectedIndex = item;
		mViewPager.setCurrentItem(item);
		
		// The toolbar state is recomputed on every call from the adapter's current count.
		if (mViewPager.getAdapter().getCount() > 0) {
			showNotesView(mViewPager.getAdapter().getCount());
		} else {
			showEmptyView();
		}
	}
	
	private void showNotesView(int total) {
		// Index 2 of 5 pages is formatted with the values 3 and 5.
		getSelectedNoteTextview().setText(getContext().getString(R.string.context_note_pager_count, mSelectedIndex + 1, total));
		// Both arrows are enabled at every position; the click handlers do the bounds checks.
		mPreviousNote.setEnabled(true);
		mNextNote.setEnabled(true);
		mNewPicture.setVisibility(View.VISIBLE);
		mShareNote.setVisibility(View.VISIBLE);
		mDeleteNote.setVisibility(View.VISIBLE);
	}
	
	private void showEmptyView() {
		getSelectedNoteTextview().setText(R.string.no_notes);
		// The empty state disables both arrows and hides the picture, share and delete buttons,
		// but leaves the new-note button untouched.
		mPreviousNote.setEnabled(false);
		mNextNote.setEnabled(false);
		mNewPicture.setVisibility(View.INVISIBLE);
		mShareNote.setVisibility(View.INVISIBLE);
		mDeleteNote.setVisibility(View.INVISIBLE);
	}
	
	private TextView getSelectedNoteTextview() {
		// The label is looked up on each call instead of being kept in a field.
		return (TextView) findViewById(R.id.context_note_selected_text_view);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Only stores the listener that receives forwarded pager events; it does not register
		// anything on the pager.
		mOnPageChangeListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
        final int count = mViewPager.getAdapter().getCount();
		
        // Clamps after pages are removed: at index 4 with 5 pages, a drop to 3 pages sets the
        // index to 2. With a count of 0 the index is kept, and setCurrentItem shows the empty
        // state.
        if (count > 0 && mSelectedIndex >= count) {
            mSelectedIndex = count - 1;
        }
        setCurrentItem(mSelectedIndex);
        
		// Asks for a new layout pass once the label text and button states have been changed.
		requestLayout();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
	}

	@Override
	public void onPageSelected(int position) {
		// Updates this view's own state first, then forwards the event.
		setCurrentItem(position);
		
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
	}
	
	/**
	 * Passing null clears the listener, so later action clicks are ignored.
	 */
	public void setOnNoteActionItemClickedListener(OnNoteActionItemClickedListener listener) {
		mOnNoteActionItemClickedListener = listener;
	}
	
	/**
	 * The callbacks carry no note index, so a receiver that needs the affected note reads the
	 * pager's current item.
	 */
	public interface OnNoteActionItemClickedListener {
		/**
		 * Notifies listeners that the user has requested to create a new note.
		 */
		void onNewNoteRequested();
		
		/**
		 * Notifies listeners that the user has requested to add an image to the note 
		 */
		void onAddImageRequested();
		
		/**
		 * Notifies listeners that the user has requested to share this note
		 */
		void onShareNoteRequested();
		
		/**
		 * Notifies listeners that the user has requested to delete this note
		 */
		void onDeleteNoteRequested();
	}
}
