/*
 * Parcelable hotspot: an image placed at x, y, with a name, a value, a note for each and plug-in
 * names. The Parcel constructor must read in exactly the order writeToParcel writes.
 */
package com.wellatec.goharvest.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class OutsideConfigurationHotspot implements Parcelable {

    public String image;
    public int x;
    public int y;
    public String name;
    public String nameNote;
    public String[] plugIns;
    public String value;
    public String valueNote;

    /**
     * No-arg constructor so the hotspot can be built empty and filled through its public fields.
     */
    public OutsideConfigurationHotspot() {
    }

    /**
     * This order differs from the field declarations: the ints come first, valueNote comes before
     * value, and image comes last. Both methods must change together, or fields shift into each
     * other.
     */
    protected OutsideConfigurationHotspot(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        name = in.readString();
        nameNote = in.readString();
        // valueNote is read before value, mirroring writeToParcel. Swapping just one side would
        // exchange the two strings.
        valueNote = in.readString();
        value = in.readString();
        plugIns = in.createStringArray();
        image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeString(name);
        dest.writeString(nameNote);
        dest.writeString(valueNote);
        dest.writeString(value);
        dest.writeStringArray(plugIns);
        dest.writeString(image);
    }

    /**
     * Also used by OutsideConfigurationFrame to read its hotspots list.
     */
    public static final Creator<OutsideConfigurationHotspot> CREATOR = new Creator<OutsideConfigurationHotspot>() {
        @Override
        public OutsideConfigurationHotspot createFromParcel(Parcel in) {
            return new OutsideConfigurationHotspot(in);
        }

        @Override
        public OutsideConfigurationHotspot[] newArray(int size) {
            return new OutsideConfigurationHotspot[size];
        }
    };
}
