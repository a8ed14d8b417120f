/*
 * Read-only view of one client connection range: its byte and packet bounds, byte order, instance
 * number, name, RWM and XIM roles, and quark lookup by input method.
 */
package com.meldavex.rx.replay.aversion2.tracefile.clientrange;

import java.nio.ByteOrder;

/**
 * Defines the public interface to a clientRange
 */
public interface IClientRange {
    ByteOrder getByteOrder();
    boolean isRwmClient();
    int getClientInstance();
    IQuarkRange getQuarkRange(int inputMethodID, long packetOffset);
    IClientRange getXimServer();
    long getStartingOffset();

    boolean isXimClient();
    boolean isXimServer();

    String getName();

    long getEndingOffset();

    int getStartingIndex();

    int getEndingIndex();
}
