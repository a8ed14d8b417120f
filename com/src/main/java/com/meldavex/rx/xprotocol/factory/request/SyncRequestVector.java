/*
 * Dispatches a synchronisation request's one-byte request number to the static factory of the
 * matching envelope class. The table is contiguous from 0 to 19, with the counter-named envelopes
 * at 2 through 6, the alarm-named ones at 8 through 11 and the fence-named ones at 14 through 19.
 * Any number outside that range returns null. The opcode argument is accepted for the shared
 * interface but never consulted. The class holds no state, so its single static instance is shared
 * by all callers.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.sync.SyncAwaitFenceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncAwaitRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncChangeAlarmRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncChangeCounterRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncCreateAlarmRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncCreateCounterRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncCreateFenceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncDestroyAlarmRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncDestroyCounterRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncDestroyFenceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncGetPriorityRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncInitializeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncListSystemCountersRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncQueryAlarmRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncQueryCounterRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncQueryFenceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncResetFenceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncSetCounterRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncSetPriorityRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncTriggerFenceRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncRequestVector implements IRequestVector {

    /**
     * One instance suffices because nothing is stored per object; every call depends only on its
     * arguments.
     */
    public static final SyncRequestVector instance = new SyncRequestVector();

    /**
     * Returns the factory registered for the request number, or null when none is; the result
     * depends only on the request byte, so two different opcodes with the same byte get the same
     * factory.
     */
    public IRequestFactory getFactory(OpCode opcode, byte request) {
        // Masking with 0xff keeps byte values 128–255 positive, so they fall to the default
        // instead of being read as negative numbers.
        switch (request & 0xff) {
            case 0:
                return SyncInitializeRequestEnvelope.factory;
            case 1:
                return SyncListSystemCountersRequestEnvelope.factory;
            case 2:
                return SyncCreateCounterRequestEnvelope.factory;
            case 3:
                return SyncSetCounterRequestEnvelope.factory;
            case 4:
                return SyncChangeCounterRequestEnvelope.factory;
            case 5:
                return SyncQueryCounterRequestEnvelope.factory;
            case 6:
                return SyncDestroyCounterRequestEnvelope.factory;
            // Number 7 maps to the general await factory, while fence awaiting has its own factory
            // at 19.
            case 7:
                return SyncAwaitRequestEnvelope.factory;
            case 8:
                return SyncCreateAlarmRequestEnvelope.factory;
            case 9:
                return SyncChangeAlarmRequestEnvelope.factory;
            case 10:
                return SyncQueryAlarmRequestEnvelope.factory;
            case 11:
                return SyncDestroyAlarmRequestEnvelope.factory;
            case 12:
                return SyncSetPriorityRequestEnvelope.factory;
            case 13:
                return SyncGetPriorityRequestEnvelope.factory;
            // The fence-named factories occupy the last six numbers, 14 through 19, ending the
            // contiguous table.
            case 14:
                return SyncCreateFenceRequestEnvelope.factory;
            case 15:
                return SyncTriggerFenceRequestEnvelope.factory;
            case 16:
                return SyncResetFenceRequestEnvelope.factory;
            case 17:
                return SyncDestroyFenceRequestEnvelope.factory;
            case 18:
                return SyncQueryFenceRequestEnvelope.factory;
            case 19:
                return SyncAwaitFenceRequestEnvelope.factory;
            default:
                // Any number above 19, such as 20, or a masked high byte such as 255, returns
                // null.
                return null;
        }
    }
}
