/*
 * blockingDownload reads the whole body into memory and checks its size both before and during the
 * read, then decodes it. close may run on another thread while a download is in progress. That is
 * why the shared fields are volatile, and why close both cancels the future and closes the stream
 * to unblock a pending read.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Future;

/**
 * Downloads a notification's image (at most 1 MiB) and decodes it. `future` is the running
 * download and `task` its outcome; close cancels a download that is no longer waited for.
 */
public final class ImageDownload implements Closeable {
    private static final int MAX_IMAGE_SIZE_BYTES = 1024 * 1024;

    public final URL url;
    public volatile Future future;
    public PendingTask task;
    private volatile InputStream connectionInputStream;

    public ImageDownload(URL url) {
        this.url = url;
    }

    public Bitmap blockingDownload() throws IOException {
        if (Log.isLoggable("FirebaseMessaging", Log.INFO)) {
            Log.i("FirebaseMessaging", "Starting download of: " + url);
        }
        URLConnection connection = url.openConnection();
        // The header check rejects oversized images early. An unknown length (-1) passes here and
        // is caught by the read loop instead.
        if (connection.getContentLength() > MAX_IMAGE_SIZE_BYTES) {
            throw new IOException("Content-Length exceeds max size of " + MAX_IMAGE_SIZE_BYTES);
        }
        byte[] bytes;
        try (InputStream in = connection.getInputStream()) {
            // Published so close can close the stream and break a read that is blocked.
            connectionInputStream = in;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
                // Checked after each 8 KiB chunk, so the buffer can pass the limit by at most one
                // chunk before failing.
                if (out.size() > MAX_IMAGE_SIZE_BYTES) {
                    throw new IOException("Image exceeded max size of " + MAX_IMAGE_SIZE_BYTES);
                }
            }
            bytes = out.toByteArray();
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // decodeByteArray returns null for bytes it can't decode, and that is turned into an
        // IOException.
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + url);
        }
        return bitmap;
    }

    @Override
    public void close() {
        Future running = future;
        if (running != null) {
            // true interrupts the thread running the download if it has already started.
            running.cancel(true);
        }
        InputStream in = connectionInputStream;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // The download is abandoned either way.
            }
        }
    }
}
