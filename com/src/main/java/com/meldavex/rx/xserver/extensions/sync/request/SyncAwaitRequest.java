/*
 * Handles SyncAwait: each raw wait condition becomes a validated SyncTrigger, then a
 * SyncWaitCondition carrying its event threshold, and the whole set is registered with the sync
 * extension for this client. Validation runs first, inside a try block, so that a failure can undo
 * the triggers already made before anything is registered.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawWAITCONDITION;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncAwaitRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.sync.SyncExtension;
import com.meldavex.rx.xserver.extensions.sync.datatypes.TRIGGER;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTrigger;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncWaitCondition;

import org.jetbrains.annotations.NotNull;

/**
 *  Implementation for the SyncAwait request.
 */
public class SyncAwaitRequest extends SyncExtensionRequest<RawSyncAwaitRequest> {


    public SyncAwaitRequest(Client client, @NotNull RawSyncAwaitRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        SyncTrigger[] triggers = new SyncTrigger[raw.conditions.length];
        try {
            // An empty condition list is rejected with BadValue, and the reported value is the
            // length, 0; the catch block then finds no triggers to destroy but still sends the
            // awake event.
            if (raw.conditions.length == 0) {
                throw new ErrorException("Must specify at least one condition",
                        ErrorCode.BadValue, raw.conditions.length);
            }

            for (int i = 0; i < raw.conditions.length; i++) {
                RawWAITCONDITION rawWaitCondition = raw.conditions[i];

                SyncTrigger trigger = new TRIGGER(this, false, rawWaitCondition.counter.xid, rawWaitCondition.valueType,
                        rawWaitCondition.waitValue.value(), rawWaitCondition.testType).validate();
                triggers[i] = trigger;
            }
        } catch (ErrorException e) {
            // Slots after the failing condition are still null, hence the null check; for example,
            // a failure on the third of five conditions destroys only the triggers at index 0 and
            // 1, and the client is then sent an awake event before the error is rethrown.
            for (SyncTrigger trigger : triggers) {
                if (trigger != null) {
                    trigger.destroy();
                }
            }
            SyncExtension.sendAwakeEvent(client);
            throw e;
        }

        SyncExtension ext = getExtension();

        SyncWaitCondition[] conditions = new SyncWaitCondition[raw.conditions.length];
        for (int i = 0; i < raw.conditions.length; i++) {
            RawWAITCONDITION rawWaitCondition = raw.conditions[i];
            conditions[i] = new SyncWaitCondition(client, triggers[i], rawWaitCondition.eventThreshold.value());
        }

        // initializeState runs on every trigger only after addAwait has recorded the conditions,
        // so the await is already registered when trigger state is set up.
        ext.addAwait(client, conditions);

        for (SyncTrigger trigger : triggers) {
            trigger.initializeState();
        }
    }
}
