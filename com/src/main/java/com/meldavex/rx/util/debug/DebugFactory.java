/*
 * Chooses between debug and production implementations by whether assertions are enabled for this
 * class. With assertions on, each call builds a new recording object; otherwise the shared
 * do-nothing singleton is returned.
 */
package com.meldavex.rx.util.debug;

import org.jetbrains.annotations.Nullable;

public class DebugFactory {
    private DebugFactory() {
    }

    public static DestructVerifier buildDestructVerifier(Object owner) {
        return DebugFactory.class.desiredAssertionStatus() ? new DestructVerifierForDebug(owner) : DestructVerifierForProduction.INSTANCE;
    }

    public static ContextInfo buildContextInfo(@Nullable ContextInfo parentContext) {
        return DebugFactory.class.desiredAssertionStatus() ? new ContextInfoForDebug(parentContext) : ContextInfoForProduction.INSTANCE;
    }

    public static AssertThread buildThreadAsserter()
    {
        return DebugFactory.class.desiredAssertionStatus() ? new AssertThreadForDebug() : AssertThreadForProduction.INSTANCE;
    }
}
