/*
 * Declares a lookup from a GLX render opcode to its factory.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

public interface IRenderCmdVector {

    public IRenderCmdFactory getFactory(GLXRenderOpcode opcode);

}
