/*
 * Builds the Retrofit ClientService for the current build flavor. getClientService passes the
 * flavor check and a fixed false host flag to buildUrl, so the production api host is always
 * chosen. The flavor only decides the version path.
 */
package kc.app.reader.net;

import android.content.Context;
import android.util.Log;

import kc.app.reader.BuildConfig;

public class Client {

    public static ClientService getClientService(Context context) {

        Boolean useNgrok = false;
        if (BuildConfig.FLAVOR.equals("legacy")) {
            Log.d("APP" ,"Legacy Detected");
            return RetrofitClient.getClient(context, buildUrl(useNgrok, true)).create(ClientService.class);
        } else {
            return RetrofitClient.getClient(context, buildUrl(useNgrok, false)).create(ClientService.class);
        }

    }

    private static String buildUrl(Boolean useNgrok, Boolean legacy) {
        StringBuilder builder = new StringBuilder();

        if (useNgrok) {
            builder.append("https://dev.reader.example");
        } else {
            builder.append("https://api.reader.example");
        }

        // The legacy flavor gets the v2 path and every other flavor gets v3. The trailing slash
        // matters: Retrofit resolves the relative endpoint paths in ClientService under it instead
        // of replacing the last segment.
        if (legacy) {
            builder.append("/v2/");
        } else {
            builder.append("/v3/");
        }
        return builder.toString();
    }
}
