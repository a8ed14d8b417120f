/*
 * Hands out one shared ProtocolDebugContext bound to an atom table. Each get call overwrites its
 * indent and verbose flag and returns the same instance, so a context holds only until the next
 * call.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.jetbrains.annotations.NotNull;

public class ProtocolDebugContextFactory {

    @NotNull private final ProtocolDebugContext context;

    public ProtocolDebugContextFactory(IAtomTable atomFactory) {
        context = new ProtocolDebugContext();
        this.context.atomFactory = atomFactory;
    }

    public ProtocolDebugContext get(int indent, boolean verboseFlag) {
        context.indent = indent;
        context.verbose = verboseFlag;
        return context;
    }

}
