/*
 * Carries the arguments of a decoded grab-button request and turns them into a dix
 * GrabButtonRequest through createRealRequest, handing over the whole object together with the
 * Client. The owner-events flag is stored as a bare byte and is also returned from getDetail.
 * Every other argument keeps its Raw datatype wrapper. traceRequestData, equals and hashCode each
 * cover all nine argument fields on top of what RawRequest handles.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GrabButtonRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGrabButtonRequest extends RawRequest
{
	/**
	 * Raw byte whose value is read through XBoolean when traced; getDetail hands it out widened to
	 * int.
	 */
	@DETAIL
	@ENUM(XBoolean.class)
	public final byte ownerEvents;

	@NotNull 
	public final RawWINDOW grabWindow;

	@NotNull 
	public final RawSETofPOINTER_EVENT eventMask;

	@NotNull 
	public final RawGRAB_MODE pointerMode;

	@NotNull 
	public final RawGRAB_MODE keyboardMode;

	@NotNull 
	public final RawWINDOW confineToWindow;

	@NotNull 
	public final RawCURSOR cursor;

	@NotNull 
	public final RawBUTTON button;

	/**
	 * Static, so it carries no per-request data and is left out of the constructor, tracing,
	 * equals and hashCode.
	 */
	@PAD8
	private static final int pad = 0;

	@NotNull 
	public final RawSETofKEY_MASK modifiers;


	public RawGrabButtonRequest(int sourceClientIndex,
	                            long sourceClientSequenceNumber,
	                            byte ownerEvents,
	                            @NotNull RawWINDOW grabWindow,
	                            @NotNull RawSETofPOINTER_EVENT eventMask,
	                            @NotNull RawGRAB_MODE pointerMode,
	                            @NotNull RawGRAB_MODE keyboardMode,
	                            @NotNull RawWINDOW confineToWindow,
	                            @NotNull RawCURSOR cursor,
	                            @NotNull RawBUTTON button,
	                            @NotNull RawSETofKEY_MASK modifiers)
	{
		super(sourceClientIndex, sourceClientSequenceNumber, OpCode.GRAB_BUTTON);
		this.ownerEvents = ownerEvents;
		this.grabWindow = grabWindow;
		this.eventMask = eventMask;
		this.pointerMode = pointerMode;
		this.keyboardMode = keyboardMode;
		this.confineToWindow = confineToWindow;
		this.cursor = cursor;
		this.button = button;
		this.modifiers = modifiers;
	}

	@Override
	public int getDetail()
	{
		// The byte is sign-extended when widened, so a stored 1 returns 1 and a stored (byte) 0xFF
		// returns -1.
		return ownerEvents;
	}

	@Override
	@NotNull 
	public GrabButtonRequest createRealRequest(Client client)
	{
		return new GrabButtonRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// ownerEvents is the only field traced through enumeration with XBoolean, because it is a
		// bare byte; the wrapper types format themselves through debugString.
		protocolDebugBuilder.enumeration("owner-events", ownerEvents, XBoolean.class);
		grabWindow.debugString(protocolDebugBuilder, "grab-window");
		// eventMask, cursor, button and modifiers are traced without a label, so their entry names
		// come from their own debugString.
		eventMask.debugString(protocolDebugBuilder);
		pointerMode.debugString(protocolDebugBuilder, "pointer-mode");
		keyboardMode.debugString(protocolDebugBuilder, "keyboard-mode");
		confineToWindow.debugString(protocolDebugBuilder, "confine-to");
		cursor.debugString(protocolDebugBuilder);
		button.debugString(protocolDebugBuilder);
		modifiers.debugString(protocolDebugBuilder);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if(this == o)
		{
			return true;
		}
		// The exact-class comparison keeps an instance of a subclass from ever equalling a
		// RawGrabButtonRequest, even when all fields match.
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		if(!super.equals(o))
		{
			return false;
		}

		RawGrabButtonRequest that = (RawGrabButtonRequest) o;

		// The primitive byte is compared first with !=. The remaining fields are then compared
		// alphabetically with equals, and the first mismatch returns false.
		if(ownerEvents != that.ownerEvents)
		{
			return false;
		}
		if(!button.equals(that.button))
		{
			return false;
		}
		if(!confineToWindow.equals(that.confineToWindow))
		{
			return false;
		}
		if(!cursor.equals(that.cursor))
		{
			return false;
		}
		if(!eventMask.equals(that.eventMask))
		{
			return false;
		}
		if(!grabWindow.equals(that.grabWindow))
		{
			return false;
		}
		if(!keyboardMode.equals(that.keyboardMode))
		{
			return false;
		}
		if(!modifiers.equals(that.modifiers))
		{
			return false;
		}
		if(!pointerMode.equals(that.pointerMode))
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// The cast keeps the sign. Example: a superclass hash of 0 and ownerEvents of 1 give
		// 31*0+1 = 1, and the next step yields 31*1 plus the grab window hash.
		result = 31 * result + (int) ownerEvents;
		result = 31 * result + grabWindow.hashCode();
		result = 31 * result + eventMask.hashCode();
		result = 31 * result + pointerMode.hashCode();
		result = 31 * result + keyboardMode.hashCode();
		result = 31 * result + confineToWindow.hashCode();
		result = 31 * result + cursor.hashCode();
		result = 31 * result + button.hashCode();
		result = 31 * result + modifiers.hashCode();
		return result;
	}
}
