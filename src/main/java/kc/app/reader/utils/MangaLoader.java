/*
 * Static holder that shares one chapter list and a current position across callers. Both lookups
 * index the list directly, so the list must be set first; a null position or one out of range
 * throws.
 */
package kc.app.reader.utils;

import java.util.List;

public class MangaLoader {

    private static List<?> chapterList;
    private static Integer position;

    public static void setChapter(List<?> chapterList) {
        MangaLoader.chapterList = chapterList;
    }

    public static List<?> getChapterList() {
        return chapterList;
    }

    public static Object getChapterAtPosition(Integer position) {
        return chapterList.get(position);
    }

    public static void setPosition(Integer position) {
        MangaLoader.position = position;
    }

    public static Integer getPosition() {
        return position;
    }

    public static Object getChapterCurrentPosition() {
        return chapterList.get(position);
    }
}
