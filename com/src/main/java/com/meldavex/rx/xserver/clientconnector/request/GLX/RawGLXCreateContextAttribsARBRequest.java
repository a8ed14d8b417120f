/*
 * Holds the decoded fields of a GLX CreateContextAttribsARB request and turns them into a runnable
 * request for one client. The constructor gives the base class the client, the GLX major opcode,
 * the CreateContextAttribsARB minor opcode and the sequence number. It keeps the context id,
 * framebuffer config, screen, share context, direct flag and attribute list as final fields.
 * createRealRequest asks the server's GLX extension for its mode and builds one of two same-named
 * request classes from this object. Tracing, equals and hashCode all cover the same six fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXCreateContextAttribsARBRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLXCreateContextAttribsARBRequest extends RawExtensionRequest<GLXOpCode>
{
    @NotNull public final RawGLX_CONTEXT              cid;
    @NotNull public final RawFBCONFIG                 fbid;
    @CARD32   public final int                        screen;
    @NotNull public final RawGLX_CONTEXT              sid;
    /**
     * Holds an XBoolean enum value as a raw int; nothing here checks its range, and it is traced
     * under the label is_direct.
     */
    @ENUM(XBoolean.class)
    public final int                        direct;
    /**
     * Static, so it marks three padding bytes in the declared layout without adding state to an
     * instance, and equals and hashCode ignore it.
     */
    @PAD8(3) private final static int       pad1 = 0;
    @NotNull   public final RawLISTofATTRIBUTE_PAIR   attribs;


    public RawGLXCreateContextAttribsARBRequest(int clientID, long sequenceNumber, @NotNull RawGLX_CONTEXT cid, @NotNull RawFBCONFIG fbid, int screen, @NotNull RawGLX_CONTEXT sid, int direct, @NotNull RawLISTofATTRIBUTE_PAIR attribs)
    {
        super (clientID, OpCode.GLX, GLXOpCode.GLX_CreateContextAttribsARB, sequenceNumber);

        this.cid     = cid;
        this.fbid    = fbid;
        this.screen  = screen;
        this.sid     = sid;
        this.direct  = direct;
        this.attribs = attribs;
    }


    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        // Both branches get the same client and this raw request; only the GLX extension's
        // direct-mode flag decides whether the requestdirect or the request package implementation
        // runs.
        return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXCreateContextAttribsARBRequest(client, this) : new com.meldavex.rx.xserver.extensions.GLX.request.GLXCreateContextAttribsARBRequest(client, this);
    }


    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        cid.debugString(protocolDebugBuilder);
        fbid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("screen", screen);
        sid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.enumeration("is_direct", direct, XBoolean.class);
        attribs.debugString(protocolDebugBuilder);
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Because of the getClass test above, a subclass instance never equals this one, and the
        // base class state is compared before any GLX field.
        if (!super.equals(o)) return false;

        final RawGLXCreateContextAttribsARBRequest that = (RawGLXCreateContextAttribsARBRequest) o;

        return direct == that.direct &&
                screen == that.screen &&
                attribs.equals(that.attribs) &&
                cid.equals(that.cid) &&
                fbid.equals(that.fbid) &&
                sid.equals(that.sid);
    }


    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + cid.hashCode();
        result = 31 * result + fbid.hashCode();
        result = 31 * result + screen;
        result = 31 * result + sid.hashCode();
        result = 31 * result + direct;
        result = 31 * result + attribs.hashCode();
        return result;
    }
}
