package kc.app.reader.models;

/**
 * A comic card: id, name and thumbnail. Hot stays null unless given, and ComicAdapter treats
 * null as not hot.
 */
public class Comic {
    private String id, name, thumbnail;
    private Boolean hot;

    public Comic(String id, String name, String thumbnail) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public Comic(String id, String name, String thumbnail, Boolean hot) {
        this(id, name, thumbnail);
        this.hot = hot;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Boolean getHot() {
        return hot;
    }
}
