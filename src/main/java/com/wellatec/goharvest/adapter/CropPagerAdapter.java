/*
 * Shows one crop per ViewPager page, each with an image loaded through Picasso and a name, both
 * resolved from resource names by ResourceRetriever. Each new page fades in as it is added. The
 * inflated view is the page key, so destroyItem removes it and isViewFromObject compares by
 * identity. getCrop lets callers map the current page back to its crop.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.Crop;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CropPagerAdapter extends PagerAdapter {

    private List<Crop> mCropList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ResourceRetriever mResourceRetriever;

    public CropPagerAdapter(Context context, List<Crop> cropList){
        mInflater = LayoutInflater.from(context);
        mResourceRetriever = new ResourceRetriever(context);
        mContext = context;
        mCropList = cropList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        View inflatedView = mInflater.inflate(R.layout.view_crop_pager_item, container, false);
        Crop thisCrop = mCropList.get(position);
        ImageView imageView = (ImageView)inflatedView.findViewById(R.id.crop_item_image_view);

        // Picasso loads the drawable by its resource id into the page's image view.
        Picasso.with(mContext)
                .load(mResourceRetriever.getDrawableId(thisCrop.drawableResource))
                .into(imageView);
        TextView textView = (TextView)inflatedView.findViewById(R.id.crop_item_text_view);
        textView.setText(mResourceRetriever.getStringId(thisCrop.name));
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        // The view is attached before the fade-in starts, and this runs every time the pager
        // creates the page, including when it rebuilds a page that scrolled out of range.
        container.addView(inflatedView);
        inflatedView.startAnimation(animation);
        return inflatedView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        return view == object;
    }

    @Override
    public int getCount(){
        return mCropList.size();
    }

    /**
     * Returns the same list element the page at this position was built from; a position outside
     * the list throws from List.get.
     */
    public Crop getCrop(int position){
        return mCropList.get(position);
    }

}
