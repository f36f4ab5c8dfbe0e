/*
 * Downloads a URL through the system DownloadManager into the public Downloads folder, first
 * offering to reuse an earlier finished download. Unless force is set, startDownload scans
 * successful downloads for a file in the same folder whose name starts with the base of fileName.
 * If one is found, it asks whether to download again (dialogListener sets force and restarts) or
 * view it (buttonListener). Otherwise it enqueues a request and shows a progress dialog; once that
 * dialog is shown, a background thread polls the download row every 200 ms and opens the finished
 * file through a FileProvider URI.
 */
package app.dialog;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.w38s.R;

import java.io.File;

public class FileDownloader {

    private final Activity activity;
    private final String  url;
    private final String fileName;
    /**
     * Newest matching earlier download found by the scan; reset to null on each start and read by
     * buttonListener.
     */
    private File file;
    /**
     * Once dialogListener sets this to true it is never cleared, so every later startDownload on
     * this instance skips the scan.
     */
    private boolean force;

    public FileDownloader(Activity activity, String url, String fileName){

        this.activity = activity;
        this.url      = url;
        this.fileName = fileName;
        this.force    = false;
    }


    private void dialogListener(DialogInterface dialog, int which) {
        this.force = true;
        startDownload();
    }

    private void buttonListener(DialogInterface dialog, int which) {
        // getUriForFile throws if no FileProvider with the authority "<package>.provider" covers
        // the file.
        Uri uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", this.file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The MIME type comes from the content resolver, and the read-permission flag lets the
        // viewing app open the content URI.
        intent.setDataAndType(uri, this.activity.getContentResolver().getType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public void startDownload() {
        this.file = null;

        // The target is Downloads/<app name>/<fileName>; only when that folder is missing and
        // cannot be created does the file go straight into Downloads, e.g. "report.pdf" becomes
        // Downloads/report.pdf.
        File temp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+File.separator+activity.getString(R.string.app_name));
        if(!temp.exists() && !temp.mkdir()) temp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+File.separator+fileName);
        else temp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+File.separator+activity.getString(R.string.app_name)+File.separator+fileName);

        final File mainFile = temp;

        DownloadManager manager = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);

        if(!this.force) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor downloads = manager.query(query);
            int totalDownloads = downloads.getCount();
            // The cursor is positioned on the first row, then advanced once per iteration for
            // exactly getCount rows.
            downloads.moveToFirst();
            long date = 0;
            for (int i = 0; i < totalDownloads; i++) {
                Uri uri = Uri.parse(downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                if (uri != null && uri.getPath() != null) {
                    File file = new File(uri.getPath());
                    String parent = file.getParent();
                    if (parent != null) {
                        // Local URIs carry spaces as %20, so only that escape is decoded before
                        // comparing with the target folder, which may contain spaces from the app
                        // name.
                        parent = parent.replace("%20", " ");
                        // The prefix is the text before the first dot, so for "report.pdf" both
                        // "report.pdf" and "report-1.pdf" match; the largest lastModified wins.
                        if (parent.equals(mainFile.getParent()) &&
                                file.getName().startsWith(this.fileName.split("\\.")[0]) && (date < file.lastModified())) {
                            date = file.lastModified();
                            this.file = file;
                        }
                    }
                }
                downloads.moveToNext();
            }
            downloads.close();
            if (this.file != null) {
                new DialogBuilder(this.activity)
                        .setTitle("Download")
                        .setMessage("File sebelumnya sudah diunduh, apakah kamu ingin mengunduh ulang?")
                        .setPositiveButton("Unduh Ulang", this::dialogListener)
                        .setNegativeButton("Lihat File", this::buttonListener)
                        .show();
                // Returning here means nothing is enqueued until the user picks one of the two
                // buttons.
                return;
            }
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.url));
        request.allowScanningByMediaScanner();
        request.setTitle(this.fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(mainFile));

        // The returned id is the only link between this dialog and the queued download; the
        // polling thread filters on it.
        final long downloadID = manager.enqueue(request);

        final View inflatedLayout = View.inflate(this.activity, R.layout.dialog_progress_bar, null);
        final ProgressBar progressBar = inflatedLayout.findViewById(R.id.progressBar);
        final TextView textView = inflatedLayout.findViewById(R.id.TextViewUnlimitedProgress);
        textView.setText("0%");
        progressBar.setProgress(0);

        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.setView(inflatedLayout);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        // Polling starts only once the dialog is visible. The loop ends on success, when the user
        // closes the dialog, or when the download is no longer listed. A failed download keeps
        // polling until the dialog is dismissed.
        dialog.setOnShowListener((dialogInterface) -> {
            new Thread(() -> {
                // q acts as the loop flag: 1 keeps polling, 0 stops after the current pass.
                int q = 1;
                while(q==1) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadID);
                    Cursor downloadedFile = manager.query(query);
                    // A null cursor or an empty result (download no longer listed) ends polling at
                    // once.
                    if(downloadedFile == null) break;
                    if(!downloadedFile.moveToFirst()) { downloadedFile.close(); break; }
                    int downloadBytes = downloadedFile.getInt(downloadedFile.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int fileBytes = downloadedFile.getInt(downloadedFile.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int status = downloadedFile.getInt(downloadedFile.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if(status==DownloadManager.STATUS_SUCCESSFUL) {
                        // The file is only opened if the dialog is still up, so closing it first
                        // suppresses the automatic viewer.
                        if(dialog.isShowing()) {
                            Uri uri = Uri.parse(downloadedFile.getString(downloadedFile.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                            if(uri!=null && uri.getPath()!=null)
                                this.activity.runOnUiThread(() -> new Handler().postDelayed(() -> {
                                    dialog.dismiss();
                                    Uri fileUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", new File(uri.getPath()));
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(fileUri, this.activity.getContentResolver().getType(fileUri));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    this.activity.startActivity(intent);
                                }, 1000));
                        }
                        q = 0;
                    }
                    // The multiplication is done in long so large files do not overflow int:
                    // 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
                    int finalpercent = (int) (downloadBytes*100L/fileBytes);
                    // Views may only be touched on the main thread, so each update is posted there
                    // and skipped once the dialog has closed.
                    this.activity.runOnUiThread(() -> {
                        if(dialog.isShowing()) {
                            progressBar.setProgress(finalpercent);
                            textView.setText(finalpercent + "%");
                        }
                    });

                    downloadedFile.close();
                    try { Thread.sleep(200); } catch (InterruptedException e) { }
                    // Checked after the sleep, so closing the dialog stops the loop within about
                    // 200 ms.
                    if(!dialog.isShowing()) q=0;
                }
            }).start();
        });

        // Showing fires the OnShowListener above, which is what starts the polling thread.
        dialog.show();
    }
}
