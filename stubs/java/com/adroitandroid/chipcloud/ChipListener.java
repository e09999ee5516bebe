// Stand-in for the ChipCloud library: told when a chip is selected or deselected.
package com.adroitandroid.chipcloud;

public interface ChipListener {

    void chipSelected(int index);

    void chipDeselected(int index);
}
