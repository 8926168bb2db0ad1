/*
 * Writes nullable parcelables, parcelable arrays and booleans to an Android Parcel and reads them
 * back with a Creator. Each writer first puts an int marker: -1 for null, else 1 or the array
 * length. The matching reader must run at the same point in the read order so that the marker
 * lines up.
 */
package com.sysato.service.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class ParcelUtils
{
    public static final <T extends Parcelable> T readParcelable(Parcel in, Creator<T> creator)
    {
        // Any negative marker means the writer saw null and wrote nothing more, so the creator is
        // not called.
        if (in.readInt() < 0)
        {
            return null;
        }

        return creator.createFromParcel(in);
    }

    public static final <T extends Parcelable> void writeParcelable(Parcel out, T parcelable, int flags)
    {
        if (parcelable == null)
        {
            out.writeInt(-1);
            return;
        }

        out.writeInt(1);
        parcelable.writeToParcel(out, flags);
    }
    
    public static void writeBoolean(Parcel out, boolean flag)
    {
        // Stored as a single byte; readBoolean treats only 1 as true.
        out.writeByte((byte) (flag ? 1 : 0));
    }

    public static final <T extends Parcelable> void writeParcelableArray(Parcel out, T[] array, int flags)
    {
        if (array == null)
        {
            out.writeInt(-1);
            return;
        }

        int size = array.length;
        out.writeInt(size);
        // Elements follow back to back with no per-element marker, so readParcelableArray rebuilds
        // exactly size items.
        for (int i = 0; i < size; i++)
        {
            array[i].writeToParcel(out, flags);
        }
    }
    
    public static boolean readBoolean(Parcel in)
    {
        return in.readByte() == 1;
    }

    @SuppressWarnings("unchecked")
    public static final <T extends Parcelable> T[] readParcelableArray(Parcel in, Creator<T> creator)
    {
        int size = in.readInt();
        if (size < 0)
        {
            return null;
        }

        final T[] array = creator.newArray(size);
        for (int i = 0; i < size; i++)
        {
            array[i] = creator.createFromParcel(in);
        }

        return array;
    }
}
