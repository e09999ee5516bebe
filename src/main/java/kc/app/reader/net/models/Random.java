/*
 * Gson fills a response that carries only a comic id.
 */
package kc.app.reader.net.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Random {

    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

}
