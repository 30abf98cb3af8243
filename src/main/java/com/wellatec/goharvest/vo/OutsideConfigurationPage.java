/*
 * Parcelable pair of an image name and text. Jackson builds it from the "image" and "text"
 * properties, and CREATOR rebuilds it from a Parcel.
 */
package com.wellatec.goharvest.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OutsideConfigurationPage implements Parcelable {

    public String image;
    public String text;

    @JsonCreator
    public OutsideConfigurationPage(@JsonProperty("image") String image,
                                    @JsonProperty("text") String text) {
        this.image = image;
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * image is written before text. The creator relies on this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(text);
    }

    public static final Creator<OutsideConfigurationPage> CREATOR = new Creator<OutsideConfigurationPage>() {
        @Override
        public OutsideConfigurationPage createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills image and the
            // second fills text, matching writeToParcel.
            return new OutsideConfigurationPage(in.readString(), in.readString());
        }

        @Override
        public OutsideConfigurationPage[] newArray(int size) {
            return new OutsideConfigurationPage[size];
        }
    };
}
