/*
 * A user prompt offering OK and CANCEL for confirming that the manager should exit. It carries
 * three observable flags: rememberChoice, stop and leaveEnabled. Each setter fires a property
 * change through its descriptor only when the value differs, sending the old and new values.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

public class ConfirmManagerExitPrompt extends UserPrompt {

    public static final Property<ConfirmManagerExitPrompt, Boolean> REMEMBER_CHOICE = Property.get(ConfirmManagerExitPrompt.class, Boolean.class, "rememberChoice");
    public static final Property<ConfirmManagerExitPrompt, Boolean> STOP = Property.get(ConfirmManagerExitPrompt.class, Boolean.class, "stop");
    public static final Property<ConfirmManagerExitPrompt, Boolean> LEAVE_ENABLED = Property.get(ConfirmManagerExitPrompt.class, Boolean.class, "leaveEnabled");

    private boolean rememberChoice = false;
    private boolean stop = false;
    /**
     * Unlike the other two flags, leaveEnabled starts true.
     */
    private boolean leaveEnabled = true;

    public ConfirmManagerExitPrompt() {
        // The prompt's possible results are set here, OK first, then CANCEL.
        super(PromptResult.OK, PromptResult.CANCEL);
    }

    public final boolean isRememberChoice() {
        return rememberChoice;
    }

    public final void setRememberChoice(boolean rememberChoice) {
        // Setting a flag to its current value fires no event, so listeners that write the same
        // value back do not trigger another round.
        if (this.rememberChoice != rememberChoice) {
            boolean temp = this.rememberChoice;
            this.rememberChoice = rememberChoice;
            firePropertyChange(REMEMBER_CHOICE, temp, this.rememberChoice);
        }
    }

    public final boolean isStop() {
        return stop;
    }

    public final void setStop(boolean stop) {
        if (this.stop != stop) {
            boolean temp = this.stop;
            this.stop = stop;
            firePropertyChange(STOP, temp, this.stop);
        }
    }

    public final boolean isLeaveEnabled() {
        return leaveEnabled;
    }

    public final void setLeaveEnabled(boolean leaveEnabled) {
        if (this.leaveEnabled != leaveEnabled) {
            boolean temp = this.leaveEnabled;
            this.leaveEnabled = leaveEnabled;
            firePropertyChange(LEAVE_ENABLED, temp, this.leaveEnabled);
        }
    }
}
