/*
 * Singleton that looks up GLX render command factories by opcode, delegating every call to
 * RenderCmdVector.instance, which the private constructor captures once.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

public class GLXRenderCmdVector implements IRenderCmdVector {
    private static final GLXRenderCmdVector instance = new GLXRenderCmdVector();
    
    private final IRenderCmdVector vector;

    public static GLXRenderCmdVector getDefault() {
        return instance;
    }

    private GLXRenderCmdVector() {
        vector = RenderCmdVector.instance;
    }

    public IRenderCmdFactory getFactory(GLXRenderOpcode opcode) {
        return vector.getFactory(opcode);
    }
}
