/*
 * A Parcelable that carries no state: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so any field added must be written and read in the same order in both.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

class WODetail implements Parcelable {
    public static final Creator<WODetail> CREATOR = new Creator<WODetail>() {
        @Override
        public WODetail createFromParcel(Parcel in) {
            return new WODetail(in);
        }

        @Override
        public WODetail[] newArray(int size) {
            return new WODetail[size];
        }
    };

    public WODetail() {

    }

    protected WODetail(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
