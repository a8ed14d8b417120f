/*
 * Holds three boolean switches for X input method handling, as a bean. Each flag starts false and
 * has a Property constant naming it. Its setter reports changes through firePropertyChange only
 * when the value really changes. equals and hashCode cover all three flags.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

/**
 * <p><i> X Input Method Settings </i></p>
 */
public class XimSettings extends AbstractBean {
    public static final Property<XimSettings, Boolean> LAUNCH_XIM
            = Property.get(XimSettings.class, Boolean.class, "launchXim");

    public static final Property<XimSettings, Boolean> OVERRIDE_XIM_CHOICE
            = Property.get(XimSettings.class, Boolean.class, "overrideXimChoice");

    public static final Property<XimSettings, Boolean> REMOVE_SPOT_LOCATION
            = Property.get(XimSettings.class, Boolean.class, "removeSpotLocation");

    private boolean launchXim;

    private boolean overrideXimChoice;

    private boolean removeSpotLocation;

    public final boolean isLaunchXim() {
        return launchXim;
    }

    /**
     * Saves the old value before assigning, so the event carries both old and new as boxed
     * Booleans, matching the Property's Boolean type. Setting the value the field already holds
     * returns without firing, so repeated calls cause no redundant notifications.
     */
    public final void setLaunchXim(final boolean newValue) {
        if (launchXim != newValue) {
            final boolean temp = launchXim;
            launchXim = newValue;
            firePropertyChange(LAUNCH_XIM, Boolean.valueOf(temp), Boolean.valueOf(launchXim));
        }
    }

    public final boolean isOverrideXimChoice() {
        return overrideXimChoice;
    }

    /**
     * Same change-only notification as setLaunchXim, with old and new values reported for
     * OVERRIDE_XIM_CHOICE.
     */
    public final void setOverrideXimChoice(final boolean newValue) {
        if (overrideXimChoice != newValue) {
            final boolean temp = overrideXimChoice;
            overrideXimChoice = newValue;
            firePropertyChange(OVERRIDE_XIM_CHOICE, Boolean.valueOf(temp), Boolean.valueOf(overrideXimChoice));
        }
    }

    public final boolean isRemoveSpotLocation() {
        return removeSpotLocation;
    }

    /**
     * Same change-only notification as the other setters, reporting old and new for
     * REMOVE_SPOT_LOCATION.
     */
    public final void setRemoveSpotLocation(final boolean newValue) {
        if (removeSpotLocation != newValue) {
            final boolean temp = removeSpotLocation;
            removeSpotLocation = newValue;
            firePropertyChange(REMOVE_SPOT_LOCATION, Boolean.valueOf(temp), Boolean.valueOf(removeSpotLocation));
        }
    }

    /**
     * Exact-class check first, so a subclass instance never compares equal, then all three flags
     * must match.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XimSettings that = (XimSettings) o;

        return launchXim == that.launchXim
                && overrideXimChoice == that.overrideXimChoice
                && removeSpotLocation == that.removeSpotLocation;

    }

    /**
     * Maps each flag to 0 or 1 and folds them with 31. With all three true this gives 1, then
     * 31*1+1 = 32, then 31*32+1 = 993. With all false it gives 0.
     */
    @Override
    public int hashCode() {
        int result = launchXim ? 1 : 0;
        result = 31 * result + (overrideXimChoice ? 1 : 0);
        result = 31 * result + (removeSpotLocation ? 1 : 0);
        return result;
    }
}
