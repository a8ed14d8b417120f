/*
 * Holds an integer feedback's mutable settings with value equality on id and all four values.
 */
package com.meldavex.rx.xserver.dix.device.feedback.integer;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.ControlStructure;

/**
 * The control values of an integer feedback: the integer it displays, and its resolution and
 * range.
 */
public class IntegerCtrl extends ControlStructure {
    /**
     * All four start at 0, so a new control has the range 0..0 and displays 0 until set.
     */
    private int resolution = 0;
    private int minValue = 0;
    private int maxValue = 0;
    private int integerDisplayed = 0;

    public IntegerCtrl(int id, DeviceInt device) {
        super(id, device);
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * No setter checks the others, so a minValue above maxValue, or a displayed value outside the
     * range, is stored as given.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getIntegerDisplayed() {
        return integerDisplayed;
    }

    public void setIntegerDisplayed(int integerDisplayed) {
        this.integerDisplayed = integerDisplayed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals compares class and id; after it, the four values must all match as well.
        if (!super.equals(o)) return false;
        IntegerCtrl that = (IntegerCtrl) o;
        return resolution == that.resolution && minValue == that.minValue && maxValue == that.maxValue
                && integerDisplayed == that.integerDisplayed;
    }

    @Override
    public int hashCode() {
        // With id 2 and every value 0 the hash is 2 * 31^4 = 1847042; each nonzero value then adds
        // its own term. Changing any value while the control is in a hash set changes its hash.
        int result = super.hashCode();
        result = 31 * result + resolution;
        result = 31 * result + minValue;
        result = 31 * result + maxValue;
        result = 31 * result + integerDisplayed;
        return result;
    }
}
