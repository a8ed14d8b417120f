/*
 * Common view of every input-method message: it reports its opcode and prints its fields to a
 * debug builder.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public interface IRawXimProtocol {
    public abstract XimOpCode getOpCode();

    void debug(ProtocolDebugBuilder pdb);

}
