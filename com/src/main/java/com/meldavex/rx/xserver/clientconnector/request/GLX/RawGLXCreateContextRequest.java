/*
 * Holds the decoded fields of a GLX CreateContext request and converts them into a runnable
 * request; unlike the attribs variant, the new context is described by a visual id instead of a
 * framebuffer config. The constructor passes the client, GLX major opcode, CreateContext minor
 * opcode and sequence number to the base class and keeps the other fields final. createRealRequest
 * picks the direct or indirect implementation from the server's GLX extension.
 * getCreatingResourceID reports the id of the context being created.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXCreateContextRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXCreateContextRequest extends RawExtensionRequest<GLXOpCode>
{
    @NotNull public final RawGLX_CONTEXT  cid;
    @NotNull public final RawVISUALID     vid;
    @CARD32   public final int            screen;
    @NotNull public final RawGLX_CONTEXT  sid;
    @ENUM(XBoolean.class)
    public final int            direct;
    /**
     * Static padding marker for the three bytes after direct; it takes no part in equality or
     * hashing.
     */
    @PAD8(3)  private static final int pad1 = 0;


    public RawGLXCreateContextRequest(int clientID, long sequenceNumber, @NotNull RawGLX_CONTEXT cid, @NotNull RawVISUALID vid, int screen, @NotNull RawGLX_CONTEXT sid, int direct)
    {
        super(clientID, OpCode.GLX, GLXOpCode.GLX_CreateContext, sequenceNumber);

        this.cid     = cid;
        this.vid     = vid;
        this.screen  = screen;
        this.sid     = sid;
        this.direct  = direct;
    }


    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLXCreateContextRequest that = (RawGLXCreateContextRequest) o;

        return direct == that.direct &&
                screen == that.screen &&
                cid.equals(that.cid) &&
                sid.equals(that.sid) &&
                vid.equals(that.vid);
    }

    @Override
    public int hashCode()
    {
        // Folds the fields in a fixed order with multiplier 31. For example, a base hash of 1 and
        // a cid hash of 2 give 31 * 1 + 2 = 33 after the next line, and int overflow just wraps.
        int result = super.hashCode();
        result = 31 * result + cid.hashCode();
        result = 31 * result + vid.hashCode();
        result = 31 * result + screen;
        result = 31 * result + sid.hashCode();
        result = 31 * result + direct;
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client)
    {
        return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXCreateContextRequest(client, this) : new com.meldavex.rx.xserver.extensions.GLX.request.GLXCreateContextRequest(client, this);
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        cid.debugString(protocolDebugBuilder);
        vid.debugString(protocolDebugBuilder);
        // Screen is printed in hexadecimal here, while the attribs variant of this request prints
        // it in decimal.
        protocolDebugBuilder.hexInt("screen", screen);
        sid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.enumeration("is_direct", direct, XBoolean.class);
    }


    @Override
    public int getCreatingResourceID()
    {
        // Returns the xid held in cid, the context id the client asked to create.
        return cid.xid;
    }
}
