/*
 * Turns receipt data into a PNG saved to shared storage, in one of two modes chosen by the
 * launching intent. With a "base64img" extra it decodes that image, obtains write permission where
 * needed, saves it and opens a share chooser for it. Otherwise it fills the receipt layout from
 * the extras and a Receipt object, waits for a layout pass, draws the layout into a bitmap and
 * returns the saved image's URI to the caller. saveImage serves both paths. On API 29 and later it
 * goes through MediaStore; before that it writes a file under external storage and exposes it
 * through FileProvider.
 */
package com.w38s;

import app.config.AppPrefs;
import app.config.Receipt;

import app.data.ToastUtil;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ShareActivity extends Activity {
    String header;
    String footer;
    Receipt receipt;
    /**
     * Text put in place of each "{HARGA}" token in row values.
     */
    String price;
    /**
     * Display name for the saved receipt image, taken from the "file_name" extra.
     */
    String fileName;
    boolean printLogo;

    /**
     * Draws the laid-out view into a bitmap of the same size. ARGB_8888 keeps four bytes per
     * pixel, so a 400 by 800 layout needs about 1.28 MB before compression.
     */
    private void captureLayout(LinearLayout layout) {
        android.graphics.Bitmap originalBitmap;
        layout.setDrawingCacheEnabled(true);
        // createBitmap rejects a zero width or height, so this must run only after the layout has
        // been measured.
        originalBitmap = android.graphics.Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(originalBitmap);
        layout.draw(canvas);
        layout.setDrawingCacheEnabled(false);
        android.content.Intent resultIntent = new android.content.Intent();
        // If saving fails, saveImage returns null and the screen closes without a result.
        android.net.Uri savedUri = saveImage(fileName, originalBitmap);
        if (savedUri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        resultIntent.putExtra("image_uri", savedUri.toString());
        // The caller reads the saved image location from "image_uri".
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Returns a URI for the written PNG, or null when the place to write it cannot be created.
     * Callers treat null as failure and close the screen.
     */
    private android.net.Uri saveImage(String displayName, android.graphics.Bitmap bitmap) {
        android.net.Uri imageUri = null;
        java.io.OutputStream fos = null;
        // From API 29, MediaStore lets an app add to shared Pictures without the storage
        // permission, which is why the permission result handler lets these versions through.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            android.content.ContentResolver resolver = getContentResolver();
            android.content.ContentValues contentValues = new android.content.ContentValues();
            contentValues.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME,
                    displayName );
            contentValues.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The image goes into a subfolder of Pictures named after the package.
            contentValues.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/" + getPackageName());

            // insert returns null if the provider refuses the row; in that case nothing is written
            // and null is returned.
            imageUri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            if (imageUri != null) {
                try {
                    fos = (java.io.FileOutputStream) resolver.openOutputStream(imageUri);
                    if (fos != null) {
                        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (java.io.IOException e) {
                    // Do nothing
                }
            }

        } else {
            // Before API 29 the folder sits at the root of external storage and is named after the
            // package. mkdir creates only this last level.
            java.io.File directory = new java.io.File(
                    android.os.Environment.getExternalStorageDirectory() + "/" + getPackageName());
            java.io.File file = new java.io.File(
                    android.os.Environment.getExternalStorageDirectory() + "/" + getPackageName()
                            + "/" + displayName);

            if (!directory.exists()) {
                if (!directory.mkdir()) {
                    ToastUtil.makeToast(getApplicationContext(),"Gagal membuat direktori.", Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                    return null;
                }
            }

            if (file.exists()) {
                file.delete(); // Hapus file lama jika ada
            }

            try {
                // Opening the stream creates the file; a failure surfaces as
                // FileNotFoundException, which this IOException catch covers.
                fos = new java.io.FileOutputStream(file);
                // The URI returned for pre-29 is a content URI from the app's FileProvider.
                imageUri = androidx.core.content.FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            } catch (java.io.IOException e) {
                ToastUtil.makeToast(getApplicationContext(),"Gagal menyimpan gambar.", Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                return null;
            }
        }

        // PNG is lossless, so the quality value 100 has no effect. Errors on flush or close are
        // ignored and the URI is still returned.
        if (fos != null && imageUri != null) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
                fos.close();
            } catch (java.io.IOException e) {
                // Do nothing
            }
        }
        return imageUri;
    }

    private void shareImage() {
        // onCreate takes this path only when the extra exists; its text must be valid Base64.
        byte[] decodedBytes = android.util.Base64.decode(getIntent().getStringExtra("base64img"), Base64.DEFAULT);
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");

        // Let the receiving app read the shared image URI
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Construct the file name with a timestamp
        String fileName = "share-image-" + System.currentTimeMillis() + ".png";
        // This local fileName hides the field. A clock reading of 1234 ms gives
        // share-image-1234.png, so each share writes a new file.
        android.net.Uri savedUri = saveImage(fileName, bitmap);
        if (savedUri == null) {
            onBackPressed();
            finish();
            return;
        }
        // EXTRA_STREAM carries the saved URI; with the read grant flag set above, the chosen app
        // can open it.
        intent.putExtra(android.content.Intent.EXTRA_STREAM, savedUri);

        // The chooser is started before this screen leaves, so the share sheet stays up after the
        // activity goes away.
        startActivity(android.content.Intent.createChooser(intent, getString(R.string.btnShareReceipt)));
        onBackPressed();
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade pair is used for every back exit, including the failure paths in shareImage and
        // in the permission result.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presence of "base64img" picks share mode; without it the screen builds and captures
        // a receipt.
        if (getIntent().hasExtra("base64img")) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            setContentView(R.layout.activityImageGenerate);
            // Below API 23, permissions are granted at install time, so no runtime request is
            // made.
            boolean granted = android.os.Build.VERSION.SDK_INT < 23
                    || AppPrefs.getInstance(this).hasPermissions(
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!granted) {
                // Request code 1 is matched in onRequestPermissionsResult, which either continues
                // to shareImage or exits.
                requestPermissions(
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                shareImage();
            }
        } else {
            // get data from intent
            header = getIntent().getStringExtra("header");
            footer = getIntent().getStringExtra("footer");
            fileName = getIntent().getStringExtra("file_name");
            price = getIntent().getStringExtra("harga");
            printLogo = getIntent().getBooleanExtra("print_logo", false);
            // The receipt is required on this path: its date, header, rows, placeholder and footer
            // are all read below.
            receipt = (Receipt) getIntent().getSerializableExtra("data");
            // initialize layout
            setContentView(R.layout.activityReceipt);
            AppPrefs appPrefs = AppPrefs.getInstance(this);
            // Tampilkan logo
            ImageView printLogoView = findViewById(R.id.printLogo);
            if (printLogo) {
                printLogoView.setVisibility(android.view.View.VISIBLE);
            } else {
                printLogoView.setVisibility(android.view.View.GONE);
            }
            // Header
            TextView headerText = findViewById(R.id.header);
            headerText.setText(header);
            // Title
            TextView titleText= findViewById(R.id.title);
            titleText.setText(receipt.getDate());
            // Message
            TextView messageText = findViewById(R.id.message);
            messageText.setText(receipt.getHeader());
            // Status
            if (receipt.getSubtitle() != null && !receipt.getSubtitle().isEmpty()) {
                // The subtitle is shown in the view with id btnChooseBank; a null or empty
                // subtitle hides that view.
                TextView statusText = findViewById(R.id.btnChooseBank);
                statusText.setText(receipt.getSubtitle());
            } else {
                findViewById(R.id.btnChooseBank).setVisibility(android.view.View.GONE);
            }

            LinearLayout receiptDataTable = findViewById(R.id.receiptDataTable);
            // Each row is a two-element String array. Index 0 fills the left label and index 1 the
            // right one after price substitution, so "Total {HARGA}" with price "10.000" shows
            // "Total 10.000".
            for(int i = 0; i < receipt.getRows().size(); i++){
                android.view.View view = View.inflate(ShareActivity.this, R.layout.activityReceiptDataTable, null);
                TextView questionText = view.findViewById(R.id.question);
                questionText.setText(((String[]) receipt.getRows().get(i))[0]);
                TextView answerText = view.findViewById(R.id.answer);
                answerText.setText(((String[]) receipt.getRows().get(i))[1].replace("{HARGA}", price));
                receiptDataTable.addView(view);
            }

            // A non-empty placeholder shows the hint as the label and the placeholder as the
            // value. Otherwise the label's parent, which holds the whole input row, is hidden.
            if (!receipt.getPlaceholder().isEmpty()) {
            TextView inputLabel = findViewById(R.id.inputLabel);
                inputLabel.setText(receipt.getHint());
                TextView inputText = findViewById(R.id.inputText);
                inputText.setText(receipt.getPlaceholder());
            } else {
                android.view.View inputView = findViewById(R.id.inputLabel);
                ((LinearLayout) inputView.getParent()).setVisibility(android.view.View.GONE);
            }
            // Footer
            if (!footer.isEmpty()) {
                // The footer extra is shown only when it is non-empty; the receipt's own footer
                // goes to the help text below instead.
                TextView footerText = findViewById(R.id.footer);
                footerText.setText(footer);
            } else {
                findViewById(R.id.footer).setVisibility(android.view.View.GONE);
            }
            // Help Text
            TextView helpTextView = findViewById(R.id.helpText);
            helpTextView.setText(receipt.getFooter());


            // Tunggu beberapa saat agar layout ter-render, lalu capture screenshot
            android.widget.LinearLayout receiptLayout = findViewById(R.id.receiptLayout);
            // post defers capture until the main thread has run its queued work, including the
            // layout pass that gives the receipt its final size.
            receiptLayout.post(() -> captureLayout(receiptLayout));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Proceeds when a result exists and either the permission was granted or the device is on
        // API 29 or later, where saveImage uses MediaStore. An empty result, as when the request
        // is interrupted, falls through to the exit.
        if (requestCode == 1) {
            // Periksa apakah izin diberikan
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || android.os.Build.VERSION.SDK_INT >= 29)) {
                // Izin diberikan atau tidak diperlukan (Android 10+), lanjutkan operasi penyimpanan
                shareImage();
            } else {
                // Izin tidak diberikan
                // Kembali ke Activity sebelumnya jika memungkinkan
                onBackPressed();
                finish();
            }
        }
    }
}
