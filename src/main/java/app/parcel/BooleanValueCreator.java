package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a single boolean from a framed parcel object and wraps it in a BooleanValue.
 */
public final class BooleanValueCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean flag = false;
        // The header gives the end offset of this object; reading stops there, so fields written
        // after it are left alone.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Only field 1 carries the value; any other field is skipped
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                flag = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        // Rejects a parcel whose fields ran past the declared end of the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BooleanValue(flag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new BooleanValue[i];
    }
}
