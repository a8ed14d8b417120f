/*
 * Bundles a pointer position report: the event and child windows, coordinates relative to the root
 * and to the event window, and a button and modifier mask. All fields are final and set once by
 * the constructor, and equals and hashCode cover every field. debugString renders them either with
 * default labels or with labels the caller chooses for the event window, the window coordinates
 * and the mask.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawPOINTERLOCATION implements Serializable {
	@NotNull
	public final RawWINDOW event;
	@NotNull
	public final RawWINDOW child;
	@INT16()
	@AUTO_CACHE
	public final int rootX;
	@INT16()
	@AUTO_CACHE
	public final int rootY;
	@INT16()
	@AUTO_CACHE
	public final int winX;
	@INT16()
	@AUTO_CACHE
	public final int winY;
	@CARD16()
	@AUTO_CACHE
	public final int mask;

	/**
	 * Neither window is checked here, so a null event or child makes equals, hashCode and
	 * debugString throw NullPointerException, since each of them calls methods on both.
	 */
	public RawPOINTERLOCATION(@NotNull RawWINDOW event,
							  @NotNull RawWINDOW child,
							  int rootX,
							  int rootY,
							  int winX,
							  int winY,
							  int mask) {
		this.event = event;
		this.child = child;
		this.rootX = rootX;
		this.rootY = rootY;
		this.winX = winX;
		this.winY = winY;
		this.mask = mask;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t){
		debugString(t,"event","event-x","event-y","state");
	}

	/**
	 * Only the event window, the window-relative x and y and the mask take caller labels. The
	 * child and the root coordinates always print as "child", "root-x" and "root-y". The mask is
	 * shown as a set of ModifierKeyOrButton values.
	 */
	public void debugString(@NotNull ProtocolDebugBuilder t,String eventLabel, String xLabel, String yLabel, String maskLabel){
		event.debugString(t,eventLabel);
		child.debugString(t,"child");
		t.decimal("root-x",rootX);
		t.decimal("root-y",rootY);
		t.decimal(xLabel,winX);
		t.decimal(yLabel,winY);
		t.enumSet(maskLabel,mask, ModifierKeyOrButton.class);
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || this.getClass() != o.getClass()) return false;

		RawPOINTERLOCATION that = (RawPOINTERLOCATION) o;

		if (mask != that.mask) return false;
		if (rootX != that.rootX) return false;
		if (rootY != that.rootY) return false;
		if (winX != that.winX) return false;

		if (winY != that.winY) return false;
		if (!child.equals(that.child)) return false;
		//noinspection SimplifiableIfStatement
		if (!event.equals(that.event)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = event.hashCode();
		result = 31 * result + child.hashCode();
		result = 31 * result + rootX;
		result = 31 * result + rootY;
		result = 31 * result + winX;
		result = 31 * result + winY;
		result = 31 * result + mask;
		return result;
	}

}
