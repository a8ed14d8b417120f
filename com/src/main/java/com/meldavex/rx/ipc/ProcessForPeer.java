package com.meldavex.rx.ipc;

import com.meldavex.rx.rmi2.TearOff;

/**
 * Tearoff methods available only to an authenticated peer process.
 * <p></p>
 * These are the privileged-only APIs.
 */
public interface ProcessForPeer extends TearOff {
}
