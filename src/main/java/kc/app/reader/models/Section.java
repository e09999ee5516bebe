/*
 * Groups a title, a subtitle, an Intent and a list of Comic objects. The no-argument constructor
 * leaves all four null, and each setter stores its value as given.
 */
package kc.app.reader.models;

import android.content.Intent;

public class Section {
    /**
     * The fields have package access, so classes in kc.app.reader.models can read them directly
     * without the getters.
     */
    String title;
    String subtitle;
    Intent actions;
    /**
     * Written as java.util.List because List in this package names the model class.
     */
    java.util.List<Comic> comics;

    public Section() { }

    public Section(String title, String subtitle, Intent actions, java.util.List<Comic> comics) {
        this.title = title;
        this.subtitle = subtitle;
        this.actions = actions;
        this.comics = comics;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Intent getActions() {
        return actions;
    }

    public void setActions(Intent actions) {
        this.actions = actions;
    }

    public java.util.List<Comic> getComics() {
        return comics;
    }

    public void setComics(java.util.List<Comic> comics) {
        this.comics = comics;
    }
}
