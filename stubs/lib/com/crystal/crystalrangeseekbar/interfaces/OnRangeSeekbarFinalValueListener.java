// Stand-in for Crystal Range Seekbar (com.crystal.crystalrangeseekbar), which is not served: told the selected
// range when a drag ends (and on apply()).
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
