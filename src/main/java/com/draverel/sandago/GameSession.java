package com.draverel.sandago;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a game session is known by, as in the header of SessionFile: the stage index and the game
 * type.
 */
public final class GameSession implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new GameSessionCreator();

    final int stageIndex;
    final int gameType;

    GameSession(Parcel parcel)
    {
        // Reads in the order writeToParcel writes, stage index then game type. Changing one order
        // without the other swaps the two values.
        this.stageIndex = parcel.readInt();
        this.gameType   = parcel.readInt();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.stageIndex);
        parcel.writeInt(this.gameType);
    }
}
