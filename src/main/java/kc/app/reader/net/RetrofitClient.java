package kc.app.reader.net;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Builds a Retrofit for baseUrl with a Gson converter. When the JVM system property "api.url"
     * is set (for example http://127.0.0.1:PORT/v3/), it is used in place of baseUrl.
     */
    public static Retrofit getClient(Context context, String baseUrl) {
        String url = System.getProperty("api.url", baseUrl);
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
