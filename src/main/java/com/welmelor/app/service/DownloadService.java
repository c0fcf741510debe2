/*
 * Runs each start request's download on its own thread, then stops the service. download makes one
 * call through the shared OkGo client, streams the body to the install path in 8192-byte blocks
 * and reports whole percentages, broadcasting only when the value changes. A non-success status, a
 * missing body or an I/O or argument error ends in a failure broadcast, and on an exception the
 * partly written file is deleted. START_NOT_STICKY means the system does not restart a killed
 * download.
 */
package com.welmelor.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brirolor.global.Constants;
import com.brirolor.global.okhttp.OkGo;
import com.welmelor.app.Manifest;
import com.welmelor.app.entity.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Downloads the update package: "ACTION_START" with the FileInfo under "fileinfo" fetches its URL
 * into Constants.DOWNLOAD_INSTALL_PATH, broadcasting "ACTION_UPDATE" (extra "finished", percent)
 * as it goes and "ACTION_FINISHED" (extra "fileinfo") at the end, or "ACTION_FAILED" when the
 * download fails. The broadcasts carry the app's own permission, which AboutActivity's receiver
 * requires.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or a missing FileInfo, starts nothing.
        if (intent != null && "ACTION_START".equals(intent.getAction())) {
            final FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileinfo");
            if (fileInfo != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(fileInfo);
                        // Runs after download returns, whether it succeeded or failed.
                        stopSelf();
                    }
                }, "download").start();
            }
        }
        return START_NOT_STICKY;
    }

    private void download(FileInfo fileInfo) {
        File file = new File(Constants.DOWNLOAD_INSTALL_PATH);
        Request request = new Request.Builder().url(fileInfo.getUrl()).build();
        // try-with-resources closes the response, and its body with it, on every path, including
        // the early return.
        try (Response response = OkGo.get().getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Timber.d("download: HTTP " + response.code());
                sendBroadcast(new Intent("ACTION_FAILED"), Manifest.permission.JPUSH_MESSAGE);
                return;
            }
            // Creates any missing parent directories before the output stream opens the file.
            file.getParentFile().mkdirs();
            // contentLength is -1 when the server sends no length, and then every computed percent
            // is 0.
            long length = body.contentLength();
            long done = 0;
            int percent = -1;
            byte[] buf = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Example: a length of 2,000,000 with done at 1,234,567 gives 123,456,700 /
                    // 2,000,000 = 61; the product is a long, since done is long.
                    int now = length > 0 ? (int) (done * 100 / length) : 0;
                    // Repeats such as 61 then 61 are skipped, and 100 is held back so that it is
                    // sent once, after the loop.
                    if (now != percent && now < 100) {
                        percent = now;
                        sendUpdate(now);
                    }
                }
            }
            // Sent after the output stream has closed, so a receiver that sees 100 finds the whole
            // file written.
            sendUpdate(100);
            Intent finished = new Intent("ACTION_FINISHED");
            finished.putExtra("fileinfo", fileInfo);
            sendBroadcast(finished, Manifest.permission.JPUSH_MESSAGE);
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException covers a URL that Request.Builder rejects as malformed.
            Timber.d("download: " + e);
            file.delete();
            sendBroadcast(new Intent("ACTION_FAILED"), Manifest.permission.JPUSH_MESSAGE);
        }
    }

    private void sendUpdate(int finished) {
        Intent intent = new Intent("ACTION_UPDATE");
        intent.putExtra("finished", finished);
        sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
