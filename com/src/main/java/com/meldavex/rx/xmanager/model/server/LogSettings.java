/*
 * Holds seven independent on/off logging switches for a session as an observable bean, and all of
 * them start off. Each switch has a getter and a setter; the setter updates the field and fires
 * its own property only when the value actually changes, so listeners never see no-op events.
 * equals compares all seven flags and hashCode folds them into one int, so two instances count as
 * equal exactly when every flag matches.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

public class LogSettings extends AbstractBean {

    /**
     * The string passed to Property.get is the exact name of the field below whose changes that
     * descriptor announces.
     */
    public static final Property<LogSettings, Boolean> LOG_SESSION_ACTIVITY = Property.get(LogSettings.class, Boolean.class, "logSessionActivity");
    public static final Property<LogSettings, Boolean> LOG_NETWORK_ACTIVITY = Property.get(LogSettings.class, Boolean.class, "logNetworkActivity");
    public static final Property<LogSettings, Boolean> LOG_FONT_ACTIVITY = Property.get(LogSettings.class, Boolean.class, "logFontActivity");
    public static final Property<LogSettings, Boolean> LOG_KEYBOARD_ACTIVITY = Property.get(LogSettings.class, Boolean.class, "logKeyboardActivity");
    public static final Property<LogSettings, Boolean> LOG_PROTOCOL_ERRORS = Property.get(LogSettings.class, Boolean.class, "logProtocolErrors");
    public static final Property<LogSettings, Boolean> LOG_XIM_ACTIVITY = Property.get(LogSettings.class, Boolean.class, "logXimActivity");
    public static final Property<LogSettings, Boolean> LOG_SSH_DEBUG_OUTPUT = Property.get(LogSettings.class, Boolean.class, "logSshDebugOutput");

    /**
     * All flags start false, so a fresh instance equals any other untouched instance and hashes to
     * 0.
     */
    private boolean logSessionActivity = false;
    private boolean logNetworkActivity = false;
    private boolean logFontActivity = false;
    private boolean logKeyboardActivity = false;
    private boolean logProtocolErrors = false;
    private boolean logXimActivity = false;
    private boolean logSshDebugOutput = false;

    public final boolean isLogFontActivity() {
        return logFontActivity;
    }

    /**
     * temp captures the old value before assignment so the event carries both states. The field is
     * written before firing, so a listener that calls the getter already reads the new value.
     */
    public final void setLogFontActivity(boolean logFontActivity) {
        if (this.logFontActivity != logFontActivity) {
            boolean temp = this.logFontActivity;
            this.logFontActivity = logFontActivity;
            firePropertyChange(LOG_FONT_ACTIVITY, temp, this.logFontActivity);
        }
    }

    public final boolean isLogNetworkActivity() {
        return logNetworkActivity;
    }

    public final void setLogNetworkActivity(boolean logNetworkActivity) {
        if (this.logNetworkActivity != logNetworkActivity) {
            boolean temp = this.logNetworkActivity;
            this.logNetworkActivity = logNetworkActivity;
            firePropertyChange(LOG_NETWORK_ACTIVITY, temp, this.logNetworkActivity);
        }
    }

    public final boolean isLogProtocolErrors() {
        return logProtocolErrors;
    }

    /**
     * setLogProtocolErrors(false) on a new instance changes nothing and fires no event, because
     * false is already the stored value.
     */
    public final void setLogProtocolErrors(boolean logProtocolErrors) {
        if (this.logProtocolErrors != logProtocolErrors) {
            boolean temp = this.logProtocolErrors;
            this.logProtocolErrors = logProtocolErrors;
            firePropertyChange(LOG_PROTOCOL_ERRORS, temp, this.logProtocolErrors);
        }
    }

    public final boolean isLogSessionActivity() {
        return logSessionActivity;
    }

    public final void setLogSessionActivity(boolean logSessionActivity) {
        if (this.logSessionActivity != logSessionActivity) {
            boolean temp = this.logSessionActivity;
            this.logSessionActivity = logSessionActivity;
            firePropertyChange(LOG_SESSION_ACTIVITY, temp, this.logSessionActivity);
        }
    }

    public final boolean isLogKeyboardActivity() {
        return logKeyboardActivity;
    }

    public final void setLogKeyboardActivity(boolean logKeyboardActivity) {
        if (this.logKeyboardActivity != logKeyboardActivity) {
            boolean temp = this.logKeyboardActivity;
            this.logKeyboardActivity = logKeyboardActivity;
            firePropertyChange(LOG_KEYBOARD_ACTIVITY, temp, this.logKeyboardActivity);
        }
    }

    public final boolean isLogXimActivity() {
        return logXimActivity;
    }

    public final void setLogXimActivity(boolean logXimActivity) {
        if (this.logXimActivity != logXimActivity) {
            boolean temp = this.logXimActivity;
            this.logXimActivity = logXimActivity;
            firePropertyChange(LOG_XIM_ACTIVITY, temp, this.logXimActivity);
        }
    }

    public final boolean isLogSshDebugOutput() {
        return logSshDebugOutput;
    }

    public final void setLogSshDebugOutput(boolean logSshDebugOutput) {
        if (this.logSshDebugOutput != logSshDebugOutput) {
            boolean temp = this.logSshDebugOutput;
            this.logSshDebugOutput = logSshDebugOutput;
            firePropertyChange(LOG_SSH_DEBUG_OUTPUT, temp, this.logSshDebugOutput);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // Using getClass instead of instanceof means a subclass instance never equals a
        // LogSettings, even when all flags are identical.
        if (obj == null || getClass() != obj.getClass()) return false;

        LogSettings that = (LogSettings) obj;

        // The comparison order differs from hashCode's, which does no harm because equality needs
        // every flag to match anyway.
        if (logFontActivity != that.logFontActivity) return false;
        if (logKeyboardActivity != that.logKeyboardActivity) return false;
        if (logNetworkActivity != that.logNetworkActivity) return false;
        if (logProtocolErrors != that.logProtocolErrors) return false;
        if (logSessionActivity != that.logSessionActivity) return false;
        if (logXimActivity != that.logXimActivity) return false;
        if (logSshDebugOutput != that.logSshDebugOutput) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Builds a base-31 number whose digits are the flags, from logSessionActivity (weight 31^6
        // = 887503681) down to logSshDebugOutput (weight 1). For example, only network logging on
        // gives 31^5 = 28629151.
        int result = (logSessionActivity ? 1 : 0);
        result = 31 * result + (logNetworkActivity ? 1 : 0);
        result = 31 * result + (logFontActivity ? 1 : 0);
        result = 31 * result + (logKeyboardActivity ? 1 : 0);
        result = 31 * result + (logProtocolErrors ? 1 : 0);
        result = 31 * result + (logXimActivity ? 1 : 0);
        // With every flag on, the sum is (31^7 − 1) / 30 = 917087137, which is below
        // Integer.MAX_VALUE. There is no overflow, and each of the 128 flag combinations yields a
        // different hash.
        result = 31 * result + (logSshDebugOutput ? 1 : 0);
        return result;
    }
}
