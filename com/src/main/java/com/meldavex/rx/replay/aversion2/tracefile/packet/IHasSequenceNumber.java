/*
 * Lets a packet report its sequence number; RequestPacket implements it.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

public interface IHasSequenceNumber {
    long getSequenceNumber();
}
