/*
 * Gson fills a comic's detail response. Scalar values, including counts, rating and release date,
 * are kept as strings with no parsing. Genres arrive as a list of strings and chapters as a list
 * of chapter entries, and any key absent from the JSON leaves its field null.
 */
package kc.app.reader.net.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comic {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("nativeTitle")
    @Expose
    private String nativeTitle;
    /**
     * Kept as the server sends it; callers that need a number must parse it.
     */
    @SerializedName("totalChapter")
    @Expose
    private String totalChapter;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("author")
    @Expose
    private String author;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("releaseDate")
    @Expose
    private String releaseDate;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * The field name follows the JSON key "sinopsis".
     */
    @SerializedName("sinopsis")
    @Expose
    private String sinopsis;
    @SerializedName("disqus")
    @Expose
    private String disqus;
    @SerializedName("genre")
    @Expose
    private java.util.List<String> genre;
    /**
     * Each element maps through the chapter model of this package, not the app-side one.
     */
    @SerializedName("chapters")
    @Expose
    private java.util.List<Chapter> chapters;

    public String getTitle() {
        return title;
    }

    public String getNativeTitle() {
        return nativeTitle;
    }

    public String getTotalChapter() {
        return totalChapter;
    }

    public String getStatus() {
        return status;
    }

    public String getAuthor() {
        return author;
    }

    public String getType() {
        return type;
    }

    public String getRating() {
        return rating;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getImage() {
        return image;
    }

    public String getSinopsis() {
        return sinopsis;
    }

    public String getDisqus() {
        return disqus;
    }

    public java.util.List<String> getGenre() {
        return genre;
    }

    public java.util.List<Chapter> getChapters() {
        return chapters;
    }

}
