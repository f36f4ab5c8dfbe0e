package app.dialog;

import app.data.ToastUtil;

import android.widget.Toast;

// Dipanggil ketika ForgotPin selesai dipakai
// status error akan ditampilkan lewat Toast
// Status sukses membatalkan PinEntryDialog dan menampilkan pesan edit PIN
class ForgotPinResultListener implements ForgotPinDialog.ForgotPinListener {

    final PinEntryDialog pinDialog;

    ForgotPinResultListener(PinEntryDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void onError(String error) {
        ToastUtil.makeToast(pinDialog.activity, error, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
    }

    @Override
    public void onSuccess(String message) {
        // pinDialog.listener must be non-null; the PIN entry is reported cancelled before the
        // disabled-edit message appears.
        pinDialog.listener.onPinCancelled(pinDialog);
        new PinEditBlocker(pinDialog.activity).showEditPinDisabled(message);
    }
}
