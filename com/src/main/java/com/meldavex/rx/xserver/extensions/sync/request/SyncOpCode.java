/*
 * Lists every Sync request kind and serves as the opcode type for Sync raw requests and handlers;
 * blank lines group counter and alarm, priority, and fence requests.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

public enum SyncOpCode
{
    SyncInitialize,
    SyncListSystemCounters,
    SyncCreateCounter,
    SyncSetCounter,
    SyncChangeCounter,
    SyncQueryCounter,
    SyncDestroyCounter,
    SyncAwait,
    SyncCreateAlarm,
    SyncChangeAlarm,
    SyncQueryAlarm,
    SyncDestroyAlarm,

    SyncSetPriority,
    SyncGetPriority,

    SyncCreateFence,
    SyncTriggerFence,
    SyncResetFence,
    SyncDestroyFence,
    SyncQueryFence,
    SyncAwaitFence,
}
