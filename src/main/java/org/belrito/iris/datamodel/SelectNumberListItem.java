/*
 * Holds one label and number pair that can travel in a Parcel. writeToParcel writes the label and
 * then the number, and the Parcel constructor reads them back in that same order, so the two
 * methods must always change together.
 */
package org.belrito.iris.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One number offered by the select-number dialog: a label (for example "Work") and the number.
 */
public class SelectNumberListItem implements Parcelable {

    private final String label;
    private final String number;

    public SelectNumberListItem(String label, String number) {
        this.label = label;
        this.number = number;
    }

    /**
     * Called through CREATOR.createFromParcel. Parcel strings carry no names, so the read order
     * alone decides which value lands in which field.
     */
    protected SelectNumberListItem(Parcel in) {
        label = in.readString();
        number = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        // Zero, because the item carries only two strings and no file descriptors.
        return 0;
    }

    public static final Creator<SelectNumberListItem> CREATOR = new Creator<SelectNumberListItem>() {
        @Override
        public SelectNumberListItem createFromParcel(Parcel in) {
            return new SelectNumberListItem(in);
        }

        @Override
        public SelectNumberListItem[] newArray(int size) {
            return new SelectNumberListItem[size];
        }
    };
}
