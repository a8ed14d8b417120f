/*
 * Answers a Sync query-alarm request. The constructor wraps the alarm id from the raw request in
 * an ALARM editor; runRequest validates it to get the Alarm, takes its trigger and the trigger's
 * counter, and packs the trigger and alarm fields into one reply.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncQueryAlarmReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncQueryAlarmRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.ALARM;
import com.meldavex.rx.xserver.extensions.sync.structures.Alarm;
import com.meldavex.rx.xserver.extensions.sync.structures.Counter;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTrigger;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public class SyncQueryAlarmRequest extends SyncExtensionRequest<RawSyncQueryAlarmRequest>
{
    @NotNull
    private final ALARM alarmEditor;

    public SyncQueryAlarmRequest(Client client, @NotNull final RawSyncQueryAlarmRequest rawRequest)
    {
        super(client, rawRequest);

        // Only the editor is built here; the alarm is looked up later, when runRequest calls
        // validate.
        alarmEditor = new ALARM(this, rawRequest.alarm);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        Alarm alarm = alarmEditor.validate();

        SyncTrigger trigger = alarm.getTrigger();

        Counter counter = trigger.getCounter();

        // Enum fields go out as ordinal(), so reordering SyncValueType, the test type enum,
        // XBoolean or the alarm state enum changes the reply's encoding. The value type is always
        // sent as Absolute, and the test value is whatever the trigger currently holds.
        RawSyncQueryAlarmReply reply = new RawSyncQueryAlarmReply(client.getClientIndex(), sequenceNumber,
            new RawCOUNTER(counter == null ? 0 : counter.getXID().value()), // no counter is reported as 0
            SyncValueType.Absolute.ordinal(),
            new RawINT64(trigger.getTestValue()),
            trigger.getTestType().ordinal(),
            new RawINT64(alarm.getDelta()),
            XBoolean.forCondition(alarm.isEventsForOwner()).ordinal(),
            alarm.getState().ordinal()
        );

        sendReply(reply);
    }
}
