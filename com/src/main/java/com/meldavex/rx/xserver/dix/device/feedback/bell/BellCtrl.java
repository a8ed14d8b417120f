/*
 * Holds a bell's mutable settings with value equality on id and settings.
 */
package com.meldavex.rx.xserver.dix.device.feedback.bell;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.ControlStructure;

/**
 * The control values of a bell feedback: volume in percent, pitch in Hz, duration in
 * milliseconds.
 */
public class BellCtrl extends ControlStructure {
    /**
     * A new control starts at 50 percent, 400 Hz and 100 ms until a setter changes it.
     */
    public static final int DEFAULT_BELL = 50;
    public static final int DEFAULT_BELL_PITCH = 400;
    public static final int DEFAULT_BELL_DURATION = 100;
    private int percent = DEFAULT_BELL;
    private int pitch = DEFAULT_BELL_PITCH;
    private int duration = DEFAULT_BELL_DURATION;

    public BellCtrl(int id, DeviceInt device) {
        super(id, device);
    }

    public int getPercent() {
        return percent;
    }

    /**
     * The setters store any int; no range is checked here.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals checks class and id first, so bells with equal settings but different ids
        // differ.
        if (!super.equals(o)) return false;
        BellCtrl that = (BellCtrl) o;
        return percent == that.percent && pitch == that.pitch && duration == that.duration;
    }

    @Override
    public int hashCode() {
        // The hash starts from the id hash; with id 1 and the defaults it is ((1 * 31 + 50) * 31 +
        // 400) * 31 + 100 = 90341.
        int result = super.hashCode();
        result = 31 * result + percent;
        result = 31 * result + pitch;
        result = 31 * result + duration;
        return result;
    }
}
