/*
 * Holds a GLX CreatePixmap request on top of the screen base request; it names a framebuffer
 * config, an X pixmap, a new GLX pixmap and an attribute list. The constructor hands the client,
 * CreatePixmap minor opcode, sequence number and screen to the base class and keeps the four
 * references final. createRealRequest selects the direct or indirect implementation from the GLX
 * extension's mode. getCreatingResourceID names gpix, not pix, as the new resource.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXCreatePixmapRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXCreatePixmapRequest extends RawGLXScreenRequest
{
    @NotNull public final RawFBCONFIG                   fbid;
    /**
     * The X pixmap given by the client; here it is only compared, hashed and traced, and never
     * reported as the created resource.
     */
    @NotNull public final RawPIXMAP                     pix;
    @NotNull public final RawGLX_PIXMAP                 gpix;
    @NotNull public final RawLISTofATTRIBUTE_PAIR       attrs;


    public RawGLXCreatePixmapRequest(int clientID, long sequenceNumber, int screen, @NotNull RawFBCONFIG fbid, @NotNull RawPIXMAP pix, @NotNull RawGLX_PIXMAP gpix, @NotNull RawLISTofATTRIBUTE_PAIR attrs)
    {
        super(clientID, GLXOpCode.GLX_CreatePixmap, sequenceNumber, screen);

        this.fbid = fbid;
        this.pix = pix;
        this.gpix = gpix;
        this.attrs = attrs;
    }


    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLXCreatePixmapRequest that = (RawGLXCreatePixmapRequest) o;

        // The field order here differs from hashCode, which does not matter because equality only
        // needs all four fields to match.
        return attrs.equals(that.attrs) &&
                fbid.equals(that.fbid) &&
                gpix.equals(that.gpix) &&
                pix.equals(that.pix);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + fbid.hashCode();
        result = 31 * result + pix.hashCode();
        result = 31 * result + gpix.hashCode();
        result = 31 * result + attrs.hashCode();
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client)
    {
        return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXCreatePixmapRequest(client, this) : new com.meldavex.rx.xserver.extensions.GLX.request.GLXCreatePixmapRequest(client, this);
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // The base trace comes first, followed by the four fields in declaration order.
        super.traceExtensionRequestData(protocolDebugBuilder);
        fbid.debugString(protocolDebugBuilder);
        pix.debugString(protocolDebugBuilder);
        gpix.debugString(protocolDebugBuilder);
        attrs.debugString(protocolDebugBuilder);
    }


    @Override
    public int getCreatingResourceID()
    {
        // Returns the xid of gpix; pix is not the id being created.
        return gpix.xid;
    }
}
