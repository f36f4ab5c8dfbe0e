/*
 * Reports that PIN editing is disabled with a fixed-text error toast; both showEditPinDisabled and
 * blockEdit end in that same toast whatever message is passed.
 */
package app.dialog;

import app.config.AppPrefs;
import app.data.ToastUtil;

import android.app.Activity;
import android.widget.Toast;

public class PinEditBlocker {

    private final Activity activity;
    private final AppPrefs appPrefs;


    public PinEditBlocker(Activity activity) {
        this.activity = activity;
        this.appPrefs = AppPrefs.getInstance(activity);
    }

    public void showEditPinDisabled(String output){
        ToastUtil.makeToast(activity, "Fitur edit PIN tidak diizinkan!", Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
    }

    public void blockEdit() {
        String message = "";
        showEditPinDisabled(message);
    }
}
