/*
 * Rebuilds JalvarioResponseSettlement objects from a Parcel through its Parcel constructor, and
 * allocates typed arrays of them for Parcelable handling.
 */
package com.welrador.dejapay.models.requests;

import android.os.Parcel;
import android.os.Parcelable;

public final class JalvarioResponseSettlementCreator implements Parcelable.Creator {
    public final Object[] newArray(int size) {
        return new JalvarioResponseSettlement[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new JalvarioResponseSettlement(parcel);
    }
}
