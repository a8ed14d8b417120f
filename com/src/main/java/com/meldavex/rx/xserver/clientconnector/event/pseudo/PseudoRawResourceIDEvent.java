/*
 * Bundles a resource update tied to a sequence number: visuals to add for one screen, a GLX
 * resource to add and a GLX drawable to delete. The base holds client index 0 and the sequence
 * number. Equals and hashCode cover the four payload fields on top of the base, and debugEventData
 * prints them in three labelled groups.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_Resource;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@EventProtocol(value=EventCode.ResourceID, hasSequenceNumber=true, hasClientIndex=false, hasServerIndex=false, hasSendEvent=false)
public class PseudoRawResourceIDEvent extends RawEventWithSequence {
	@SERIALIZE
	public final Visual[] visualsToAdd;

	/**
	 * Screen number that the visuals in visualsToAdd belong to; it is printed in the same group as
	 * them.
	 */
	@CARD32
	public final int visualsScreenNbr;

	@NotNull
	public final RawGLX_Resource drawableToAdd;

	@NotNull
	public final RawGLX_DRAWABLE drawableToDelete;

	/**
	 * All reference arguments must be non-null, since equals and hashCode call methods on the
	 * drawables without null checks.
	 */
	public PseudoRawResourceIDEvent(long sequenceNumber, @NotNull Visual[] visualsToAdd, int visualsScreenNbr, @NotNull RawGLX_Resource drawableToAdd, @NotNull RawGLX_DRAWABLE drawableToDelete) {
		super(0, EventCode.ResourceID, false, sequenceNumber);
		this.visualsToAdd = visualsToAdd;
		this.visualsScreenNbr = visualsScreenNbr;
		this.drawableToAdd = drawableToAdd;
		this.drawableToDelete = drawableToDelete;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		PseudoRawResourceIDEvent that = (PseudoRawResourceIDEvent) o;

		if (visualsScreenNbr != that.visualsScreenNbr) return false;
		if (!drawableToAdd.equals(that.drawableToAdd)) return false;
		if (!drawableToDelete.equals(that.drawableToDelete)) return false;
		// The array check runs last, after the scalar and object comparisons. Arrays.equals
		// matches element by element.
		return Arrays.equals(visualsToAdd, that.visualsToAdd);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Arrays.hashCode combines each Visual's hashCode in order, so the same visuals in another
		// order usually hash differently. This fits the order-sensitive array equality.
		result = 31 * result + Arrays.hashCode(visualsToAdd);
		result = 31 * result + visualsScreenNbr;
		result = 31 * result + drawableToAdd.hashCode();
		result = 31 * result + drawableToDelete.hashCode();
		return result;
	}

	@Override
	protected void debugEventData(ProtocolDebugBuilder t) {
		t.label("Visuals to add");
		t.decimal("screen", visualsScreenNbr);
		t.array("visuals", visualsToAdd);
		t.label("Drawable to add");
		drawableToAdd.debugString(t);
		t.label("Drawable to delete");
		drawableToDelete.debugString(t);
	}
}
