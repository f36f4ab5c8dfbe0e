/*
 * Parcelable wrapper for one boolean, written as field 1 of a SafeParcel object and read back by
 * BooleanValueCreator through CREATOR. Equality and hashing use only the wrapped value.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class BooleanValue extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BooleanValue> CREATOR = new BooleanValueCreator();
    private final boolean value;

    public BooleanValue(boolean value) {
        this.value = ((Boolean) Preconditions.checkNotNull(Boolean.valueOf(value))).booleanValue();
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof BooleanValue) && this.value == ((BooleanValue) obj).value;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(Boolean.valueOf(this.value));
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        boolean value = this.value;
        // finishObjectHeader patches the header written here with the object's length, which the
        // reader uses to find where the object ends. Field id 1 must match the id the creator
        // reads.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, value);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
