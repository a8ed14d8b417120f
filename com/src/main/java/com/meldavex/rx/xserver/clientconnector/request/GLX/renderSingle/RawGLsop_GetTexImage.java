/*
 * Holds one decoded glGetTexImage single request: a texture target, a mipmap level, pixel format
 * and type, and a byte-swap flag, on top of the tagged-request header. Instances are immutable
 * once built. createRealRequest passes the object with the client to a GLGetTexImageSingleCmd.
 * traceExtensionRequestData prints each argument in a form fitting its kind. equals and hashCode
 * cover the five instance values plus the base fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetTexImageSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetTexImage extends RawGLXTaggedRequest
{
    @CARD32 public final int target;
    @CARD32 public final int level;
    /**
     * format is annotated INT32 while its neighbours are CARD32; all are held as Java int
     * regardless.
     */
    @INT32 public final int format;
    @CARD32 public final int type;
    /**
     * Stored as the raw byte; only the trace interprets it through XBoolean, while equals and
     * hashCode use the byte as is.
     */
    @ENUM(value = XBoolean.class)public final byte swapBytes;
    @PAD8(3)private static final int pad = 0;


    public RawGLsop_GetTexImage(int clientIndex, long sequenceNumber, int tag, int target, int level, int format, int type, byte swapBytes)
    {
        super(clientIndex, GLXOpCode.X_GLsop_GetTexImage, sequenceNumber, tag);
        this.target = target;
        this.level = level;
        this.format = format;
        this.type = type;
        this.swapBytes = swapBytes;
    }

    @Override
    public @NotNull
    Request createRealRequest(Client client)
    {
        return new GLGetTexImageSingleCmd(client,this);
    }

    @Override
    public void traceExtensionRequestData(final @NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetTexImage");
        protocolDebugBuilder.hexInt("target",this.target);
        // level is traced in decimal because it is a count-like index; the enum-like values stay
        // hex.
        protocolDebugBuilder.decimal("level",this.level);
        protocolDebugBuilder.hexInt("format",this.format);
        protocolDebugBuilder.hexInt("type",this.type);
        protocolDebugBuilder.enumeration("swapBytes",this.swapBytes,XBoolean.class);
    }



    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLsop_GetTexImage that = (RawGLsop_GetTexImage)o;

        // Field order here differs from hashCode, which is harmless since equality does not depend
        // on order.
        if (format != that.format) return false;
        if (level != that.level) return false;
        if (swapBytes != that.swapBytes) return false;
        if (target != that.target) return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + level;
        result = 31 * result + format;
        result = 31 * result + type;
        // The byte widens with sign extension: a swapBytes of 1 adds 1, while a byte of -1 adds
        // -1, not 255.
        result = 31 * result + (int) swapBytes;
        return result;
    }
}
