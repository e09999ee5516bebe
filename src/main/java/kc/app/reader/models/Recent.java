/*
 * Holds one reading-history entry: the comic and chapter last opened, their names, the thumbnail
 * URL and when the entry was made. All values are set once in the constructor and only read
 * afterwards.
 */
package kc.app.reader.models;

import java.util.Date;

/**
 * One reading-history row as the history tab shows it.
 */
public class Recent {
    private String comicId, chapterId, comicName, chapterName, thumbnailUrl;
    /**
     * Same value the createdAt column of the history tables stores.
     */
    private Date createdAt;

    public Recent(String comicId, String chapterId, String comicName, String chapterName, String thumbnailUrl, Date createdAt) {
        this.comicId = comicId;
        this.chapterId = chapterId;
        this.comicName = comicName;
        this.chapterName = chapterName;
        this.thumbnailUrl = thumbnailUrl;
        this.createdAt = createdAt;
    }

    public String getComicId() {
        return comicId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getComicName() {
        return comicName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
