/*
 * Does the same for JalvarioResponseTransReport: createFromParcel calls its Parcel constructor, and
 * newArray builds an array of that type with the given size.
 */
package com.welrador.dejapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class JalvarioResponseTransReportCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray(int size) {
        return new JalvarioResponseTransReport[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new JalvarioResponseTransReport(parcel);
    }
}
