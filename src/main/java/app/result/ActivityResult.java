package app.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable class for describing the resultCode and data from an Activity.
 */
public final class ActivityResult implements Parcelable {

    /**
     * Static helper for toString that names the two standard result codes and prints any other
     * code as its number.
     */
    public static final class Companion { private Companion() {}
        public final String resultCodeName(int resultCode) {
            if (resultCode == Activity.RESULT_CANCELED) return "RESULT_CANCELED";
            if (resultCode == Activity.RESULT_OK) return "RESULT_OK";
            return String.valueOf(resultCode);
        }
    }

    public static final Parcelable.Creator<ActivityResult> CREATOR = new Parcelable.Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(Parcel parcel) {
            return new ActivityResult(parcel);
        }

        @Override
        public ActivityResult[] newArray(int size) {
            return new ActivityResult[size];
        }
    };

    private final Intent data;
    private final int resultCode;
    public static final Companion Companion = new Companion();

    /**
     * Create a new ActivityResult with the given data.
     *
     * @param resultCode Result code, see {@link Activity#RESULT_OK} and {@link Activity#RESULT_CANCELED}.
     * @param data Data returned in the {@link Intent} result
     */
    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Get the result code.
     */
    public final int getResultCode() {
        return this.resultCode;
    }

    /**
     * Get the returned intent data, may be null.
     */
    public final Intent getData() {
        return this.data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ActivityResult{resultCode=" + Companion.resultCodeName(this.resultCode) + ", data=" + this.data + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.resultCode);
        // Presence flag before the Intent: 0 for null, 1 when an Intent follows. The parcel
        // constructor reads the same order.
        dest.writeInt(this.data == null ? 0 : 1);

        Intent intent = this.data;
        if (intent != null) {
            intent.writeToParcel(dest, i);
        }
    }

    /**
     * Create an ActivityResult from a Parcel
     * @param parcel The parcel
     */
    public ActivityResult(Parcel parcel) {
        // Reads the result code, then the presence flag, and only builds an Intent when the flag
        // is non-zero, matching writeToParcel.
        this(
                parcel.readInt(),
                parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel)
        );
    }
}
