/*
 * Holds one entry's seven values, matching Latest field for field: a thumbnail, the comic ID and
 * title, the chapter title and ID, last-updated text, and a hot flag, each with a getter and
 * setter. Within this package the simple name List refers to this class, so other classes here
 * write java.util.List in full.
 */
package kc.app.reader.models;

public class List {
    private String thumbnail, comicID, comicTitle, chapterTitle, chapterID, lastUpdated;
    /**
     * Boxed, so it may be null; unboxing a null getHot() result into a boolean throws a
     * NullPointerException.
     */
    private Boolean isHot;

    public List(String thumbnail, String comicID, String comicTitle, String chapterTitle, String chapterID, String lastUpdated, Boolean isHot) {
        this.thumbnail = thumbnail;
        this.comicID = comicID;
        this.comicTitle = comicTitle;
        this.chapterTitle = chapterTitle;
        this.chapterID = chapterID;
        this.lastUpdated = lastUpdated;
        this.isHot = isHot;
    }

    /**
     * getHot and setHot are the accessors for isHot; the "is" prefix is dropped.
     */
    public Boolean getHot() {
        return isHot;
    }

    public void setHot(Boolean hot) {
        isHot = hot;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getComicID() {
        return comicID;
    }

    public void setComicID(String comicID) {
        this.comicID = comicID;
    }

    public String getComicTitle() {
        return comicTitle;
    }

    public void setComicTitle(String comicTitle) {
        this.comicTitle = comicTitle;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
