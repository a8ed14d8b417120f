/*
 * Holds the pointer feedback settings of one device control: a numerator, a denominator and a
 * threshold, starting at 2, 1 and 4. The setters store any int as given, and equality and hashing
 * combine the inherited ControlStructure state with all three fields.
 */
package com.meldavex.rx.xserver.dix.device.feedback.pointer;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.ControlStructure;

import org.jetbrains.annotations.Nullable;

public class PtrCtrl extends ControlStructure {
    public static final int DEFAULT_PTR_NUMERATOR = 2;
    public static final int DEFAULT_PTR_DENOMINATOR = 1;
    public static final int DEFAULT_PTR_THRESHOLD = 4;
    /**
     * These fields are protected, so subclasses can read and set them directly without going
     * through the setters.
     */
    protected int num = DEFAULT_PTR_NUMERATOR;
    protected int den = DEFAULT_PTR_DENOMINATOR;
    protected int threshold = DEFAULT_PTR_THRESHOLD;

    public PtrCtrl(int id, DeviceInt device) {
        super(id, device);
    }

    public int getNum() {
        return num;
    }

    public int getDen() {
        return den;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setDen(int den) {
        this.den = den;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PtrCtrl ptrCtrl = (PtrCtrl) o;
        // The cast cannot fail because getClass already matched, and && short-circuits, so the
        // field tests run only when super.equals passes.
        return super.equals(o) && // Compare the super class first
                den == ptrCtrl.den &&
                num == ptrCtrl.num &&
                threshold == ptrCtrl.threshold;
    }

    @Override
    public int hashCode() {
        // Each field is multiplied by a different power of 31, so num 2 with den 1 hashes
        // differently from num 1 with den 2.
        int result = super.hashCode();
        result = 31 * result + num;
        result = 31 * result + den;
        result = 31 * result + threshold;
        return result;
    }
}
