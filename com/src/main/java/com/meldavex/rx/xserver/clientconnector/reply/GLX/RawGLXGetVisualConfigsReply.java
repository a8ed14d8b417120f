/*
 * Holds the GLX GetVisualConfigs reply: visual and property counts followed by one RawVisualConfig
 * per visual. The annotations mark the counts as signed 32-bit fields, size the array from
 * numVisuals and derive an extra parameter from numProperties for the array. debugReplyData prints
 * the two counts and then each config under its own numbered label.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawVisualConfig;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
               minorOpcode = "GLX_GetVisualConfigs")
public class RawGLXGetVisualConfigsReply extends RawGLXReply{
    @INT32
    public final int numVisuals;

    @INT32
    public final int numProperties;

    @PAD32(4)
    private static final int pad = 0;

    /**
     * The parameter counts the property slots beyond the first 18 and halves them with integer
     * division: 22 gives 2, 23 also gives 2, and 18 or fewer gives 0, so it never goes negative.
     */
    @PARAMS("that.numProperties > 18 ? (that.numProperties - 18) / 2 : 0")
    @OBJECT_ARRAY(value = "that.numVisuals")
    public final RawVisualConfig[] visualConfigs;

    /**
     * numProps is stored as numProperties; nothing ties it to the contents of visualConfigs, so
     * the caller must pass values that agree.
     */
    public RawGLXGetVisualConfigsReply(final int clientIndex, final long sequenceNumber, final int numVisuals, final int numProps, final RawVisualConfig[] visualConfigs) {
        super(clientIndex, sequenceNumber);
        this.numVisuals = numVisuals;
        this.numProperties = numProps;
        this.visualConfigs = visualConfigs;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.GLX_GetVisualConfigs;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("numVisuals", this.numVisuals);
        t.decimal("numProps", this.numProperties);

        t.iteration("Visual Configs", this.visualConfigs, new IArrayElementDebug() {
            @Override
            public void debugElement(final int i, final Object o) {
                final RawVisualConfig config = (RawVisualConfig)o;
                t.label("--- Visual config " + i + " ---");
                config.debugString(t);
            }
        });
    }
}
