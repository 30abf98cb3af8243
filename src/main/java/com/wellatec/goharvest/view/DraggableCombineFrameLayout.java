package com.wellatec.goharvest.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.OutsideConfigurationFrame;
import com.wellatec.goharvest.vo.OutsideConfigurationHotspot;

import java.util.ArrayList;
import java.util.List;

/**
 * DraggableCombineFrameLayout to display a combine image with a HotspotContainerFrameLayout layered
 * to overlay the proper elements that have hotspots in the image.
 * <p>
 * Supports transitioning with the next/prev buttons
 */
public class DraggableCombineFrameLayout extends FrameLayout implements HotspotContainerFrameLayout.OnHotspotStateChangedListener {
	
	private ImageView mRotatingCombine;
	private HotspotContainerFrameLayout mHotspotContainer;
	private ImageButton mNext;
	private ImageButton mPrevious;
	
	/**
	 * Always in 0 to mSize - 1 once data is set, wrapping in both directions.
	 */
	private int mCurrentFrameIndex;
	private int mSize;
	private List<OutsideConfigurationFrame> mFrames;
	
	private ResourceRetriever mResourceRetriever;
	private Handler mHandler;
	
	private OnHotspotsUpdatedListener mOnHotspotsUpdatedListener;
	private OnHotspotListItemClickedListener mOnHotspotListItemClickedListener;
	private OnFrameUpdatedListener mOnFrameUpdatedListener;
	
	public DraggableCombineFrameLayout(Context context) {
		super(context);
		initialize(context);
	}

	public DraggableCombineFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public DraggableCombineFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_draggable_combine_framelayout, this, true);
		
		mRotatingCombine = (ImageView) findViewById(R.id.rotating_combine_image_view);
		mHotspotContainer = (HotspotContainerFrameLayout) findViewById(R.id.hotspot_container_frame_layout);
		mHotspotContainer.setOnHotspotStateChangedListener(this);
		
		mNext = (ImageButton) findViewById(R.id.rotating_combine_next_image_button);
		mPrevious = (ImageButton) findViewById(R.id.rotating_combine_prev_image_button);
		
		// Stays disabled until setData supplies frames, since every transition indexes into
		// mFrames.
		mNext.setEnabled(false);
		mPrevious.setEnabled(false);
		
		mResourceRetriever = new ResourceRetriever(context);
		// Bound to the looper of the thread that builds the view. Delayed frame swaps run there.
		mHandler = new Handler();
		
		mPrevious.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	transitionToPreviousFrame();
            }
        });
		
		mNext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	transitionToNextFrame();
            }
        });
	}
	
	/**
	 * The frame list is kept by reference, not copied. initialFrameIndex must be within it, so an
	 * empty list fails at get. Only the hotspots listener is told; the frame listener is not.
	 */
	public void setData(List<OutsideConfigurationFrame> frames, int initialFrameIndex) {
		mFrames = frames;
		mSize = frames.size();
		mCurrentFrameIndex = initialFrameIndex;
		
		OutsideConfigurationFrame currentFrame = mFrames.get(initialFrameIndex);
		int drawableId = mResourceRetriever.getDrawableId(currentFrame.image);
		
		mRotatingCombine.setImageResource(drawableId);
		mHotspotContainer.setHotspots(currentFrame.hotspots);
		
		if (mOnHotspotsUpdatedListener != null) {
			mOnHotspotsUpdatedListener.onHotspotsUpdated(currentFrame.hotspots);
		}
		
		mPrevious.setEnabled(true);
		mNext.setEnabled(true);
	}
	
	/**
	 * Closes the popup window if it is currently visible.
	 * @return True if the window was closed.
	 */
	public boolean closePopupWindowIfShowing() {
		return mHotspotContainer.closePopupWindowIfShowing();
	}
	
	/**
	 * With no transition frames the next frame shows at once. Otherwise the animation plays with
	 * hotspots cleared, and the resting image and hotspots follow after the animation's length.
	 */
	private void transitionToNextFrame() {
		OutsideConfigurationFrame frame = mFrames.get(mCurrentFrameIndex);
		
		AnimationDrawable animationDrawable = frame.buildNextTransition(mResourceRetriever);
		// The delay assumes each animation frame lasts about 17 ms.
		final int frameDuration = 17; //60fps = ~17ms
		
		if (animationDrawable.getNumberOfFrames() == 0) {
			// Wraps from the last frame to the first: with 8 frames, index 7 goes to 0.
			mCurrentFrameIndex = (mCurrentFrameIndex + 1) % mSize;
			frame = mFrames.get(mCurrentFrameIndex);
			
			int drawableId = mResourceRetriever.getDrawableId(frame.image);
			
			mRotatingCombine.setImageResource(drawableId);
			mHotspotContainer.setHotspots(frame.hotspots);
			setRotateButtonsEnabled(true);
			
			if (mOnHotspotsUpdatedListener != null) {
				mOnHotspotsUpdatedListener.onHotspotsUpdated(frame.hotspots);
			}
			
			if (mOnFrameUpdatedListener != null) {
				mOnFrameUpdatedListener.onFrameUpdated(mCurrentFrameIndex);
			}
		} else {
			// Both buttons wait for the delayed task below, so transitions do not overlap.
			mPrevious.setEnabled(false);
			mNext.setEnabled(false);
			mRotatingCombine.setImageDrawable(animationDrawable);
			mHotspotContainer.setHotspots(null);
			animationDrawable.start();
			// The index moves before the animation ends, so the frame listener gets the new index
			// right away. The delayed task reads the field when it runs, not the value at this
			// point.
			mCurrentFrameIndex = (mCurrentFrameIndex + 1) % mSize;
			// Delay equals frame count times 17 ms, for example 30 frames gives 510 ms.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					OutsideConfigurationFrame frame = mFrames.get(mCurrentFrameIndex);
					int drawableId = mResourceRetriever.getDrawableId(frame.image);
					
					mRotatingCombine.setImageResource(drawableId);
					mHotspotContainer.setHotspots(frame.hotspots);
					setRotateButtonsEnabled(true);
					
					if (mOnHotspotsUpdatedListener != null) {
						mOnHotspotsUpdatedListener.onHotspotsUpdated(frame.hotspots);
					}
				}
			}, animationDrawable.getNumberOfFrames() * frameDuration);
			
			if (mOnHotspotsUpdatedListener != null) {
				// Listeners get an empty list, not null, while the animation hides the hotspots.
				mOnHotspotsUpdatedListener.onHotspotsUpdated(new ArrayList<OutsideConfigurationHotspot>());
			}
			
			if (mOnFrameUpdatedListener != null) {
				mOnFrameUpdatedListener.onFrameUpdated(mCurrentFrameIndex);
			}
		}
	}
	
	private void transitionToPreviousFrame() {
		// Same as the next-frame transition but backwards. From index 0 of 8 frames, (-1 % 8 + 8)
		// % 8 gives 7.
		OutsideConfigurationFrame frame = mFrames.get(mCurrentFrameIndex);
		
		AnimationDrawable animationDrawable = frame.buildPreviousTransition(mResourceRetriever);
		final int frameDuration = 17; //60fps = ~17ms
		
		if (animationDrawable.getNumberOfFrames() == 0) {
			// Java's % can be negative, so wrap the index back into range
			mCurrentFrameIndex = ((mCurrentFrameIndex - 1) % mSize + mSize) % mSize;
			frame = mFrames.get(mCurrentFrameIndex);
			
			int drawableId = mResourceRetriever.getDrawableId(frame.image);
			
			mRotatingCombine.setImageResource(drawableId);
			mHotspotContainer.setHotspots(frame.hotspots);
			setRotateButtonsEnabled(true);
			
			if (mOnHotspotsUpdatedListener != null) {
				mOnHotspotsUpdatedListener.onHotspotsUpdated(frame.hotspots);
			}
			
			if (mOnFrameUpdatedListener != null) {
				mOnFrameUpdatedListener.onFrameUpdated(mCurrentFrameIndex);
			}
		} else {
			// Both buttons wait for the delayed task below, so transitions do not overlap.
			mPrevious.setEnabled(false);
			mNext.setEnabled(false);
			mRotatingCombine.setImageDrawable(animationDrawable);
			mHotspotContainer.setHotspots(null);
			animationDrawable.start();
			// Java's % can be negative, so wrap the index back into range
			mCurrentFrameIndex = ((mCurrentFrameIndex - 1) % mSize + mSize) % mSize;
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					OutsideConfigurationFrame frame = mFrames.get(mCurrentFrameIndex);
					int drawableId = mResourceRetriever.getDrawableId(frame.image);
					
					mRotatingCombine.setImageResource(drawableId);
					mHotspotContainer.setHotspots(frame.hotspots);
					setRotateButtonsEnabled(true);
					
					if (mOnHotspotsUpdatedListener != null) {
						mOnHotspotsUpdatedListener.onHotspotsUpdated(frame.hotspots);
					}
				}
			}, animationDrawable.getNumberOfFrames() * frameDuration);
			
			if (mOnHotspotsUpdatedListener != null) {
				mOnHotspotsUpdatedListener.onHotspotsUpdated(new ArrayList<OutsideConfigurationHotspot>());
			}
			
			if (mOnFrameUpdatedListener != null) {
				mOnFrameUpdatedListener.onFrameUpdated(mCurrentFrameIndex);
			}
		}
	}

	/**
	 * Set the Rotate The Combine buttons Enabled/Disabled
	 * @param enabled
	 */
	public void setRotateButtonsEnabled(boolean enabled) {
		mPrevious.setEnabled(enabled);
		mNext.setEnabled(enabled);
		
		// Disabling also hides the buttons. Enabling does not make them visible again.
		if (!enabled) {
			mPrevious.setVisibility(View.INVISIBLE);
			mNext.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Programmatically show the current hotspot associated with this combine if any. 
	 */
	public void setSelectHotSpot(int hotspotId) {
		// Hands the id straight to the hotspot container, which decides what to show.
		mHotspotContainer.showHotspot(hotspotId);
	}
	
	// ----------------------------------------------------------------------
    // Hotspots Updated Listener stuff
	
	public void setOnHotspotsUpdatedListener(OnHotspotsUpdatedListener listener) {
		mOnHotspotsUpdatedListener = listener;
	}
	
	public interface OnHotspotsUpdatedListener {
		/**
		 * This is called when the Hotspots are updated on the Draggable Combine.
		 * This happens when the data is set or the next/previous buttons are pushed.
		 * @param list Array List of updated hotspots.
		 */
		void onHotspotsUpdated(List<OutsideConfigurationHotspot> list);
		
		/**
		 * This is called when a hotspot is selected on the Draggable Combine.
		 * @param dataIndex The index of the data associated with the Hotspot that was selected.
		 */
		void onHotspotSelected(int dataIndex);
		
		void onHotspotPopupDismissed();
	}
	
	//Hotspot Container Frame Layout Listener
	
	public void setOnHotspotElementClickedListener(HotspotContainerFrameLayout.OnHotspotElementClickedListener listener) {
		mHotspotContainer.setOnHotspotElementClickedListener(listener);
	}
	
	//-----------------------------------------------------------------------
	// OnFrameUpdatedListener
	
	public interface OnFrameUpdatedListener {
        void onFrameUpdated(int index);
    }
		
	public void setOnFrameUpdatedListener(OnFrameUpdatedListener listener) {
		mOnFrameUpdatedListener = listener;
	}

    // ------------------------------------------------------------------------
	// Hotspot List Item Clicked Listener stuff
	
	public void setOnHotspotListItemClickedListener(OnHotspotListItemClickedListener listener) {
		mOnHotspotListItemClickedListener = listener;
	}

	/**
	 * The arguments are forwarded in swapped order, data first and then position, to match the
	 * listener interface.
	 */
	public void onHotspotListItemClicked(int position,
			OutsideConfigurationHotspot data) {
		if (mOnHotspotListItemClickedListener != null) {
			mOnHotspotListItemClickedListener.onHotspotListItemClicked(data, position);
		}
	}
	
	public interface OnHotspotListItemClickedListener {
		/**
		 * Notifies other objects of which item is selected and at what position.
		 * @param data The data at the position.
		 * @param position The position of the item.
		 */
		void onHotspotListItemClicked(OutsideConfigurationHotspot data, int position);
	}

	@Override
	public void onHotspotSelected(int dataIndex) {
		if (mOnHotspotsUpdatedListener != null) {
			mOnHotspotsUpdatedListener.onHotspotSelected(dataIndex);
		}
	}

	@Override
	public void onHotspotDismissed() {
		if (mOnHotspotsUpdatedListener != null) {
			mOnHotspotsUpdatedListener.onHotspotPopupDismissed();
		}
	}
}
