/*
 * Changes the pointer's acceleration and threshold when the matching BOOL flags are set. Both
 * flags and their values are validated before the pointer control is changed, so a failure leaves
 * the control untouched. A value of -1 restores a fixed default: numerator 2, denominator 1,
 * threshold 4.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawChangePointerControlRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.feedback.pointer.PtrCtrl;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.BOOL;

import org.jetbrains.annotations.NotNull;

public class ChangePointerControlRequest extends Request<RawChangePointerControlRequest> {

    /**
     * This is the lowest value accepted for each field; any lower value is rejected.
     */
    public static final int RESTORE_DEFAULT = -1;

    @NotNull
    private final BOOL doAcceleration;
    @NotNull
    private final BOOL doThreshold;

    public ChangePointerControlRequest(Client client, @NotNull RawChangePointerControlRequest r) {
        super(client, r);
        doAcceleration = new BOOL(this, r.doAcceleration);
        doThreshold = new BOOL(this, r.doThreshold);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validate parameters
        boolean isDoAccel = doAcceleration.validate();
        boolean isDoThreshold = doThreshold.validate();
        // Both checks run before any setter, so a bad threshold also blocks a valid acceleration
        // change.
        validateAccelChanges(isDoAccel);
        validateThresholdChanges(isDoThreshold);
        // Processing
        PtrCtrl ctrl = (PtrCtrl) client.getXserver().getGlobals().getInputInfo().getPointer().getPtrFeed().getCtrl();
        if (isDoAccel) {
            // For example, numerator -1 with denominator 3 stores 2/3, while numerator 5 with
            // denominator -1 stores 5/1.
            ctrl.setNum(raw.numerator == -1 ? 2 : raw.numerator);
            ctrl.setDen(raw.denominator == -1 ? 1 : raw.denominator);
        }
        // A threshold of -1 is stored as 4, and any other accepted value is stored as given.
        if (isDoThreshold)
            ctrl.setThreshold(raw.threshold == -1 ? 4 : raw.threshold);
    }

    private void validateThresholdChanges(boolean isDoThreshold) throws ErrorException {
        if (isDoThreshold) {
            if (raw.threshold < RESTORE_DEFAULT)
                throw new ErrorException("Threshold cannot be negative other than " + RESTORE_DEFAULT, ErrorCode.BadValue, raw.threshold);
        }
    }

    private void validateAccelChanges(boolean isDoAccel) throws ErrorException {
        if (isDoAccel) {
            if (raw.numerator < RESTORE_DEFAULT)
                throw new ErrorException("Numerator cannot be negative other than " + RESTORE_DEFAULT, ErrorCode.BadValue, raw.numerator);
            // -1 passes here and becomes 1 later, but 0 is rejected because it would leave a zero
            // denominator.
            if (raw.denominator < RESTORE_DEFAULT || raw.denominator == 0)
                throw new ErrorException("Denominator must be positive", ErrorCode.BadValue, raw.denominator);
        }
    }
}
