/*
 * Queries one alarm and waits for the answer. The constructor wraps the ID in a RawALARM once, and
 * send builds a RawSyncQueryAlarmRequest, blocks on sendSynchronousRequest, and casts the result
 * to RawSyncQueryAlarmReply.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncQueryAlarmReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncQueryAlarmRequest;

public class SyncQueryAlarmBuilder extends BuilderBase {
    private final RawALARM alarm;

    public SyncQueryAlarmBuilder(XServerClient client, int alarmID) {
        super(client);
        this.alarm = new RawALARM(alarmID);
    }

    /**
     * Each call issues a fresh request with a newly fetched sequence number, so the same builder
     * can be reused to query the alarm again.
     */
    public RawSyncQueryAlarmReply send() {
        RawSyncQueryAlarmRequest request =
                new RawSyncQueryAlarmRequest(client.getClientIndex(), client.getNextSequenceNumber(), this.alarm);
        return (RawSyncQueryAlarmReply)client.sendSynchronousRequest(request);
    }
}
