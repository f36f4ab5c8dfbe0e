/*
 * Exposes methods to JavaScript in a WebView so page scripts can open app screens, show native
 * dialogs, toasts and bottom sheets, read stored location and favorites, pick a contact or date,
 * and capture, crop and upload an identity photo. Calls marked @JavascriptInterface arrive on a
 * WebView background thread, so many of them post their UI work through runOnUiThread. Answers go
 * back to the page as JavaScript run in the WebView given to withWebView, written into the element
 * whose id was last saved in targetFieldId. The photo path runs from launchPhotoCapture through
 * the permission and crop launchers to a preview dialog and a multipart upload, with photoMode
 * carrying the photo kind across those callbacks.
 */
package app.data;

import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;
import app.dialog.LogoutDialog;
import app.dialog.PinEditBlocker;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.TermsDialog;
import app.dialog.FileDownloader;

import app.config.AppPrefs;
import app.config.PermissionConfig;

import app.widget.LoadingDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.BlogSinglePostActivity;
import com.w38s.BaseActivity;
import com.w38s.ContactPickerActivity;
import com.w38s.DepositDetailsActivity;
import com.w38s.ExitActivity;
import com.w38s.LoginActivity;
import com.w38s.ProductDetailsActivity;
import com.w38s.R;
import com.w38s.ShareActivity;
import com.w38s.TransactionDetailsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Each instance keeps per-page state: the WebView used for replies, the pending target field, the
 * photo kind in progress and the loading dialog. The constructor must run while the activity can
 * still register result launchers.
 */
public class WebAppBridge {
    protected final Activity activity;
    protected final AppPrefs session;
    /**
     * Id of the page element that receives the next contact or date result. pickContact and
     * showCalendar both overwrite it, so if a second request starts before the first answers, both
     * results go to the later id.
     */
    protected String targetFieldId;
    /**
     * Stays null until withWebView is called. While it is null, date and contact results are not
     * written back and a successful upload does not reload the page.
     */
    protected WebView webView;
    /**
     * ktpType and selfieType are the values stored in photoMode. onCropResult maps ktpType to the
     * upload type "ktp" and any other value to "selfie".
     */
    protected final int ktpType = 1;
    protected final int selfieType = 2;
    /**
     * hasPermissions checks these two together and the permission launcher requests them together.
     * onPermissionResult requires the storage grant only below Android R.
     */
    protected final String[] permissions =
            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 0 means no photo flow has started. onPermissionResult ignores grant results while photoMode
     * is not ktpType or selfieType.
     */
    protected int photoMode = 0;
    /**
     * Supplies the HTML shown before asking for camera access (getRequest) and after a refusal
     * (getRejected). It is read once, in the constructor.
     */
    protected PermissionConfig.Permission htmlProvider;
    /**
     * Null when register is false or registration failed. launchPhotoCapture and
     * onPermissionResult check it before launching.
     */
    protected ActivityResultLauncher cropLauncher;
    /**
     * Crop settings built once in the constructor and reused by every crop launch.
     */
    protected CropImageOptions cropOptions;
    /**
     * Null in the same cases as cropLauncher. The permission dialog is built only when this is
     * set, which keeps requestPermissionsClick from seeing null.
     */
    protected ActivityResultLauncher permissionLauncher;
    /**
     * Used only by showLoading and hideLoading. uploadImage keeps its own local dialog, so
     * hideLoadingBar does not close an upload in progress.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Returns a path and does not create the file. For directory "/d" and baseName "a", the result
     * is "/d/a.jpg" when no such file exists or deleting it succeeds. If the old file exists and
     * cannot be deleted, the result is "/d/a-<current millis>.jpg".
     */
    public static File createUniqueJpegFile(String directory, String baseName) { var parent = new File(directory + File.separator + baseName + ".jpg"); return ((parent.exists()) && !parent.delete()) ? new File(directory + File.separator + baseName + "-" + new Date().getTime() + ".jpg") : parent; }

    /**
     * Runs on the UI thread through download. Starting the transfer and naming the file are left
     * to FileDownloader.
     */
    private void downloadFile(String cdnUrl, String fileName) {
        new FileDownloader(activity, cdnUrl, fileName).startDownload();
    }

    private void openEditPin() { new PinEditBlocker(activity).blockEdit(); }

    /**
     * Not cancelable, so the back key and outside taps do not close it; the OK button, whose
     * handler adds nothing, is the way out.
     */
    private void showAlertDialog(String title, String message) {
        new DialogBuilder(activity)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.ok, WebAppBridge::onAlertOk).show();
    }

    /**
     * Works when no dialog exists or it is already hidden. It always clears the field so that the
     * next showLoading builds a new dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Requires the activity to be a ContactPickerActivity. The picker's callback passes the picked
     * values to injectFieldValue, which writes the phone into targetFieldId.
     */
    private void attachContactListener() {
        ((ContactPickerActivity)activity).startContactPickerWith((phone, name, label) -> injectFieldValue(phone, name, label));
    }

    /**
     * Registers the result launchers. When the activity may already be started, use the
     * two-argument constructor with register set to false instead.
     */
    public WebAppBridge(Activity activity) {
        this(activity, true);
    }
    /**
     * registerForActivityResult throws IllegalStateException once the activity has reached
     * STARTED. The catch leaves both launchers null, so the bridge still works apart from photo
     * capture. When register is true, the activity must be a BaseActivity.
     */
    public WebAppBridge(Activity activity, boolean register) {
        this.activity = activity;
        session = AppPrefs.getInstance(activity);
        htmlProvider = session.getPermissionChecker().getCameraPermission();
        cropOptions = new CropImageOptions();
        cropOptions.guidelines = CropImageView.Guidelines.ON;
        cropOptions.allowFlipping = false;
        cropOptions.allowRotation = true;
        cropOptions.outputRequestWidth = -1;
        cropOptions.outputRequestHeight = -1;
        cropOptions.cropMenuCropButtonIcon = R.drawable.ic_check_white;
        cropOptions.showCropOverlay = true;
        cropOptions.showProgressBar = true;
        if (register) {
            try {
                // Activity results are delivered on the main thread, so onCropResult and
                // onPermissionResult can build dialogs directly.
                cropLauncher = ((BaseActivity) activity).registerForActivityResult(new CropImageContract(), result -> onCropResult(activity, result));
                permissionLauncher = ((BaseActivity) activity).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult(activity, result));
            } catch (IllegalStateException e) {
                cropLauncher = null;
                permissionLauncher = null;
            }
        }
    }
    @JavascriptInterface
    public void loginPage() { activity.startActivity(new Intent(activity, LoginActivity.class)); }
    @JavascriptInterface
    public void exitApp() { ExitActivity.exitApp(activity); }
    /**
     * Bridge calls come in on a WebView worker thread, so creating and showing the dialog is
     * posted to the UI thread.
     */
    @JavascriptInterface
    public void showLoadingBar(String text) { activity.runOnUiThread(() -> showLoading(text)); }
    @JavascriptInterface
    public void hideLoadingBar() { activity.runOnUiThread(this::hideLoading); }
    @JavascriptInterface
    public void logout() { LogoutDialog.showConfirmation(activity); }
    /**
     * The field id is stored before the picker starts, because injectFieldValue reads it later
     * from the picker's callback.
     */
    @JavascriptInterface
    public void pickContact(String resultFieldId) {
        targetFieldId = resultFieldId;
        activity.runOnUiThread(this::attachContactListener);
    }
    /**
     * Stores both values as strings in the AppPrefs preferences, and apply writes them
     * asynchronously. getLatitude and getLongitude return an empty string until this has run.
     */
    @JavascriptInterface
    public void setLatLong(String latitude, String longitude) { AppPrefs.getInstance(activity).getPrefs().edit().putString("latitude", latitude).putString("longitude", longitude).apply(); }
    @JavascriptInterface
    public String getLatitude() { return AppPrefs.getInstance(activity).getPrefs().getString("latitude", ""); }
    @JavascriptInterface
    public String getLongitude() { return AppPrefs.getInstance(activity).getPrefs().getString("longitude", ""); }
    @JavascriptInterface
    public void editPin() { activity.runOnUiThread(this::openEditPin); }

    @JavascriptInterface
    public void download(String cdnUrl, String fileName) { activity.runOnUiThread(() -> downloadFile(cdnUrl, fileName)); }
    @JavascriptInterface
    public boolean isDarkMode() { return AppPrefs.getInstance(activity).isDarkMode(); }
    /**
     * Resources.getString on a color gives the "#AARRGGBB" form, and substring(3) drops the "#"
     * and the alpha digits. For example, "#ff123456" becomes "#123456", a CSS color the page can
     * use directly. getBackgroundColor works the same way.
     */
    @JavascriptInterface
    public String getPrimaryColor() { return "#" + activity.getResources().getString(R.color.colorPrimary).substring(3); }
    @JavascriptInterface
    public String getBackgroundColor() { return "#" + activity.getResources().getString(R.color.colorlBackgroundColor).substring(3); }
    @JavascriptInterface
    public String getAppPackageName() { return "org.example.client"; }
    @JavascriptInterface
    public String getAppVersionName() { return "25.01.11"; }
    @JavascriptInterface
    public int getAppVersionCode() { return 250111; }
    @JavascriptInterface
    public void showAlert(String title, String message) { activity.runOnUiThread(() -> showAlertDialog(title, message)); }
    @JavascriptInterface
    public void showImageBase64Dialog(String base64) { activity.runOnUiThread(() -> showImageDialog(base64)); }
    /**
     * The id is stored first so that onDateSelected knows which element gets the chosen date.
     */
    @JavascriptInterface
    public void showCalendar(String resultFieldId) {
        targetFieldId = resultFieldId;
        activity.runOnUiThread(this::showCalendarDialog);
    }
    /**
     * Alias with the words in a different order; both routes end in showImageDialog.
     */
    @JavascriptInterface
    public void showBase64ImageDialog(String base64) { showImageBase64Dialog(base64); }
    /**
     * Returns this for chaining. Without this call, results meant for the page are dropped.
     */
    public WebAppBridge withWebView(WebView webView) {
        this.webView = webView;
        return this;
    }
    /**
     * Returns voucher ids as a JSON array string such as "[12,7]", sorted by last_order and then
     * by id descending; an empty table gives "[]". Each call opens the database and closes it
     * again before returning.
     */
    @JavascriptInterface
    public String getFavorites() {
        JSONArray ids = new JSONArray();
        SQLiteDatabase mDBHelper = new DatabaseHelper(activity).getReadableDatabase();
        Cursor cursor = mDBHelper.rawQuery("select * from favorites order by last_order, id desc", null);
        int ids_cnt = cursor.getCount();
        cursor.moveToFirst();
        // The loop counts rows rather than testing moveToNext, so an empty cursor never reads a
        // row.
        for (int x = 0; x < ids_cnt; x++) {
            ids.put(cursor.getInt(cursor.getColumnIndex("voucher_id")));
            cursor.moveToNext();
        }
        cursor.close();
        mDBHelper.close();
        return ids.toString();
    }
    @JavascriptInterface
    public void showAlert(String title, String message, String type) { activity.runOnUiThread(() -> showStatusAlert(title, type, message)); }
    /**
     * The first argument picks the style, not a title: "error", "success", "warning" or "info",
     * with any other value giving the default style. For example, showToast("success", "Saved")
     * shows "Saved" in the success style.
     */
    @JavascriptInterface
    public void showToast(String title, String message) {
        int f;
        switch (title) {
            case "error":
                f = ToastUtil.TYPE_ERROR;
                break;
            case "success":
                f = ToastUtil.TYPE_SUCCESS;
                break;
            case "warning":
                f = ToastUtil.TYPE_WARNING;
                break;
            case "info":
                f = ToastUtil.TYPE_INFO;
                break;
            default:
                f = ToastUtil.TYPE_DEFAULT;
                break;
        }

        ToastUtil.makeToast(activity, message, Toast.LENGTH_SHORT, f).show();
    }
    @JavascriptInterface
    public void showBottomSheetDialog(String title, String content, boolean desc) { activity.runOnUiThread(() -> buildBottomSheet(title, content, desc)); }
    @JavascriptInterface
    public void showBottomSheetDialog(String title, String content) { activity.runOnUiThread(() -> showDefaultBottomSheet(title, content)); }
    @JavascriptInterface
    public void openURL(String url) { session.openLink(session.ensureAbsoluteUrl(url)); }
    @JavascriptInterface
    public void finish() { activity.finish(); }
    /**
     * JavaScript picks an overload by argument count. Each longer form adds one more extra to the
     * intent from newOrderIntent: provider_id, then phone, then customer_id.
     */
    @JavascriptInterface
    public void orderPage(String prodCode) {
        Intent intent = AppPrefs.getInstance(activity).newOrderIntent();
        intent.putExtra("product_id", prodCode);
        activity.startActivity(intent);
    }
    @JavascriptInterface
    public void orderPage(String prodCode, int providerId) {
        Intent intent = AppPrefs.getInstance(activity).newOrderIntent();
        intent.putExtra("product_id", prodCode);
        intent.putExtra("provider_id", providerId);
        activity.startActivity(intent);
    }
    @JavascriptInterface
    public void orderPage(String prodCode, int providerId, String phoneNumber) {
        Intent intent = AppPrefs.getInstance(activity).newOrderIntent();
        intent.putExtra("product_id", prodCode);
        intent.putExtra("provider_id", providerId);
        intent.putExtra("phone", phoneNumber);
        activity.startActivity(intent);
    }
    @JavascriptInterface
    public void orderPage(String prodCode, int providerId, String phoneNumber, String customerId) {
        Intent intent = AppPrefs.getInstance(activity).newOrderIntent();
        intent.putExtra("product_id", prodCode);
        intent.putExtra("provider_id", providerId);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("customer_id", customerId);
        activity.startActivity(intent);
    }
    @JavascriptInterface
    public void blogSinglePostPage(int postId) {
        Intent intent = new Intent(activity, BlogSinglePostActivity.class);
        intent.putExtra("id", postId);
        activity.startActivity(intent);
    }
    @JavascriptInterface
    public void shareBase64Image(String base64img){
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("base64img", base64img);
        intent.setType("text/plain");
        activity.startActivity(intent);
    }
    @JavascriptInterface
    public void productDetailsPage(int productId) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        intent.putExtra("id", productId);
        activity.startActivity(intent);
    }
    @JavascriptInterface
    public void transactionDetailsPage(int transactionId) {
        Intent intent = new Intent(activity, TransactionDetailsActivity.class);
        intent.putExtra("id", transactionId);
        activity.startActivity(intent);
    }
    @JavascriptInterface
    public void depositDetailsPage(int transferId) {
        Intent intent = new Intent(activity, DepositDetailsActivity.class);
        intent.putExtra("id", transferId);
        activity.startActivity(intent);
    }
    /**
     * Alias of pickContact under another name for page scripts.
     */
    @JavascriptInterface
    public void getContact(String resultFieldId) {
        pickContact(resultFieldId);
    }
    @JavascriptInterface
    public void getFavoriteContact(String call) {
        pickFavoriteContact(call);
    }
    @JavascriptInterface
    public void pickFavoriteContact(String call) {
    }

    /**
     * photoMode is set before capture starts, so the later permission and crop callbacks know the
     * kind. The preview's retry button also calls this method for "ktp".
     */
    @JavascriptInterface
    public void takePhotoKTP() {
        photoMode = ktpType;
        activity.runOnUiThread(this::launchPhotoCapture);
    }
    /**
     * Records the selfie kind in photoMode, which onCropResult and onPermissionResult read.
     */
    @JavascriptInterface
    public void takePhotoSelfie() {
        photoMode = selfieType;
    }

    // region private helpers

    private static void onNoopPositive(DialogInterface dialog, int which) {
    }

    /**
     * Opens this app's system details page, where refused permissions can be granted. The flags
     * start it in a new task and keep it out of the back stack and the recent apps list.
     */
    private static void openAppSettings(Activity activity, DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }

    /**
     * The TextView text must be a Spanned; the Html.fromHtml output it is used with is one. Each
     * touch is mapped to the link under it, if there is one.
     */
    private View.OnTouchListener createLinkTouchListener(TextView textView) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CharSequence text = textView.getText();
                Spanned link = (Spanned) text;
                // getCharOffset turns the touch point into a character index, and getSpans with
                // the same start and end returns the links covering that index.
                int off = session.getCharOffset(textView, event.getX(), event.getY());
                URLSpan[] urlSpans = link.getSpans(off, off, URLSpan.class);
                // When a link is hit, the listener returns false so the touch is not consumed. A
                // touch on plain text returns true.
                if (urlSpans.length > 0) {
                    Dialog d = null;
                    // The links "tos" and "privacy-policy" open in-app dialogs with listeners that
                    // do nothing. Any other URL goes to session.openLink.
                    if (urlSpans[0].getURL().equals("tos"))
                        d = new TermsDialog(activity, true).setListener(new TermsDialog.TermsListener() {
                            @Override
                            public void onAccept() {

                            }

                            @Override
                            public void onDecline() {

                            }
                        });
                    else if (urlSpans[0].getURL().equals("privacy-policy"))
                        d = new PrivacyPolicyDialog(activity, true).setListener(new PrivacyPolicyDialog.PolicyListener() {
                            @Override
                            public void onAccept() {

                            }

                            @Override
                            public void onDecline() {

                            }
                        });
                    else {
                        session.openLink(urlSpans[0].getURL());
                        return false;
                    }

                    // d is always set here, because the branch that builds no dialog has already
                    // returned.
                    d.show();

                    return false;
                }

                return true;
            }
        };
    }

    /**
     * Zoomable preview of the cropped bitmap that cannot be cancelled. Send uploads it, the
     * neutral button restarts capture for the same type, and cancel drops it.
     */
    private void showPhotoPreview(Bitmap b, String type) {
        SubsamplingScaleImageView subsampling = new SubsamplingScaleImageView(activity);
        subsampling.setZoomEnabled(true);
        subsampling.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subsampling.setImage(ImageSource.bitmap(b));
        new DialogBuilder(activity)
                .setView(subsampling)
                .setCancelable(false)
                .setPositiveButton(R.string.send_camera, (dialog, which) -> onPhotoConfirm(b, type, dialog, which))
                .setNeutralButton("Ulangi", (dialog, which) -> onPhotoRetry(type, dialog, which))
                .setNegativeButton(R.string.cancel, WebAppBridge::onPhotoCancel)
                .show();
    }

    /**
     * Shows its own loading dialog and posts the photo as multipart form data to
     * verification/send/<type>. The server reply is read as JSON with "success" and "message". On
     * success a toast appears and the page reloads; on failure an error dialog shows the message.
     */
    private void uploadImage(Bitmap b, String type) {
        LoadingDialog loadingDialog = new LoadingDialog.Builder(activity)
                .setMessage(activity.getString(R.string.uploading))
                .setCancelable(false).build();
        loadingDialog.show();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50, on the 0–100 JPEG scale, keeps the upload small.
        b.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imgData = baos.toByteArray();

        // Create a multipart request body
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", type + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), imgData))
                .addFormDataPart("auth_username", session.getUsername())
                .addFormDataPart("auth_token", session.getToken())
                .build();

        // Build the request
        Request request = new Request.Builder()
                .url(session.buildApiUrl("verification/send/" + type))
                .post(requestBody)
                .build();

        // OkHttp runs these callbacks on its own worker thread, so every dialog change is posted
        // back to the UI thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    ErrorDialogHelper.showErrorDialog(activity, e.getMessage(), false);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read here, off the UI thread, because string() does network I/O. If
                // the read fails, an error is shown and the method returns.
                final String bodyText;
                try {
                    var r = response.body();
                    bodyText = r != null ? r.string() : null;
                } catch (IOException e) {
                    activity.runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        ErrorDialogHelper.showErrorDialog(activity, e.getMessage(), false);
                    });
                    return;
                }
                activity.runOnUiThread(() -> {
                    try {
                        loadingDialog.dismiss();
                        // A null body only dismisses the dialog and shows nothing else.
                        if (bodyText != null) {
                            var respJson = new JSONObject(bodyText);
                            // getBoolean and getString throw JSONException when "success" or
                            // "message" is missing or has the wrong type. The catch below turns
                            // that into an error dialog.
                            boolean success = respJson.getBoolean("success");
                            if (success) {
                                ToastUtil.makeToast(activity, respJson.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
                                // The page reloads only when a WebView is attached; the toast
                                // shows either way.
                                if (webView != null) {
                                    webView.reload();
                                }
                            } else {
                                ErrorDialogHelper.showErrorDialog(activity, respJson.getString("message"), false);
                            }
                        }
                    } catch (JSONException e) {
                        ErrorDialogHelper.showErrorDialog(activity, e.getMessage(), false);
                    }
                });
            }
        });
    }

    /**
     * Only the permission dialog's positive button calls this, and launchPhotoCapture builds that
     * dialog only when permissionLauncher is set.
     */
    private void requestPermissionsClick(DialogInterface dialog, int which) {
        permissionLauncher.launch(permissions);
    }

    /**
     * With both permissions granted it goes straight to the cropper. Otherwise it first explains
     * the request in a dialog, and Allow starts the permission launcher. If either launcher is
     * missing, nothing happens.
     */
    private void launchPhotoCapture() {
        if (session.hasPermissions(permissions)) {
            if (cropLauncher != null) {
                // With no source URI, the cropper starts by choosing an image itself, and its
                // result comes back to onCropResult.
                cropLauncher.launch(new CropImageContractOptions(null, cropOptions));
            }
        } else if (permissionLauncher != null) {
            String html = htmlProvider.getRequest();
            View v = View.inflate(activity, R.layout.dialog_layer, null);
            TextView tv_ = v.findViewById(R.id.dialog_text);
            // The Html.fromHtml form that takes a mode flag exists from Android N onward, and
            // older versions use the one-argument form. Both return a Spanned, which
            // createLinkTouchListener needs.
            tv_.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html));
            tv_.setOnTouchListener(createLinkTouchListener(tv_));
            new DialogBuilder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.warning)
                    .setView(v)
                    .setNegativeButton(R.string.cancel, WebAppBridge::onPermissionCancel)
                    .setPositiveButton(R.string.allow, this::requestPermissionsClick).show();
        }
    }

    private static void onPhotoCancel(DialogInterface dialog, int which) { }

    private static void onPermissionCancel(DialogInterface dialog, int which) {
    }

    private void onPhotoConfirm(Bitmap b, String type, DialogInterface dialog, int which) {
        uploadImage(b, type);
    }

    /**
     * Restarts capture by type string. Any type other than "ktp" or "selfie" does nothing.
     */
    private void onPhotoRetry(String type, DialogInterface dialog, int which) {
        if (type.equals("ktp")) {
            takePhotoKTP();
        } else if (type.equals("selfie")) {
            takePhotoSelfie();
        }
    }

    private static void onImageOk(DialogInterface dialog, int which) {
    }

    private static void onNoticeOk(DialogInterface dialog, int which) {
    }

    private static void onAlertOk(DialogInterface dialog, int which) {
    }

    // Writes the picked date as dd-MM-yyyy into the target field of the page.
    private void onDateSelected(DialogInterface dialog, CalendarView view, int year, int month, int dayOfMonth) {
        String day = String.valueOf(dayOfMonth);
        // CalendarView months are zero-based, hence the +1. For example, month 8 becomes "9" and
        // is then padded to "09", just as day 5 becomes "05".
        String m = String.valueOf(month + 1);
        String y = String.valueOf(year);

        if (day.length() == 1) {
            day = "0"+day;
        }
        if (m.length() == 1) {
            m = "0"+m;
        }

        String date = day + "-" + m + "-" + y;
        if (webView != null) {
            // JSONObject.quote turns the id into a quoted, escaped JavaScript string literal. The
            // date holds only digits and dashes, so it goes in as is. The change event lets the
            // page's listeners react.
            webView.loadUrl("javascript:(function(){var e = document.getElementById(" + JSONObject.quote(targetFieldId) + "); e.value = '" + date + "';" + "e.dispatchEvent(new Event('change'));})()");
        }
        // The dialog closes on the first date change, so a single tap picks the date.
        dialog.dismiss();
    }

    /**
     * A cancelable sheet's button just closes the sheet. A non-cancelable sheet's button exits the
     * app.
     */
    private void onBottomSheetButtonClick(boolean desc, BottomSheetDialog d, View v_) {
        if (desc) {
            d.dismiss();
        } else {
            ExitActivity.exitApp(activity);
        }
    }

    /**
     * Runs once the sheet is shown. Setting the peek height to the content view's height opens the
     * sheet at that height instead of the default peek. The close button is wired here because it
     * needs the shown dialog.
     */
    private void onBottomSheetShown(View v, ImageButton btn, boolean desc, DialogInterface dialog) {
        var d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(v.getHeight());
        }
        btn.setOnClickListener(v_ -> onBottomSheetButtonClick(desc, d, v_));
    }

    /**
     * Unsuccessful results are ignored without a message. A successful result with no bitmap shows
     * an error dialog.
     */
    private void onCropResult(Activity activity, CropImageView.CropResult result) {
        if (result.isSuccessful()) {
            Bitmap bitmap = result.getBitmap(activity);
            if (bitmap != null) {
                showPhotoPreview(bitmap, photoMode == ktpType ? "ktp" : "selfie");
            } else {
                ErrorDialogHelper.showErrorDialog(activity, "Terjadi kesalahan!", false);
            }
        }
    }

    /**
     * Acts only during a photo flow. When the camera is granted, releases below Android R also
     * need the storage grant before the cropper opens, while later releases go straight to it.
     * When the camera is refused, the rejected-permission text is shown with a button to the
     * settings page.
     */
    private void onPermissionResult(Activity activity, Map<String, Boolean> result) {
        if (photoMode == ktpType || photoMode == selfieType) {
            if (Boolean.TRUE.equals(result.get(Manifest.permission.CAMERA))) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (Boolean.TRUE.equals(result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        if (cropLauncher != null) {
                            cropLauncher.launch(new CropImageContractOptions(null, cropOptions));
                        }
                    } else {
                        // On older releases, a refused storage grant sends the user straight to
                        // the app's settings page.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
                    }
                } else {
                    if (cropLauncher != null) {
                        cropLauncher.launch(new CropImageContractOptions(null, cropOptions));
                    }
                }
            } else {
                // An empty rejected text means no dialog is shown at all.
                String html = htmlProvider.getRejected();
                if (!html.isEmpty()) {
                    View v = View.inflate(activity, R.layout.dialog_layer, null);
                    TextView tv_ = v.findViewById(R.id.dialog_text);
                    tv_.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html));
                    tv_.setOnTouchListener(createLinkTouchListener(tv_));
                    new DialogBuilder(activity)
                            .setCancelable(false)
                            .setTitle(R.string.warning)
                            .setView(v)
                            .setNegativeButton(R.string.cancel, WebAppBridge::onNoopPositive)
                            .setPositiveButton(R.string.open_settings, (dialog, which) -> openAppSettings(activity, dialog, which))
                            .show();
                }
            }
        }
    }

    // Puts the picked contact value into the target field and fires its change event.
    private void injectFieldValue(String phone, String name, String label) {
        // Does nothing unless both the target id and the WebView are set. The phone is quoted with
        // JSONObject.quote so that quotes in it cannot break the script.
        if (targetFieldId != null && webView != null) {
            // Only the first value, the picked number, is written to the field; the others are not used.
            webView.loadUrl("javascript:(function(){var e = document.getElementById(" + JSONObject.quote(targetFieldId) + "); e.value = " + JSONObject.quote(phone) + ";" + "e.dispatchEvent(new Event('change'));})()");
        }
    }

    /**
     * The type picks the color and icon: "error", "success" and "warning" each have their own,
     * while "info" and any unknown value share the aqua info look. Arguments come in as title,
     * type, message, although showAlert passes title, message, type.
     */
    private void showStatusAlert(String title, String type, String message) {
        int img = 0, bgColor;
        switch (type) {
            case "error":
                bgColor = R.color.reddish;
                img = R.drawable.ic_error;
                break;
            case "success":
                bgColor = R.color.mint;
                img = R.drawable.ic_check;
                break;
            case "warning":
                bgColor = R.color.tangerine;
                img = R.drawable.ic_warning;
                break;
            case "info":
            default:
                bgColor = R.color.color_aqua;
                img = R.drawable.ic_info;
                break;
        }

        View v = View.inflate(activity, R.layout.dialog_status, null);
        RelativeLayout bg = v.findViewById(R.id.status_dialog_box);
        TextView titleText = v.findViewById(R.id.title);
        titleText.setText(title);
        // The layout's back control and footer button are hidden so that the dialog's OK button is
        // the only action.
        v.findViewById(R.id.statusBack).setVisibility(View.GONE);
        ImageView imageView = v.findViewById(R.id.status_img);
        bg.setBackgroundColor(activity.getResources().getColor(bgColor));
        imageView.setImageResource(img);
        ((TextView)v.findViewById(R.id.dialog_text)).setText(message);
        v.findViewById(R.id.btn_status_footer).setVisibility(View.GONE);
        new DialogBuilder(activity)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, WebAppBridge::onNoticeOk)
                .show();
    }

    /**
     * Goes back through the public method, which posts again; runOnUiThread runs the action at
     * once when the caller is already on the UI thread.
     */
    private void showDefaultBottomSheet(String title, String content) {
        showBottomSheetDialog(title, content, true);
    }

    /**
     * desc controls both whether the sheet can be cancelled and what its close button does: true
     * dismisses, false exits the app. So a sheet built with false can only be left by exiting.
     */
    private void buildBottomSheet(String title, String content, boolean desc) {
        View v = View.inflate(activity, R.layout.bottom_sheet_html, null);
        ImageButton btn = v.findViewById(R.id.btnDismiss);
        ((TextView)v.findViewById(R.id.title)).setText(title);
        WebView web = v.findViewById(R.id.web);
        // BlockingWebViewClient cancels every link navigation inside the sheet, so the HTML
        // content stays in place.
        web.setWebViewClient(new BlockingWebViewClient(this));
        session.loadHtmlContent(activity, web, content, this);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setCancelable(desc);
        bottomSheetDialog.setContentView(v);
        bottomSheetDialog.setOnShowListener(dialog -> onBottomSheetShown(v, btn, desc, dialog));
        bottomSheetDialog.show();
    }

    /**
     * The listener is attached after the dialog is shown so it holds the DialogInterface that
     * onDateSelected dismisses.
     */
    private void attachDateListener(CalendarView cal, DialogInterface dialog) {
        cal.setOnDateChangeListener((view, year, month, dayOfMonth) -> onDateSelected(dialog, view, year, month, dayOfMonth));
    }

    /**
     * The dialog has no buttons; it closes when a date is picked or when it is cancelled.
     */
    private void showCalendarDialog() {
        CalendarView cal = new CalendarView(activity);
        Dialog d = new DialogBuilder(activity)
                .setView(cal).create();
        d.setOnShowListener(dialog -> attachDateListener(cal, dialog));
        d.show();
    }

    /**
     * Shows a zoomable image decoded from base64 in a dialog that cannot be cancelled and closes
     * with OK.
     */
    private void showImageDialog(String base64) {
        SubsamplingScaleImageView subsampling = new SubsamplingScaleImageView(activity);
        subsampling.setZoomEnabled(true);
        subsampling.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Glide decodes the bytes asynchronously and hands them to BitmapTarget, which fills the
        // view when they are ready. The dialog shows right away and stays empty until then.
        // Base64.decode throws IllegalArgumentException on input that is not valid base64.
        Glide.with(activity.getApplicationContext())
                .load(Base64.decode(base64, Base64.DEFAULT))
                .into(new BitmapTarget(this, subsampling));
        new DialogBuilder(activity)
                .setView(subsampling)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, WebAppBridge::onImageOk)
                .show();
    }

    /**
     * Not cancelable, so only hideLoadingBar or another showLoadingBar call closes it.
     */
    private void showLoading(String text) {
        // Dismisses any earlier dialog before replacing the field.
        hideLoading();
        loadingDialog = new LoadingDialog.Builder(activity)
                .setMessage(text)
                .setCancelable(false).build();
        loadingDialog.show();
    }
    // endregion

}
