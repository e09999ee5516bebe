/*
 * Holds four lists of database records, for favorites, history, history details and offline
 * chapters, under the JSON keys named by @SerializedName for Gson. Each field starts as null, so a
 * key missing from parsed JSON makes its getter return null rather than an empty list. The setters
 * store the list they are given.
 */
package kc.app.reader.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kc.app.reader.db.Favorite;
import kc.app.reader.db.History;
import kc.app.reader.db.HistoryDetails;
import kc.app.reader.db.OfflineChapter;

public class Backup {

    @SerializedName("favorite")
    @Expose
    private java.util.List<Favorite> favorite = null;
    @SerializedName("history")
    @Expose
    private java.util.List<History> history = null;
    @SerializedName("historyDetails")
    @Expose
    private java.util.List<HistoryDetails> historyDetails = null;
    @SerializedName("offlineChapter")
    @Expose
    private java.util.List<OfflineChapter> offlineChapter = null;

    public java.util.List<Favorite> getFavorite() {
        return favorite;
    }

    public void setFavorite(java.util.List<Favorite> favorite) {
        this.favorite = favorite;
    }

    public java.util.List<History> getHistory() {
        return history;
    }

    public void setHistory(java.util.List<History> history) {
        this.history = history;
    }

    public java.util.List<HistoryDetails> getHistoryDetails() {
        return historyDetails;
    }

    public void setHistoryDetails(java.util.List<HistoryDetails> historyDetails) {
        this.historyDetails = historyDetails;
    }

    public java.util.List<OfflineChapter> getOfflineChapter() {
        return offlineChapter;
    }

    public void setOfflineChapter(java.util.List<OfflineChapter> offlineChapter) {
        this.offlineChapter = offlineChapter;
    }

}
