/*
 * Gson model for a chapter response: the list of strings under "img" and a disqus string. The list
 * keeps its null default when the key is missing.
 */
package kc.app.reader.net.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChapterContent {
    @SerializedName("img")
    @Expose
    private java.util.List<String> img = null;

    @SerializedName("disqus")
    @Expose
    private String disqus;

    public String getDisqus() {
        return disqus;
    }

    public void setDisqus(String disqus) {
        this.disqus = disqus;
    }

    public java.util.List<String> getImg() {
        return img;
    }

    public void setImg(java.util.List<String> img) {
        this.img = img;
    }

}
