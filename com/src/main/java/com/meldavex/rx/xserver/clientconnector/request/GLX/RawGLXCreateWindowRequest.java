/*
 * Holds a decoded GLX CreateWindow request as immutable fields: the screen, a framebuffer config,
 * an X window, the GLX window ID to create and an attribute list. createRealRequest asks the
 * server's GLX extension which mode it is in and builds the matching request variant from this
 * object. equals and hashCode fold in the superclass state plus all four fields, and tracing
 * writes the superclass data before them.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_WINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXCreateWindowRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXCreateWindowRequest extends RawGLXScreenRequest
{
	@NotNull public final RawFBCONFIG       fbid  ; // FBCONFIG supported by the screen.
	@NotNull public final RawWINDOW         win   ; // Window on a screen with the GetFBConfigs.fbconfig depth before.
	@NotNull public final RawGLX_WINDOW     glxwin; // GLX_WINDOW to create.
	@NotNull public final RawLISTofATTRIBUTE_PAIR attrs ; // Sequence of <attribute, value> pairs to specify buffer requests.

	public RawGLXCreateWindowRequest(int clientIndex, long sequenceNumber, int screen, @NotNull RawFBCONFIG fbid, @NotNull RawWINDOW win, @NotNull RawGLX_WINDOW glxwin, @NotNull RawLISTofATTRIBUTE_PAIR attrs)
	{
		// The minor opcode is fixed here, so callers pass only the screen and the operands.
		super(clientIndex, GLXOpCode.GLX_CreateWindow, sequenceNumber, screen);
		this.fbid   = fbid  ;
		this.win    = win   ;
		this.glxwin = glxwin;
		this.attrs  = attrs ;
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// The getClass test above runs first, so a request of another subclass never compares
		// equal, even with the same header and fields.
		if (!super.equals(obj)) return false;

		RawGLXCreateWindowRequest that = (RawGLXCreateWindowRequest) obj;

		return attrs.equals(that.attrs) && fbid.equals(that.fbid) && glxwin.equals(that.glxwin) && win.equals(that.win);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// The 31-multiplier fold uses the same fields that equals compares, so equal requests
		// always hash equally; int overflow simply wraps.
		result = 31 * result + fbid.hashCode();
		result = 31 * result + win.hashCode();
		result = 31 * result + glxwin.hashCode();
		result = 31 * result + attrs.hashCode();
		return result;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// The mode is read on every call, so the same raw request can yield either variant; both
		// constructors receive this object and read its fields from it.
		return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXCreateWindowRequest(client, this)
		:                                         new com.meldavex.rx.xserver.extensions.GLX.request.GLXCreateWindowRequest(client, this);
	}
	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// Inherited data goes first, then fbid, win, glxwin and attrs in that order.
		super.traceExtensionRequestData(protocolDebugBuilder);
		fbid  .debugString(protocolDebugBuilder);
		win   .debugString(protocolDebugBuilder);
		glxwin.debugString(protocolDebugBuilder);
		attrs .debugString(protocolDebugBuilder);
	}

	@Override
	public int getCreatingResourceID()
	{
		// The reported ID is the new GLX window's XID, not the X window it is bound to.
		return glxwin.xid;
	}
}
