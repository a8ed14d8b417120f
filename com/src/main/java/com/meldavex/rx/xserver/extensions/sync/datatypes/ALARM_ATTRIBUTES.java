/*
 * Turns the attribute list of a sync alarm request into a validated trigger plus delta and event
 * settings, either for a new Alarm or to change an existing one. Each public entry first loads the
 * working fields with a baseline (fixed defaults when creating, the alarm's current values when
 * changing). The private validate then overrides only the fields whose bits are in the value mask,
 * builds a TRIGGER and checks the delta sign. The working fields are per-call state and are
 * rewritten on every call.
 */
package com.meldavex.rx.xserver.extensions.sync.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM_ATTRIBUTES;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.sync.structures.Alarm;
import com.meldavex.rx.xserver.extensions.sync.structures.AlarmAttributes;
import com.meldavex.rx.xserver.extensions.sync.structures.AlarmID;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTrigger;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;
import com.meldavex.rx.xserver.protocol.datatypes.BITMASK;
import com.meldavex.rx.xserver.protocol.datatypes.BOOL;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class ALARM_ATTRIBUTES extends BaseDataForRequest {

    private final @NotNull RawALARM_ATTRIBUTES rawAttributes;
    private final BITMASK<AlarmAttributes> valueMask;

    /**
     * Set by validate from the value mask; validateAndChangeAlarm reads it afterwards to see which
     * settings were supplied.
     */
    private EnumSet<AlarmAttributes> attrSet;
    private int rawCounterID;
    private int rawValueType;
    private long value;
    private int rawTestType;
    private long delta;
    private boolean events;

    public ALARM_ATTRIBUTES(Request r, RawALARM_ATTRIBUTES attributes) {
        super(r);
        rawAttributes = attributes;
        valueMask = new BITMASK<AlarmAttributes>(r, attributes.valueMask, AlarmAttributes.class);
    }

    private @NotNull SyncTrigger validate() throws ErrorException {
        attrSet = valueMask.validate();
        // Fields whose bit is absent keep the caller's baseline, so an empty mask yields a trigger
        // built from the baseline alone.
        for (AlarmAttributes attr: attrSet) {
            switch (attr) {
                case Counter:
                    rawCounterID = rawAttributes.counter.xid;
                    break;
                case ValueType:
                    rawValueType = rawAttributes.valueType;
                    break;
                case Value:
                    value = rawAttributes.value.value();
                    break;
                case TestType:
                    rawTestType = rawAttributes.testType;
                    break;
                case Delta:
                    delta = rawAttributes.delta.value();
                    break;
                case Events:
                    events = isValidateBoolean(rawAttributes.events);
                    break;
            }
        }
        // Passing true lets a counter id of 0 mean no counter; the trigger's own checks run before
        // the delta rule, so a bad counter or enum is reported first.
        TRIGGER trigger = new TRIGGER(request, true, rawCounterID, rawValueType, value, rawTestType);
        SyncTrigger result = trigger.validate();
        validateDeltaSign();
        return result;
    }

    private boolean isValidateBoolean(final int rawValue) throws ErrorException {
        BOOL booleanEditor = new BOOL(request, rawValue);
        return booleanEditor.validate();
    }

    private void validateDeltaSign() throws ErrorException {
        // Only PositiveComparison and PositiveTransition count as positive; every other test type
        // takes the else branch. For example PositiveComparison with delta -5, or any other type
        // with delta 3, fails with BadMatch, while a delta of 0 passes with any type.
        if (rawTestType == SyncTestType.PositiveComparison.ordinal() ||
            rawTestType == SyncTestType.PositiveTransition.ordinal())
        {
            if (delta < 0) throw new ErrorException("Negative delta is invalid with positive test types", ErrorCode.BadMatch);
        } else {
            if (delta > 0) throw new ErrorException("Positive delta is invalid with negative test types", ErrorCode.BadMatch);
        }
    }

    /**
     * Validate the ALARM ATTRIBUTES and create a new ALARM
     * @param alarmID The identifier you want to associate with this ALARM
     * @return A new, attached ALARM
     * @throws ErrorException Thrown if bad data is passed in the protocol
     */
    public @NotNull Alarm validateAndCreateAlarm(final AlarmID alarmID) throws ErrorException {
        // Defaults for a new alarm: no counter, absolute value 0, positive comparison, delta 1 and
        // events on; the mask may override any of them.
        rawCounterID = 0;
        rawValueType = SyncValueType.Absolute.ordinal();
        value = 0;
        rawTestType = SyncTestType.PositiveComparison.ordinal();
        delta = 1;
        events = true;
        SyncTrigger trigger = validate();

        Alarm result = new Alarm(request.getClient(), alarmID, trigger, delta);
        result.setEvents(request.getClient(), events);
        return result;
    }

    /**
     * Validate the ALARM ATTRIBUTES against passed in ALARM and update the ALARM
     * @param alarm The ALARM you wish to modify
     * @throws ErrorException Thrown when bad data is received
     */
    public void validateAndChangeAlarm(Alarm alarm) throws ErrorException {
        final SyncTrigger originalTrigger = alarm.getTrigger();

        // A trigger without a counter is reloaded as id 0, which TRIGGER accepts as none.
        rawCounterID = originalTrigger.getCounter() == null ? 0 : originalTrigger.getCounter().getXID().value();
        rawValueType = originalTrigger.getValueType().ordinal();
        value = originalTrigger.getValue();
        rawTestType = originalTrigger.getTestType().ordinal();
        delta = alarm.getDelta();

        events = alarm.isEvents(request.getClient());
        SyncTrigger trigger = validate();
        // The trigger is always replaced, even when the mask names none of its fields, in which
        // case it is rebuilt from the same values.
        alarm.setTrigger(trigger);

        // Delta and events are written back only when the mask supplied them.
        if (attrSet.contains(AlarmAttributes.Delta))  alarm.setDelta(delta);
        if (attrSet.contains(AlarmAttributes.Events)) alarm.setEvents(request.getClient(), events);
    }

}
