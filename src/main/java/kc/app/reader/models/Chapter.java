package kc.app.reader.models;

/**
 * One chapter of a comic as the chapter list and the readers hold it.
 */
public class Chapter {
    private String chapterId, chapterName, comicId, comicName;

    public Chapter(String chapterId, String chapterName, String comicId, String comicName) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.comicId = comicId;
        this.comicName = comicName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getComicId() {
        return comicId;
    }

    public String getComicName() {
        return comicName;
    }
}
