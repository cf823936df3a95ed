/*
 * Creates JalvarioTransactionRecord objects from a Parcel by calling their Parcel constructor, and
 * builds typed arrays of the requested size for newArray.
 */
package com.welrador.dejapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class JalvarioTransactionRecordCreator implements Parcelable.Creator {
        @Override
        public Object[] newArray(int size) {
            return new JalvarioTransactionRecord[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return new JalvarioTransactionRecord(in);
        }
    }
