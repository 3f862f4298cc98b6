/*
 * Starts a system DownloadManager download of an APK when a client binds, reading the URL from the
 * intent extra download_url. The file is saved as haoGame.apk in the public Downloads directory,
 * with a notification titled for the app download. Binding returns an empty Binder subclass, so a
 * bound client gets no methods to control or query the download.
 */
package com.brimerex.haogames.sdk.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

public class DownLoadService extends Service {
    private final DownLoadBinder binder = new DownLoadBinder();
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue, which DownloadManager uses to identify this request.
     */
    private long downloadId;

    private void startDownload(String url) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Marking the file as an Android package lets the system hand it to the package installer
        // when opened.
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "haoGame.apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("好游戏App下载中");
        request.setDescription("请稍后...");
        downloadId = downloadManager.enqueue(request);
    }

    public class DownLoadBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        startDownload(intent.getStringExtra("download_url"));
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means the system does not call onRebind for this service.
        return false;
    }
}
