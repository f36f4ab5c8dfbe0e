package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.Checks;
import app.common.ObjectUtils;
import app.safeparcel.ParcelWriter;
import app.safeparcel.ParcelableBase;

/**
 * Immutable wrapper around one boolean value, written to a parcel as field 1.
 */
public final class BooleanValue extends ParcelableBase {
    public static final Parcelable.Creator<BooleanValue> CREATOR = new BooleanValueParcelCreator();
    private final boolean value;

    public BooleanValue(boolean value) {
        // A boxed primitive is never null, so this check cannot fail.
        this.value = ((Boolean) Checks.checkNotNull(Boolean.valueOf(value))).booleanValue();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality uses only the flag, which matches hashCode.
        return (obj instanceof BooleanValue) && this.value == ((BooleanValue) obj).value;
    }

    @Override
    public final int hashCode() {
        return ObjectUtils.hash(Boolean.valueOf(this.value));
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        boolean value = this.value;
        int start = ParcelWriter.beginObject(parcel);
        // Field id 1 must match the id the creator looks for, or the value reads back as false.
        ParcelWriter.writeBoolean(parcel, 1, value);
        ParcelWriter.endObject(parcel, start);
    }
}
