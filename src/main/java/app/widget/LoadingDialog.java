/*
 * Builder gathers the message, cancelability and an optional owner activity, and build copies them
 * into the dialog. When an owner is set, show registers one listener with every enabled location
 * provider on the main looper. The first fix is stored and the dialog closes itself. dismiss
 * unregisters that listener before closing, so updates stop however the dialog ends.
 */
package app.widget;

import app.config.AppPrefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.w38s.R;

/**
 * A spinner with a message. Built for an activity with setOwner, it instead looks up the device
 * location while it shows, stores it (prefs longitude, latitude, location_updated) and dismisses.
 */
public class LoadingDialog extends AlertDialog {
    /**
     * Null unless the builder got setOwner with fetchLocation true; only then does show ask for a
     * location.
     */
    private Activity owner;
    /**
     * Set only on the location path in show; dismiss uses it to unregister the listener.
     */
    private LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The coordinates are stored as strings, along with the wall-clock time in
            // milliseconds when the fix arrived.
            AppPrefs.getInstance(getContext()).getPrefs().edit()
                    .putString("longitude", String.valueOf(location.getLongitude()))
                    .putString("latitude", String.valueOf(location.getLatitude()))
                    .putLong("location_updated", System.currentTimeMillis()).apply();
            // dismiss also removes updates, so later fixes stop arriving once this runs.
            dismiss();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Package-private, so instances come through Builder.
     */
    LoadingDialog(Context context, String message) {
        super(context);
        View view = View.inflate(context, R.layout.coreui_loading_dialog, null);
        ((TextView) view.findViewById(R.id.loading_message)).setText(message);
        setView(view);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void show() {
        super.show();
        // Without an owner it is a plain spinner and never closes itself.
        if (owner == null) return;
        locationManager = (LocationManager) owner.getSystemService(Context.LOCATION_SERVICE);
        try {
            boolean requested = false;
            // Each enabled provider is registered with a 0 ms and 0 m minimum, so the first fix
            // from either one ends the wait.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                    requested = true;
                }
            }
            // With neither provider enabled there is nothing to wait for, so the dialog closes at
            // once.
            if (!requested) dismiss();
        } catch (SecurityException e) {
            // A missing location permission throws here, and the dialog closes instead of spinning
            // forever.
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Null when no location was requested, as with a plain spinner.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        super.dismiss();
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private Activity owner;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOwner(Activity activity, boolean fetchLocation) {
            // With fetchLocation false the owner is cleared and the dialog is a plain spinner,
            // though the location message below may still become its text.
            owner = fetchLocation ? activity : null;
            // This only fills an empty message. A setMessage call made before or after setOwner
            // wins.
            if (message == null) message = activity.getString(R.string.coreui_finding_location);
            return this;
        }

        public LoadingDialog build() {
            // Falls back to the please-wait string when no message was set.
            LoadingDialog dialog = new LoadingDialog(context, message != null ? message : context.getString(R.string.coreui_please_wait));
            dialog.setCancelable(cancelable);
            // Assigned after construction; show reads it later.
            dialog.owner = owner;
            return dialog;
        }
    }
}
