/*
 * Handles SyncDestroyAlarm: resolves the alarm id to an existing Alarm, then frees the resource
 * under that alarm's XID through the server's resource utilities.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncDestroyAlarmRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.ALARM;
import com.meldavex.rx.xserver.extensions.sync.structures.Alarm;

import org.jetbrains.annotations.NotNull;

/**
 * Implements SyncDestroyAlarm
 */
public class SyncDestroyAlarmRequest extends SyncExtensionRequest<RawSyncDestroyAlarmRequest> {

    @NotNull
    private final ALARM alarmEditor;

    public SyncDestroyAlarmRequest(Client client, @NotNull RawSyncDestroyAlarmRequest rawRequest) {
        super(client, rawRequest);

        alarmEditor = new ALARM(this, rawRequest.alarm);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validation comes first, so an unknown id raises an ErrorException before any free is
        // attempted.
        Alarm alarm = alarmEditor.validate();
        ResourceUtil.freeResource(client.getXserver(), alarm.getXID());
    }
}
