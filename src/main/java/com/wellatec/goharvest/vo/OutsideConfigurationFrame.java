/*
 * Parcelable frame holding an image name, two lists of drawable names and a list of hotspots.
 * buildPreviousTransition and buildNextTransition turn each name into a drawable through the
 * ResourceRetriever. They play the drawables as an AnimationDrawable in list order. writeToParcel
 * and the Parcel constructor must keep the same field order, or every later field reads the wrong
 * data.
 */
package com.wellatec.goharvest.vo;

import android.graphics.drawable.AnimationDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.wellatec.goharvest.util.ResourceRetriever;

import java.util.List;

public class OutsideConfigurationFrame implements Parcelable {

    public String image;
    public List<String> previousTransition;
    public List<String> nextTransition;
    public List<OutsideConfigurationHotspot> hotspots;

    /**
     * No-arg constructor so the frame can be built empty and filled through its public fields.
     */
    public OutsideConfigurationFrame() {
    }

    /**
     * Reads in the exact order writeToParcel writes: image, previous list, next list, then
     * hotspots through the hotspot CREATOR.
     */
    protected OutsideConfigurationFrame(Parcel in) {
        image = in.readString();
        previousTransition = in.createStringArrayList();
        nextTransition = in.createStringArrayList();
        hotspots = in.createTypedArrayList(OutsideConfigurationHotspot.CREATOR);
    }

    /**
     * Builds a fresh drawable on each call, so callers get separate animations to start and stop.
     */
    public AnimationDrawable buildPreviousTransition(ResourceRetriever retriever) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (String frame : previousTransition) {
            // Each frame shows for 17 ms, about 60 frames a second; a list of 30 names plays for
            // 510 ms. An empty list gives an animation with no frames.
            animationDrawable.addFrame(retriever.getDrawableFromName(frame), 17);
        }
        return animationDrawable;
    }

    /**
     * Same as buildPreviousTransition, but over nextTransition.
     */
    public AnimationDrawable buildNextTransition(ResourceRetriever retriever) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (String frame : nextTransition) {
            animationDrawable.addFrame(retriever.getDrawableFromName(frame), 17);
        }
        return animationDrawable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order written here is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeStringList(previousTransition);
        dest.writeStringList(nextTransition);
        dest.writeTypedList(hotspots);
    }

    /**
     * Creator required by Parcelable; it delegates to the Parcel constructor.
     */
    public static final Creator<OutsideConfigurationFrame> CREATOR = new Creator<OutsideConfigurationFrame>() {
        @Override
        public OutsideConfigurationFrame createFromParcel(Parcel in) {
            return new OutsideConfigurationFrame(in);
        }

        @Override
        public OutsideConfigurationFrame[] newArray(int size) {
            return new OutsideConfigurationFrame[size];
        }
    };
}
