/*
 * Shows one model name per ViewPager page, resolving the name as a string resource through
 * ResourceRetriever and fading each page in when it is added. The inflated view is its own page
 * key, so destroyItem removes that view and isViewFromObject compares by identity. getModel lets
 * callers map a page position back to the model it shows.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.Model;

import java.util.List;

public class ModelPagerAdapter extends PagerAdapter {
    private List<Model> mModelList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ResourceRetriever mResourceRetriever;

    public ModelPagerAdapter(Context context, List<Model> modelList) {
        mContext = context;
        mModelList = modelList;
        mInflater = LayoutInflater.from(context);
        mResourceRetriever = new ResourceRetriever(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflatedView = mInflater.inflate(R.layout.view_model_pager_item, container, false);
        Model thisModel = mModelList.get(position);
        TextView textView = (TextView) inflatedView.findViewById(R.id.model_item_text_view);
        // The model's name field holds a resource name, converted here to a string resource id.
        textView.setText(mResourceRetriever.getStringId(thisModel.name));
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        container.addView(inflatedView);
        // The animation starts after the view is attached, and it runs every time the pager
        // creates this page.
        inflatedView.startAnimation(animation);
        return inflatedView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mModelList.size();
    }

    /**
     * Returns the same element the page at this position was built from; an out-of-range position
     * throws from List.get.
     */
    public Model getModel(int position){
        return mModelList.get(position);
    }
}
