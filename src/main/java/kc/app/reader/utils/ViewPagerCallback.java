package kc.app.reader.utils;

/**
 * Single-method callback. position is an int index, and the implementer must check its range.
 */
public interface ViewPagerCallback {
    public void switchTo(int position);
}
