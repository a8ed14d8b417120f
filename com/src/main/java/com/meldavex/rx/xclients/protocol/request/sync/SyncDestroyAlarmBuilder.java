/*
 * Sends a request to destroy one alarm. The constructor wraps the given ID in a RawALARM, and send
 * builds a RawSyncDestroyAlarmRequest from the client's index and sequence number and passes it to
 * sendRequest without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncDestroyAlarmRequest;

public class SyncDestroyAlarmBuilder extends BuilderBase {
    private final RawALARM alarm;

    public SyncDestroyAlarmBuilder(XServerClient client, int alarmID) {
        super(client);
        this.alarm = new RawALARM(alarmID);
    }

    /**
     * Each call builds a new request, so the sequence number is fetched at send time, not at
     * construction.
     */
    public void send() {
        RawSyncDestroyAlarmRequest request =
                new RawSyncDestroyAlarmRequest(client.getClientIndex(), client.getNextSequenceNumber(), this.alarm);
        client.sendRequest(request);
    }
}
