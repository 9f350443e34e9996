/*
 * Shows and updates a progress notification while a remote recording downloads. When started with
 * an intent it reads the file name, posts the notification and registers a download listener with
 * MinovexLib. The listener redraws progress in steps, and once the status turns nonzero it asks
 * the media scanner to index the record folder, removes the notification, clears
 * DeviceRecordActivity.isDownloading and stops the service. onDestroy removes the listener again.
 */
package com.aldavio.aldavio_ipc_service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.activity.DeviceRecordActivity;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

public class DownloadProService extends Service {
    private Notification notification = null;
    private NotificationManager manager = null;
    private String fileName;
    private static final int NOTIFICATION_ID = 18;
    /**
     * Progress count at the last notification redraw; set back to 0 when a download ends, so the
     * next download starts from zero.
     */
    int last_count;

    @Override
    public void onCreate() {
        Log.e("DBC", "service oncreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.e("DBC", "service onStart");
        // A null intent skips setup entirely, so no notification is posted and no listener is
        // registered.
        if (intent != null) {
            fileName = intent.getStringExtra("fileName");
            initNotifycation();
        }
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("DBC", "service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initNotifycation() {
        // Uses the legacy Notification constructor with a custom RemoteViews layout; the progress
        // bar starts at 0 of 100.
        notification = new Notification(R.drawable.download_icon, this.getResources().getString(R.string.record_downloading), System.currentTimeMillis());
        notification.icon = R.drawable.download_icon;
        notification.contentView = new RemoteViews(this.getApplication().getPackageName(),
                R.layout.download_notifycation_layout);
        notification.contentView.setProgressBar(R.id.pro, 100, 0, false);
        notification.contentView.setTextViewText(R.id.task_name, fileName);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);

        MinovexLib.GetInstance().setDownloadRemoteRecListener(
                new MinovexLib.OnDownloadRemoteRecListener() {

                    @Override
                    public void OnDownloadRemoteRec(int total, int count, int status) {
                        Log.e("DBC", "下载状态----" + status+"----"+last_count);
                        Log.e("DBC", "progress----" + total + "/" + count);
                        // only refresh the notification after enough progress to avoid flooding it
                        if (count - last_count > 15) {
                            // The bar's max becomes the reported total, replacing the initial 100;
                            // for example, count 40 after a last count of 20 is 20 above it, more
                            // than 15, so the bar redraws.
                            notification.contentView.setProgressBar(R.id.pro, total, count, false);
                            last_count = count;
                            manager.notify(NOTIFICATION_ID, notification);
                        }
                        // Any nonzero status ends the download; only status 1 shows the completion
                        // toast, and other values end without one.
                        if (status != 0) {
                            scanFile();
                            last_count = 0;
                            manager.cancel(NOTIFICATION_ID);
                            DeviceRecordActivity.isDownloading = false;
                            DownloadProService.this.stopSelf();
                            if (status == 1) {
                                Toast.makeText(getApplicationContext(), R.string.download_complete, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });


    }

    @Override
    public void onDestroy() {
        // Clearing the listener keeps download callbacks from reaching this service's notification
        // after the service is destroyed.
        MinovexLib.GetInstance().setDownloadRemoteRecListener(null);
        super.onDestroy();
    }

    private void scanFile() {
        // API 19 and above ask for a scan of the record path with ACTION_MEDIA_SCANNER_SCAN_FILE;
        // older versions broadcast ACTION_MEDIA_MOUNTED for that path instead.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            String path = "file://" + MinovexIpcUtil.getRecordPath();
            Uri contentUri = Uri.parse(path);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + MinovexIpcUtil.getRecordPath())));
        }
    }
}
