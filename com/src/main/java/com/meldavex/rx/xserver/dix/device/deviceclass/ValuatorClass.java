/*
 * Valuator state for an input device: axis info, current axis values, reporting mode and a bounded
 * motion history. saveMotion appends TimeCoord samples in arrival order and drops the oldest once
 * the capacity set by setNumMotionEvents is reached. getMotion then returns the samples between
 * two timestamps by walking that list. updateAxisVal writes x and y into the first two slots of
 * the array given to setAxisVal.
 */
package com.meldavex.rx.xserver.dix.device.deviceclass;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.AxisInfo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceClass;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ValuatorClass extends InputDeviceClass {

    public final static int X_AXIS_INDEX = 0;
    public final static int Y_AXIS_INDEX = 1;

    /**
     * Kept in call order by saveMotion, oldest first; getMotion relies on this order to stop
     * early.
     */
    @NotNull protected final List<TimeCoord> motionEvents;    // motion_history
    /**
     * Neither equals nor hashCode reads this field.
     */
    @Nullable @OmitFromEqualsAndHashCode protected Window motionHintWindow;

    @NotNull protected final AxisInfo axes;
    /**
     * Capacity of motionEvents; zero, the initial value, turns history off and makes saveMotion
     * empty the list.
     */
    protected int numMotionEvents = 0;

    protected short numAxes;
    protected int[] axisVal;
    @NotNull protected ValuatorReportingMode mode;


    public ValuatorClass() {
        super(DeviceClass.VALUATOR_CLASS);

        motionEvents = new LinkedList<>();   motionHintWindow = null;
        axes = new AxisInfo( 0, 0, 0, 0, 0);
        numAxes = 0;
        // Starts as a zero-length array, so updateAxisVal writes nothing until setAxisVal supplies
        // one.
        axisVal = new int[numAxes];
        mode = ValuatorReportingMode.Absolute;
    }

    /**
     * Returns samples with start <= time <= stop in stored order; for samples at times 10, 20 and
     * 30 with start 15 and stop 25, 10 is skipped, 20 is added and the loop breaks at 30.
     */
    public List<TimeCoord> getMotion(TimeStamp start, TimeStamp stop) {
        List<TimeCoord> result = new LinkedList<>();

        for (TimeCoord tc : motionEvents) {

            // -1 if earlier, 0 if equal, 1 if later
            int stopTimeRelation = tc.time.compareRelativeTo(stop);
            if (stopTimeRelation == 1) { // later than stop
                break;                 // all following in motionEvents are later, too
            }

            int startTimeRelation = tc.time.compareRelativeTo(start);
            if (startTimeRelation == -1) {
                continue;   // earlier than start, skip this one
            }

            result.add(tc);
        }

        return result;
    }


    /**
     * Drops oldest entries until one slot is free, then appends; with capacity 3 and three stored,
     * one is removed and the size stays 3, and after lowering capacity from 5 to 2 four of five
     * are removed before the add.
     */
    public void saveMotion(TimeStamp time, int x, int y) {

        if (numMotionEvents == 0) {  // disabled
            if (motionEvents.size() > 0) {
                motionEvents.clear();
            }
            return;
        }

        TimeCoord newCoord = new TimeCoord(time, x, y);

        while (motionEvents.size() > numMotionEvents-1) {
            motionEvents.remove(0);
        }
        motionEvents.add(newCoord);
    }

    @NotNull
    public AxisInfo getAxes() {
        return axes;
    }

    public short getNumAxes() {
        return numAxes;
    }

    public void setNumAxes(short numAxes) {
        this.numAxes = numAxes;
    }

    @Nullable
    public Window getMotionHintWindow() {
        return motionHintWindow;
    }

    public void setMotionHintWindow(@Nullable Window motionHintWindow) {
        this.motionHintWindow = motionHintWindow;
    }

    public int getNumMotionEvents() {
        return numMotionEvents;
    }

    public void setNumMotionEvents(int value) {
        numMotionEvents = value;
    }


    /**
     * Only Absolute is reported as supported, though setMode stores either value unchecked.
     */
    public boolean isModeSupported(ValuatorReportingMode pMode) {
        return (pMode == ValuatorReportingMode.Absolute);
    }

    public void setMode(@NotNull ValuatorReportingMode mode) {
        this.mode = mode;
    }

    @NotNull
    public ValuatorReportingMode getMode() {
        return mode;
    }

    /**
     * Stores the array reference itself; getAxisVal returns that same array, so updateAxisVal
     * changes show through it.
     */
    public void setAxisVal(int[] pAxisValArray) {
        axisVal = pAxisValArray;
    }

    public int[] getAxisVal() {
        return axisVal;
    }

    /**
     * Arrays shorter than two leave the call with no effect.
     */
    public void updateAxisVal(int x, int y) {

        if (axisVal.length >= 2) {
            axisVal[X_AXIS_INDEX] = x;
            axisVal[Y_AXIS_INDEX] = y;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        if (!super.equals(obj))
            return false;

        ValuatorClass that = (ValuatorClass) obj;

        if (mode != that.mode)
            return false;
        if (numAxes != that.numAxes)
            return false;
        if (numMotionEvents != that.numMotionEvents)
            return false;
        if (!axes.equals(that.axes))
            return false;
        if (!Arrays.equals(this.axisVal, that.axisVal))
            return false;
        if (!motionEvents.equals(that.motionEvents))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + numMotionEvents;
        result = 31 * result + motionEvents.hashCode();
        result = 31 * result + axes.hashCode();
        result = 31 * result + numAxes;
        result = 31 * result + Arrays.hashCode(axisVal);
        result = 31 * result + mode.hashCode();
        return result;
    }

}
