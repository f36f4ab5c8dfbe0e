/*
 * Rebuilds a LongValue from a SafeParcel object by scanning its fields up to the object's end and
 * keeping field 1.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LongValueCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Stays 0 if the parcel holds no field 1; a repeated field 1 overwrites the earlier ones,
        // so the last one wins.
        long value = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Only field 1 carries the value; any other field is skipped
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                value = SafeParcelReader.readLong(parcel, header);
            }
        }
        // Confirms that reading stopped exactly at the object's end before the result is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LongValue(value);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LongValue[i];
    }
}
