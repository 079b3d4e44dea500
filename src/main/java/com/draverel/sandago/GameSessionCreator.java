/*
 * Parcelable creator that rebuilds a GameSession from a parcel and allocates GameSession arrays of
 * the requested length.
 */
package com.draverel.sandago;

import android.os.Parcel;

final class GameSessionCreator implements android.os.Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new GameSession(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new GameSession[i];
    }
}
