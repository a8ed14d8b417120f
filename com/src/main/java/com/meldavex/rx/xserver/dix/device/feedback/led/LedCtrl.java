/*
 * Holds the LED state of one device feedback control: a word of LED values starting at 0 and a
 * mask built from -1, where -1 as an int has all 32 bits set. Equality and hashing extend the
 * ControlStructure versions with both fields.
 */
package com.meldavex.rx.xserver.dix.device.feedback.led;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.ControlStructure;
import com.meldavex.rx.xserver.dix.structures.Mask;

import org.jetbrains.annotations.NotNull;

public class LedCtrl extends ControlStructure {
    public static final int DEFAULT_LEDS = 0;
    public static final int DEFAULT_LEDS_MASK = -1;
    private int ledValues = DEFAULT_LEDS;
    private @NotNull Mask ledMask = new Mask(DEFAULT_LEDS_MASK);

    public LedCtrl(int id, DeviceInt device) {
        super(id,device);
    }

    public int getLedValues() {
        return ledValues;
    }

    public void setLedValues(int ledValues) {
        this.ledValues = ledValues;
    }

    public @NotNull Mask getLedMask() {
        return this.ledMask;
    }

    public void setLedMask(@NotNull Mask ledMask) {
        this.ledMask = ledMask;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain LedCtrl.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LedCtrl that = (LedCtrl) o;
        // Mask is compared with its own equals, so two distinct Mask objects with equal content
        // still match.
        return ledValues == that.ledValues &&
                ledMask.equals(that.ledMask);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ledValues;
        result = 31 * result + ledMask.hashCode();
        return result;
    }
}
