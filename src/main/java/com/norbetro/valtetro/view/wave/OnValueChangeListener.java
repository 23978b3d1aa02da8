package com.norbetro.valtetro.view.wave;

/**
 * Told the time (seconds) HorizontalScaleView's cursor now points at.
 */
public interface OnValueChangeListener {
    void onValueChanged(float value);
}
