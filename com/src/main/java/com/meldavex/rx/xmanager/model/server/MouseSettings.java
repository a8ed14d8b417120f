/*
 * Stores mouse handling options as an observable bean: middle-button emulation with its detection
 * speed and movement limit, the wheel-to-button mapping, and optional consolidation of clicks over
 * an interval. Each setter writes its field and fires its property only on a real change, and
 * equals and hashCode cover all six fields. None of the numeric setters checks a range, so zero or
 * negative values are stored and announced as given.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.MouseWheelEnum;

public class MouseSettings extends AbstractBean {
    public static final Property<MouseSettings, Boolean> ENABLE_MIDDLE_BUTTON_EMULATION = Property.get(MouseSettings.class, Boolean.class, "enableMiddleButtonEmulation");
    public static final Property<MouseSettings, Integer> DETECTION_SPEED = Property.get(MouseSettings.class, Integer.class, "detectionSpeed");
    public static final Property<MouseSettings, Integer> MOVEMENT_LIMIT = Property.get(MouseSettings.class, Integer.class, "movementLimit");
    public static final Property<MouseSettings, MouseWheelEnum> MOUSE_WHEEL_MAPPING = Property.get(MouseSettings.class, MouseWheelEnum.class, "mouseWheelMapping");
    public static final Property<MouseSettings, Boolean> ENABLE_CONSOLIDATE_MOUSE_CLICKS = Property.get(MouseSettings.class, Boolean.class, "enableConsolidateMouseClicks");
    public static final Property<MouseSettings, Integer> CONSOLIDATE_MOUSE_CLICKS_INTERVAL = Property.get(MouseSettings.class, Integer.class, "consolidateMouseClicksInterval");

    private boolean enableMiddleButtonEmulation = false;
    /**
     * The numeric defaults are 30, 3 and 1000. The wheel mapping defaults to sending scroll up as
     * button 4 and scroll down as button 5.
     */
    private int detectionSpeed = 30;
    private int movementLimit = 3;
    private MouseWheelEnum mouseWheelMapping = MouseWheelEnum.MAP_SCROLL_UP_TO_BUTTON4__SCROLL_DOWN_TO_BUTTON5;
    private boolean enableConsolidateMouseClicks = false;
    private int consolidateMouseClicksInterval = 1000;

    public final boolean isEnableMiddleButtonEmulation() {
        return enableMiddleButtonEmulation;
    }

    public final void setEnableMiddleButtonEmulation(boolean enableMiddleButtonEmulation) {
        if (this.enableMiddleButtonEmulation != enableMiddleButtonEmulation) {
            // temp holds the old value so listeners receive both old and new. The field is written
            // before firing, so getters called from a listener already return the new value.
            boolean temp = this.enableMiddleButtonEmulation;
            this.enableMiddleButtonEmulation = enableMiddleButtonEmulation;
            firePropertyChange(ENABLE_MIDDLE_BUTTON_EMULATION, temp, this.enableMiddleButtonEmulation);
        }
    }

    public final int getDetectionSpeed() {
        return detectionSpeed;
    }

    public final void setDetectionSpeed(int detectionSpeed) {
        if (this.detectionSpeed != detectionSpeed) {
            int temp = this.detectionSpeed;
            this.detectionSpeed = detectionSpeed;
            firePropertyChange(DETECTION_SPEED, temp, this.detectionSpeed);
        }
    }

    public final int getMovementLimit() {
        return movementLimit;
    }

    public final void setMovementLimit(int movementLimit) {
        if (this.movementLimit != movementLimit) {
            int temp = this.movementLimit;
            this.movementLimit = movementLimit;
            firePropertyChange(MOVEMENT_LIMIT, temp, this.movementLimit);
        }
    }

    public final MouseWheelEnum getMouseWheelMapping() {
        return mouseWheelMapping;
    }

    public final void setMouseWheelMapping(MouseWheelEnum mouseWheelMapping) {
        // Compared with != because enum constants are singletons. hashCode dereferences
        // mouseWheelMapping, so callers must keep it non-null.
        if (this.mouseWheelMapping != mouseWheelMapping) {
            MouseWheelEnum temp = this.mouseWheelMapping;
            this.mouseWheelMapping = mouseWheelMapping;
            firePropertyChange(MOUSE_WHEEL_MAPPING, temp, this.mouseWheelMapping);
        }
    }

    public final boolean getEnableConsolidateMouseClicks() {
        return enableConsolidateMouseClicks;
    }

    public final void setEnableConsolidateMouseClicks(boolean enableConsolidateMouseClicks) {
        if (this.enableConsolidateMouseClicks != enableConsolidateMouseClicks) {
            boolean temp = this.enableConsolidateMouseClicks;
            this.enableConsolidateMouseClicks = enableConsolidateMouseClicks;
            firePropertyChange(ENABLE_CONSOLIDATE_MOUSE_CLICKS, temp, this.enableConsolidateMouseClicks);
        }
    }

    public final int getConsolidateMouseClicksInterval() {
        return consolidateMouseClicksInterval;
    }

    /**
     * For example, setting 1000 on a fresh instance fires nothing, while setting 500 fires with
     * old 1000 and new 500.
     */
    public final void setConsolidateMouseClicksInterval(int consolidateMouseClicksInterval) {
        if (this.consolidateMouseClicksInterval != consolidateMouseClicksInterval) {
            int temp = this.consolidateMouseClicksInterval;
            this.consolidateMouseClicksInterval = consolidateMouseClicksInterval;
            firePropertyChange(CONSOLIDATE_MOUSE_CLICKS_INTERVAL, temp, this.consolidateMouseClicksInterval);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        MouseSettings that = (MouseSettings) obj;

        if (detectionSpeed != that.detectionSpeed) return false;
        if (enableMiddleButtonEmulation != that.enableMiddleButtonEmulation) return false;
        if (movementLimit != that.movementLimit) return false;
        if (mouseWheelMapping != that.mouseWheelMapping) return false;
        if (enableConsolidateMouseClicks != that.enableConsolidateMouseClicks) return false;
        if (consolidateMouseClicksInterval != that.consolidateMouseClicksInterval) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Booleans count as 1 or 0 and ints are added as they are, with each step multiplying by
        // 31 and overflow wrapping silently. The consolidation flag is folded in second rather
        // than in field order.
        int result = (enableMiddleButtonEmulation ? 1 : 0);
        result = 31 * result + (enableConsolidateMouseClicks ? 1 : 0);
        result = 31 * result + detectionSpeed;
        result = 31 * result + movementLimit;
        // An enum's hashCode is identity-based and can differ between JVM runs, so this hash is
        // meaningful only within one process.
        result = 31 * result + mouseWheelMapping.hashCode();
        // With all defaults and a wheel enum hash of w, the running value goes 0 → 0 → 30 → 933 →
        // 28923 + w → 897613 + 31w.
        result = 31 * result + consolidateMouseClicksInterval;
        return result;
    }
}
