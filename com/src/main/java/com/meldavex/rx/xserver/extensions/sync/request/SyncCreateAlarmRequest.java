/*
 * Handles SyncCreateAlarm: checks that the requested alarm id is usable as a new id, builds the
 * Alarm from the attribute block, registers it as a resource of the requesting client under the
 * alarm resource type, and finally initializes the alarm's trigger state.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncCreateAlarmRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.ALARM;
import com.meldavex.rx.xserver.extensions.sync.datatypes.ALARM_ATTRIBUTES;
import com.meldavex.rx.xserver.extensions.sync.structures.Alarm;
import com.meldavex.rx.xserver.extensions.sync.structures.AlarmID;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the SyncCreateAlarm request.
 */
public class SyncCreateAlarmRequest extends SyncExtensionRequest<RawSyncCreateAlarmRequest> {


    @NotNull
    private final ALARM alarmEditor;
    @NotNull
    private final ALARM_ATTRIBUTES attributesEditor;

    public SyncCreateAlarmRequest(Client client, @NotNull RawSyncCreateAlarmRequest rawRequest) {
        super(client, rawRequest);

        alarmEditor = new ALARM(this, rawRequest.alarm);
        attributesEditor = new ALARM_ATTRIBUTES(this, rawRequest.attributes);
    }


    @Override
    public void runRequest() throws ErrorException {
        // The id is checked before any alarm is built, so an unusable id fails without creating
        // anything.
        AlarmID alarmID = alarmEditor.validateNewID();
        Alarm alarm = attributesEditor.validateAndCreateAlarm(alarmID);

        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // The alarm is added as a client resource before its trigger is initialized, so it can
        // already be found by id when trigger state is set up.
        client.addResource(new Resource(client, alarmID, rtm.rtAlarm, alarm));

        alarm.getTrigger().initializeState();

    }
}
