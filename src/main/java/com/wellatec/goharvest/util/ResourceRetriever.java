/*
 * Looks up string and drawable resources by name at runtime and wraps a few Context resource
 * calls. The constructor caches the Resources, the package name and the version name.
 * getStringFromName, getParamStringFromName and getDrawableFromName resolve a name to an id
 * through getId and then load the resource.
 */
package com.wellatec.goharvest.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.wellatec.goharvest.R;

import java.util.Locale;

public class ResourceRetriever {
    private static final String TYPE_STRING = "string";
    private static final String TYPE_DRAWABLE = "drawable";
    private Context mContext;
    private Resources mResources;
    private String mPackagName;
    private String mVersionName;

    /**
     * If the package lookup fails, the exception is printed and mVersionName stays null, so
     * getVersionName returns null.
     */
    public ResourceRetriever(Context context) {
        mContext = context;
        mResources = context.getResources();
        mPackagName = mContext.getPackageName();

        try {
            mVersionName = mContext.getPackageManager().getPackageInfo(mPackagName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getStringFromName(String stringName) {
        return mResources.getString(getStringId(stringName));
    }

    /**
     * The params array is passed as the format arguments, which fill the placeholders in order.
     */
    public String getParamStringFromName(String stringName, String[] params) {
        return mResources.getString(getStringId(stringName), params);
    }

    public Drawable getDrawableFromName(String drawableName) {
        return ContextCompat.getDrawable(mContext, getDrawableId(drawableName));
    }

    /**
     * Uppercases using the device's default locale.
     */
    public String getUpperCaseString(int resource) {
        return mResources.getString(resource).toUpperCase();
    }

    public int getStringId(String stringName) {
        return getId(stringName, TYPE_STRING);
    }

    public int getDrawableId(String stringName) {
        return getId(stringName, TYPE_DRAWABLE);
    }

    /**
     * Four names taken from string resources all map to the canola drawable; they are compared
     * case-insensitively and only when the type is drawable. Any other name goes through
     * getIdentifier, which returns 0 when nothing matches, and loading id 0 then throws
     * Resources.NotFoundException.
     */
    private int getId(String resourceName, String resourceType) {
        if ((resourceName.equalsIgnoreCase(mContext.getString(R.string.my12_15_t550_560)) && resourceType.equalsIgnoreCase(TYPE_DRAWABLE))
                || (resourceName.equalsIgnoreCase(mContext.getString(R.string.my12_15_t660_670)) && resourceType.equalsIgnoreCase(TYPE_DRAWABLE)))
            return R.drawable.canola;
        else if ((resourceName.equalsIgnoreCase(mContext.getString(R.string.my16_t660_670)) && resourceType.equalsIgnoreCase(TYPE_DRAWABLE))
                || (resourceName.equalsIgnoreCase(mContext.getString(R.string.my12_15_w540_550)) && resourceType.equalsIgnoreCase(TYPE_DRAWABLE)))
            return R.drawable.canola;
        else
            return mResources.getIdentifier(resourceName, resourceType, mPackagName);
    }

    public int getColor(int res) {
        return ContextCompat.getColor(mContext, res);
    }

    public ColorStateList getColorStates(int res) {
        return ContextCompat.getColorStateList(mContext, res);
    }

    public Locale getLocale() {
        return mResources.getConfiguration().locale;
    }

    public String getVersionName() {
        return mVersionName;
    }

}
