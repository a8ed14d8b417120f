/*
 * Describes one screen as announced to clients: its root window, default colormap, pixel values,
 * input mask, size in pixels and millimetres, colormap limits, root visual, capability flags and
 * list of allowed depths. The object is immutable once built. debugString walks the fields in
 * declaration order, handing nested values to their own debugString and each depth to an iteration
 * callback. equals and hashCode cover every field, including the contents of the depth array, and
 * getVisualCount totals the visuals across all depths.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p/>
 * Translated from a C structure of the following form:
 * typedef struct {
 * WINDOW root;
 * COLORMAP defaultColormap;
 * CARD32 whitePixel;
 * CARD32 blackPixel;
 * SETofEVENT currentInputMasks;
 * CARD16 widthInPixels, heightInPixels;
 * CARD16 widthInMillimeters, heightInMillimeters;
 * CARD16 minInstalledMaps, maxInstalledMaps;
 * VISUALID rootVisual;
 * BYTE backingStores;  0,WhenMapped,Always
 * BOOL saveUnders;
 * CARD8 rootDepth;
 * CARD8 number of DEPTHs in allowedDepths;
 * LISTofDEPTH[number of DEPTHs in allowedDepths] allowedDepths;
 * } SCREEN;
 */

@DataTypeProtocol
public class RawSCREEN implements Serializable{
	@NotNull
	public final RawWINDOW rootWindow;
	@NotNull
	public final RawCOLORMAP defColormapXId;
	@CARD32()
	public final int whitePixel;
	@CARD32()
	public final int blackPixel;
	@NotNull
	final public RawSETofEVENT currentInputMask;
	@CARD16()
	public final int width;
	@CARD16()
	public final int height;
	@CARD16()
	public final int mmWidth;
	@CARD16()
	public final int mmHeight;
	@CARD16()
	public final short minInstalledCmaps;
	@CARD16()
	public final short maxInstalledCmaps;
	@NotNull
	public final RawVISUALID rootVisual;
	@CARD8()
	public final int backingStoreSupport;
	@ENUM(XBoolean.class)
	public final int saveUnderSupport;
	@CARD8()
	public final int rootDepth;
	/**
	 * The count is stored separately from allowedDepths, and the constructor does not check that
	 * it matches the array length. equals compares both, while getVisualCount uses only the array.
	 */
	@CARD8()
	public final int nAllowedDepths;
	@OBJECT_ARRAY("that.nAllowedDepths")
	public final RawDEPTH[] allowedDepths;

	/**
	 * Values are stored as given, with no range or null checks. The depth array is kept by
	 * reference, so later changes to it show through this object.
	 */
	public RawSCREEN(@NotNull RawWINDOW rootWindow,
					 @NotNull RawCOLORMAP defColormapXId,
					 int whitePixel,
					 int blackPixel,
					 @NotNull RawSETofEVENT currentInputMask,
					 int width,
					 int height,
					 int mmWidth,
					 int mmHeight,
					 short minInstalledCmaps,
					 short maxInstalledCmaps,
					 @NotNull RawVISUALID rootVisual,
					 int backingStoreSupport,
					 int saveUnderSupport,
					 int rootDepth,
					 int nAllowedDepths,
					 RawDEPTH[] allowedDepths
	) {
		this.rootWindow = rootWindow;
		this.defColormapXId = defColormapXId;
		this.whitePixel = whitePixel;
		this.blackPixel = blackPixel;
		this.currentInputMask = currentInputMask;
		this.width = width;
		this.height = height;
		this.mmWidth = mmWidth;
		this.mmHeight = mmHeight;
		this.minInstalledCmaps = minInstalledCmaps;
		this.maxInstalledCmaps = maxInstalledCmaps;
		this.rootVisual = rootVisual;
		this.backingStoreSupport = backingStoreSupport;
		this.saveUnderSupport = saveUnderSupport;
		this.rootDepth = rootDepth;
		this.nAllowedDepths = nAllowedDepths;
		this.allowedDepths = allowedDepths;
	}

	/**
	 * The anonymous callback below uses t, which Java allows only for a final or effectively final
	 * variable.
	 */
	public void debugString(@NotNull final ProtocolDebugBuilder t) {
		rootWindow.debugString(t, "root");

		defColormapXId.debugString(t, "default-colormap");
		// Pixel values are shown in hex, while the sizes and limits below are shown in decimal.
		// Backing-store and save-unders appear as names taken from BackingStoreHint and XBoolean.
		t.hexInt("white-pixel",whitePixel);
		t.hexInt("black-pixel",blackPixel);
		currentInputMask.debugString(t, "current-input-masks");
		t.decimal("width-in-pixels",width);
		t.decimal("height-in-pixels",height);
		t.decimal("width-in-millimeters",mmWidth);
		t.decimal("height-in-millimeters",mmHeight);
		t.decimal("min-installed-maps",minInstalledCmaps);
		t.decimal("max-installed-maps",maxInstalledCmaps);
		rootVisual.debugString(t,"root-visual");
		t.enumeration("backing-store",backingStoreSupport, BackingStoreHint.class);
		t.enumeration("save-unders",saveUnderSupport, XBoolean.class);
		t.decimal("root-depth",rootDepth);
		t.decimal("number of allowed-depths",nAllowedDepths);
		// The iteration hands each element over as an Object together with its index. The callback
		// casts it back to RawDEPTH and prints a separator such as "--- depth 0 ---" before that
		// depth's own fields.
		t.iteration("depths", allowedDepths, new IArrayElementDebug() {
			@SuppressWarnings("Convert2Lambda")
			@Override
			public void debugElement(int index, Object elem) {
				RawDEPTH depth=(RawDEPTH)elem;
				t.label("--- depth "+index+" ---");
				depth.debugString(t,index);
			}
		});
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || this.getClass() != o.getClass()) return false;

		RawSCREEN that = (RawSCREEN) o;

		// The cheap int comparisons run first, then the equals of the nested objects, and the
		// depth arrays last.
		if (backingStoreSupport != that.backingStoreSupport) return false;
		if (blackPixel != that.blackPixel) return false;
		if (height != that.height) return false;

		if (saveUnderSupport != that.saveUnderSupport) return false;
		if (maxInstalledCmaps != that.maxInstalledCmaps) return false;
		if (minInstalledCmaps != that.minInstalledCmaps) return false;

		if (mmHeight != that.mmHeight) return false;
		if (mmWidth != that.mmWidth) return false;
		if (nAllowedDepths != that.nAllowedDepths) return false;

		if (rootDepth != that.rootDepth) return false;
		if (whitePixel != that.whitePixel) return false;
		if (width != that.width) return false;
		if (!currentInputMask.equals(that.currentInputMask)) return false;
		if (!defColormapXId.equals(that.defColormapXId)) return false;
		if (!rootVisual.equals(that.rootVisual)) return false;
		//noinspection SimplifiableIfStatement
		if (!rootWindow.equals(that.rootWindow)) return false;

		// Arrays.equals compares the lengths and then each pair of depths with RawDEPTH.equals;
		// two null arrays count as equal.
		return Arrays.equals(allowedDepths, that.allowedDepths);
	}

	@Override
	public int hashCode() {
		int result = rootWindow.hashCode();
		result = 31 * result + defColormapXId.hashCode();
		result = 31 * result + whitePixel;
		result = 31 * result + blackPixel;
		result = 31 * result + currentInputMask.hashCode();
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + mmWidth;
		result = 31 * result + mmHeight;
		result = 31 * result + minInstalledCmaps;
		result = 31 * result + maxInstalledCmaps;
		result = 31 * result + rootVisual.hashCode();
		result = 31 * result + backingStoreSupport;
		result = 31 * result + saveUnderSupport;
		result = 31 * result + rootDepth;
		result = 31 * result + nAllowedDepths;
		// Arrays.hashCode combines the element hashes in order and gives 0 for a null array, which
		// keeps it consistent with the element-wise equals above.
		result = 31 * result + Arrays.hashCode(allowedDepths);
		return result;
	}

	/**
	 * Sums nVisuals over the array: depths with 2 and 3 visuals give 5, and an empty array gives
	 * 0. A null array throws NullPointerException in the loop.
	 */
	public int getVisualCount(){
		int count=0;
		for(RawDEPTH depth : allowedDepths){
			count+=depth.nVisuals;
		}
		return count;
	}
}
