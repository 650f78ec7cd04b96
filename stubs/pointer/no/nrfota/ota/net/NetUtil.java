// Stand-in for the OTA kit's NetUtil: fetches a firmware file with an OkHttp (2) GET and hands the
// response (or failure) to the caller's Callback.
package pointer.no.nrfota.ota.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public final class NetUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private NetUtil() {
    }

    public static void downLoadFirmware(String url, Callback callback) {
        CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }
}
