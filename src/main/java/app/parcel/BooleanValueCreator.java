package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.ParcelReader;

/**
 * Reads a single boolean from a framed parcel object and wraps it in a FlagValue.
 */
public final class BooleanValueCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean flag = false;
        // The header gives the end offset of this object; reading stops there, so fields written
        // after it are left alone.
        int end = ParcelReader.readObjectHeader(parcel);
        // Only field 1 carries the value; any other field is skipped
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            if (ParcelReader.getFieldId(header) != 1) {
                ParcelReader.skipField(parcel, header);
            } else {
                flag = ParcelReader.readBoolean(parcel, header);
            }
        }
        // Rejects a parcel whose fields ran past the declared end of the object.
        ParcelReader.ensureAtEnd(parcel, end);
        return new FlagValue(flag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FlagValue[i];
    }
}
