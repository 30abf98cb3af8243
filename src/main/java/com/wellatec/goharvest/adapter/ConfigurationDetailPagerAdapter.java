/*
 * Builds one page view per configuration page for a ViewPager, each with an image and text
 * resolved from resource names by ResourceRetriever. The same optional note is shown on every
 * page. The inflated view itself is the page key, so instantiateItem adds it to the container,
 * destroyItem removes it and isViewFromObject compares by identity.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.view.DynamicHeightImageView;
import com.wellatec.goharvest.vo.OutsideConfigurationPage;

import java.util.ArrayList;

public class ConfigurationDetailPagerAdapter extends PagerAdapter {

    private ArrayList<OutsideConfigurationPage> mPages;
    /**
     * Resource name of a note shared by all pages; null leaves the note view as the layout defines
     * it.
     */
    private String mPageNote;
    private LayoutInflater mInflater;
    private ResourceRetriever mResourceRetriever;

    public ConfigurationDetailPagerAdapter(Context context, ArrayList<OutsideConfigurationPage> pages, String pageNote){
        mInflater = LayoutInflater.from(context);
        mPages = pages;
        mPageNote = pageNote;
        mResourceRetriever = new ResourceRetriever(context);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        View inflatedView = mInflater.inflate(R.layout.view_configuration_detal_page, container, false);
        OutsideConfigurationPage thisPage = mPages.get(position);
        DynamicHeightImageView imageView = (DynamicHeightImageView) inflatedView.findViewById(R.id.page_image_view);
        // The page's image and text fields hold resource names, which are turned into resource ids
        // here.
        imageView.setImageResource(mResourceRetriever.getDrawableId(thisPage.image));
        TextView pageTextView = (TextView)inflatedView.findViewById(R.id.page_text_view);
        pageTextView.setText(mResourceRetriever.getStringId(thisPage.text));
        if (mPageNote != null){
            TextView pageNoteTextView = (TextView)inflatedView.findViewById(R.id.page_note_text_view);
            pageNoteTextView.setText(mResourceRetriever.getStringId(mPageNote));
        }
        // ViewPager needs the view attached here; the returned object is later passed back to
        // destroyItem and isViewFromObject.
        container.addView(inflatedView);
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
        return mPages.size();
    }
}
