package com.meldavex.rx.util.debug;

import java.io.Serializable;

/**
 * Tracks whether there's a proper call to disassociateFromResources made for produced destroyables,
 * e.g., all destroyables produced without excplicitly being used
 * (used in a using block or with an explicit call to disassociateFromResources) have
 * an equivalenet destroyable made out of them to deal with them.
 */
public interface DestructVerifier extends Serializable {
    /**
     * Marks the owner as properly destroyed; without this call the debug variant logs the
     * allocation site.
     */
    void destructed();

    //e.g., the stack trace over there that we might want to log to go handle something.
    String getStack();
}
