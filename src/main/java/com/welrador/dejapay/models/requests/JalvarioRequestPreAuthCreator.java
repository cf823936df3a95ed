/*
 * Rebuilds JalvarioRequestPreAuth objects from a Parcel through its Parcel constructor, and
 * allocates typed arrays of them for Android's Parcelable machinery.
 */
package com.welrador.dejapay.models.requests;

import android.os.Parcel;
import android.os.Parcelable;

public final class JalvarioRequestPreAuthCreator implements Parcelable.Creator {
    public final Object[] newArray(int size) {
        return new JalvarioRequestPreAuth[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new JalvarioRequestPreAuth(parcel);
    }
}
