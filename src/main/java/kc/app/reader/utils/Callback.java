/*
 * Single-method listener for a press on an item nested inside another view.
 */
package kc.app.reader.utils;

public interface Callback {
    public void onInnerItemPressed();
}
