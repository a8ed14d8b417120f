/*
 * Pairs a RawCOUNTER with a RawALARM in one immutable holder; both final fields are set only by
 * the constructor, which does no null checks.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;

public class ClientSyncData {
    public final RawCOUNTER systemCounter;
    public final RawALARM alarm;

    public ClientSyncData(RawCOUNTER systemCounter, RawALARM alarm) {
        this.systemCounter = systemCounter;
        this.alarm = alarm;
    }

}
