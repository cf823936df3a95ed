/*
 * Rebuilds JalvarioResponseSale objects from a Parcel through its Parcel constructor, and allocates
 * typed arrays of them for Parcelable handling.
 */
package com.welrador.dejapay.models.requests;

import android.os.Parcel;
import android.os.Parcelable;

public final class JalvarioResponseSaleCreator implements Parcelable.Creator {
    public final Object[] newArray(int size) {
        return new JalvarioResponseSale[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new JalvarioResponseSale(parcel);
    }
}
