/*
 * Supplies ViewPager pages, one per Series in the list handed to the constructor, which is kept by
 * reference and not copied. instantiateItem inflates a page, loads the series image through
 * Picasso, sets its name text, adds the page to the container and fades it in. The inflated View
 * itself is returned as the page key. That is why isViewFromObject compares by identity and
 * destroyItem casts the key back to a View to remove it. getCount and getSeries read the same
 * list, so positions in both always agree.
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
import com.wellatec.goharvest.vo.Series;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SeriesPagerAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private ResourceRetriever mResourceRetriever;
    private Context mContext;
    private List<Series> mSeriesList;

    public SeriesPagerAdapter(Context context, List<Series> series) {
        mInflater = LayoutInflater.from(context);
        mResourceRetriever = new ResourceRetriever(context);
        mContext = context;
        mSeriesList = series;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false so the item view itself is returned rather than the container; it
        // is attached explicitly further down.
        View inflatedView = mInflater.inflate(R.layout.view_series_pager_item, container, false);
        Series series = mSeriesList.get(position);
        // The series drawable field is turned into a drawable id by ResourceRetriever before
        // Picasso loads it into the page image.
        Picasso.with(mContext).load(mResourceRetriever.getDrawableId(series.drawableResource)).into((ImageView) inflatedView.findViewById(R.id.series_item_image_view));
        ((TextView) inflatedView.findViewById(R.id.series_item_text_view)).setText(mResourceRetriever.getStringId(series.name));

        Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

        container.addView(inflatedView);
        // The fade starts only after addView, so it runs on a view that is already attached.
        inflatedView.startAnimation(fadeIn);
        return inflatedView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is enough because instantiateItem returns the page view itself as
        // the key.
        return view == object;
    }

    @Override
    public int getCount() {
        return mSeriesList.size();
    }

    /**
     * Uses the same indexes as the pages; a position outside 0..getCount()-1 throws from List.get.
     */
    public Series getSeries(int position) {
        return mSeriesList.get(position);
    }

}
