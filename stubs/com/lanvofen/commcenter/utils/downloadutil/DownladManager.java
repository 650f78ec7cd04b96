// Stand-in for the maker's common library DownladManager: downloads a URL with OkHttp (2) into a
// file of the app's pictures folder (named by MediaUitl.getFileName), reporting progress in
// percent, then the file's path, or a failure, to the listener (on the download thread).
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.os.Environment;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps one shared instance, which is replaced whenever getInstance gets a different application
 * context. All downloads share one OkHttpClient. downloadFile settles the target file before the
 * request starts, so a malformed URL reports failure at once on the caller's thread. Progress is
 * reported only when the body length is known and the whole percent changes. A failed copy deletes
 * the partly written file.
 */
public class DownladManager {

    public interface FileCacheManagerDownLoadListener {
        void onDownLoadSucceed(String path);

        void onDownLoadFailure();

        void onDonwLoading(int progress);
    }

    private static DownladManager sInstance;
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    private DownladManager(Context context) {
        this.context = context;
    }

    public static synchronized DownladManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.context != app) {
            sInstance = new DownladManager(app);
        }
        return sInstance;
    }

    public void downloadFile(String url, final FileCacheManagerDownLoadListener listener) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        final File file = new File(dir, MediaUitl.getFileName(url));
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            listener.onDownLoadFailure();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onDownLoadFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    listener.onDownLoadFailure();
                    return;
                }
                long total = response.body().contentLength();
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastProgress = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            int progress = (int) (done * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onDonwLoading(progress);
                            }
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    listener.onDownLoadFailure();
                    return;
                }
                listener.onDownLoadSucceed(file.getAbsolutePath());
            }
        });
    }
}
