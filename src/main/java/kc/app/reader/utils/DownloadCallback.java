/*
 * Listener notified when a cancel control is pressed.
 */
package kc.app.reader.utils;

public interface DownloadCallback {
    public void onCancelPressed();
}
