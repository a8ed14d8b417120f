/*
 * Handles SyncChangeAlarm: the constructor builds editors for the alarm id and the attribute
 * block, and runRequest validates the alarm, applies the attributes to it, then resets the alarm
 * state and re-initializes its trigger.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncChangeAlarmRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.ALARM;
import com.meldavex.rx.xserver.extensions.sync.datatypes.ALARM_ATTRIBUTES;
import com.meldavex.rx.xserver.extensions.sync.structures.Alarm;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the SyncChangeAlarm request.
 */
public class SyncChangeAlarmRequest extends SyncExtensionRequest<RawSyncChangeAlarmRequest> {

    /**
     * Both editors are created in the constructor, but no validation happens until runRequest
     * calls them.
     */
    @NotNull
    private final ALARM              alarmEditor;
    @NotNull
    private final ALARM_ATTRIBUTES   attributesEditor;

    public SyncChangeAlarmRequest(Client client, @NotNull RawSyncChangeAlarmRequest rawRequest) {
        super(client, rawRequest);

        alarmEditor = new ALARM(this, rawRequest.alarm);
        attributesEditor = new ALARM_ATTRIBUTES(this, rawRequest.attributes);
    }


    @Override
    public void runRequest() throws ErrorException {
        Alarm alarm = alarmEditor.validate();
        attributesEditor.validateAndChangeAlarm(alarm);

        // Reset and trigger re-initialization follow the attribute change, so the trigger is set
        // up from the updated attributes; if either validation throws, neither step runs.
        alarm.resetState();
        alarm.getTrigger().initializeState();
    }
}
