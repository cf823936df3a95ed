/*
 * Rebuilds JalvarioResponseExtData objects from a Parcel through that class's Parcel constructor;
 * newArray returns a typed array, so the raw Object[] can be cast.
 */
package com.welrador.dejapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class JalvarioResponseExtDataCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray(int size) {
        return new JalvarioResponseExtData[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new JalvarioResponseExtData(parcel);
    }
}
