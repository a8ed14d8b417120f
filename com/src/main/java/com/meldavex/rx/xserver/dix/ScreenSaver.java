/*
 * Holds one screen saver's settings (blanking preference, exposure preference, timeout and cycle
 * interval) together with its current on/off state. The constructor and setters store the settings
 * as given, with no range checks. setState changes the state only in response to a force request.
 * equals and hashCode both cover all five fields, so two instances with the same settings but a
 * different on/off state are not equal.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.xserver.dix.structures.ScreenSaverBlankingState;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverExposureState;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverForceState;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverState;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScreenSaver implements Serializable {
    /**
     * Starts Off whatever the constructor is given; only setState can move it.
     */
    @NotNull
    private ScreenSaverState state = ScreenSaverState.Off;
    private ScreenSaverBlankingState blanking;
    private ScreenSaverExposureState exposures;
    private int screenSaverTime;
    private int screenSaverInterval;

    public ScreenSaver(ScreenSaverBlankingState blanking, ScreenSaverExposureState exposures, int time,
        int interval) {
        this.blanking = blanking;
        this.exposures = exposures;
        screenSaverTime = time;
        screenSaverInterval = interval;
    }

    @NotNull
    public ScreenSaverState getState() {
        return state;
    }
    /**
     * Activate turns the saver On unless it is already On, and Reset turns it Off only when it is
     * On. Any other mode, or a request matching the current state, leaves the state unchanged. For
     * example, Reset while Off stays Off.
     */
    public void setState(@NotNull ScreenSaverForceState mode) {
        if (mode == ScreenSaverForceState.ScreenSaverActivate && state != ScreenSaverState.On)
            state = ScreenSaverState.On;
        else if (mode == ScreenSaverForceState.ScreenSaverReset && state == ScreenSaverState.On)
            state = ScreenSaverState.Off;
    }

    public void setScreenSaverExposures(ScreenSaverExposureState exposures) {
        this.exposures = exposures;
    }

    public void setScreenSaverBlanking(ScreenSaverBlankingState blanking) {
        this.blanking = blanking;
    }

    public int getScreenSaverTime() {
        return screenSaverTime;
    }

    public void setScreenSaverTime(int screenSaverTime) {
        this.screenSaverTime = screenSaverTime;
    }

    public int getScreenSaverInterval() {
        return screenSaverInterval;
    }

    public void setScreenSaverInterval(int screenSaverInterval) {
        this.screenSaverInterval = screenSaverInterval;
    }

    /**
     * Compares enum identity, so a null blanking setting yields false rather than throwing.
     */
    public boolean prefersBlanking()
    {
        return blanking == ScreenSaverBlankingState.PreferBlanking;
    }

    /**
     * Returns false for any exposure setting other than AllowExposures, including null.
     */
    public boolean allowsExposures() {
        return exposures == ScreenSaverExposureState.AllowExposures;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenSaver that = (ScreenSaver) o;

        if (screenSaverInterval != that.screenSaverInterval) return false;
        if (screenSaverTime != that.screenSaverTime) return false;
        if (blanking != that.blanking) return false;
        if (exposures != that.exposures) return false;
        return state == that.state;

    }

    @Override
    public int hashCode() {
        // Folds the same five fields that equals compares, using the usual multiply-by-31 chain.
        int result = state.hashCode();
        result = 31 * result + blanking.hashCode();
        result = 31 * result + exposures.hashCode();
        result = 31 * result + screenSaverTime;
        result = 31 * result + screenSaverInterval;
        return result;
    }
}
