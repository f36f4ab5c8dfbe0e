/*
 * Parcelable wrapper for one long, written as field 1 of a SafeParcel object and rebuilt by
 * LongValueCreator through CREATOR; two instances are equal when their longs are equal.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LongValue extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LongValue> CREATOR = new LongValueCreator();
    private final long value;

    public LongValue(long value) {
        this.value = ((Long) Preconditions.checkNotNull(Long.valueOf(value))).longValue();
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof LongValue) && this.value == ((LongValue) obj).value;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(Long.valueOf(this.value));
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        long value = this.value;
        // Field id 1 here must match the id LongValueCreator reads. finishObjectHeader writes the
        // object's length at start so that readers can bound or skip the object.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 1, value);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
