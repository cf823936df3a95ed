/*
 * Serves as JalvarioTransactionResponse.CREATOR. createFromParcel calls the protected Parcel
 * constructor, which reads fields in the order writeToParcel wrote them.
 */
package com.welrador.dejapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class JalvarioTransactionResponseCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray(int size) {
        return new JalvarioTransactionResponse[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return new JalvarioTransactionResponse(in);
    }
}
