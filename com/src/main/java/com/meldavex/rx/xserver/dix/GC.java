/*
 * Holds the drawing state of one graphics context (pixels, raster op, plane mask, line, fill,
 * dash, tile, stipple, font and clip settings) and runs drawing requests on a bound drawable. Each
 * change method stores a differing value, adds its attribute to stateChanges and sets the serial
 * number's change bit. validateGC binds a drawable, hands the pending changes to funcs, clears
 * them and copies the drawable's serial value. Each drawing method then calls validateCheck, which
 * throws unless that binding still holds, before delegating to ops. Serialization drops unbound
 * drawables and rebuilds the transient ops and funcs in a deferred task.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;
import com.meldavex.rx.xserver.ddx.javami.pixmap.Pixmap1;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.gc.ArcMode;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.ClientClipType;
import com.meldavex.rx.xserver.dix.gc.FillRule;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.IDrawContext;
import com.meldavex.rx.xserver.dix.gc.IGCFuncs;
import com.meldavex.rx.xserver.dix.gc.JoinStyle;
import com.meldavex.rx.xserver.dix.gc.LineStyle;
import com.meldavex.rx.xserver.dix.gc.ReducedValues;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.gc.ValidationAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOps;
import com.meldavex.rx.xserver.dix.pixmap.PixUnion;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.ResourceClass;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.structures.GCID;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.Shape;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.X_Arc;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.serialnumber.GCSerialNumber;
import com.meldavex.rx.xserver.dix.window.IWindowStateListener;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;
import com.meldavex.rx.xserver.managers.DeserializationPriority;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;
import com.meldavex.rx.xserver.protocol.datatypes.SingleRectangleIterator;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A graphics context.
 */
public class GC implements IDrawContext, IHasXID, IResourceObject, Serializable
{
    /**
     * Watches the currently bound drawable; setDrawable moves this one instance between drawables.
     * When a window is destroyed or its surface changes, it calls resetDrawable, which unbinds the
     * drawable, so every drawing request fails validateCheck until validateGC binds one again.
     */
    private class GCDrawableListener extends NullWindowStateListener {

        private GCID getXID() {
            return gcid;
        }

        @Override
        public void windowDestroyed() {
            resetDrawable();
        }

        @Override
        public void surfaceChanged() {
            resetDrawable();
        }

        /**
         * Two listeners match only when they have the same class, the superclass equality holds
         * and their owning GCs have equal IDs.
         */
        @Override
		public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null || getClass() != obj.getClass())
	            return false;
	        if ( !super.equals(obj) )
	            return false;

	        GCDrawableListener that = (GCDrawableListener) obj;

	        return getXID().equals(that.getXID());
	    }
	
	    /**
	     * Combines the superclass hash with the owning GC's ID, the same parts equals compares.
	     */
	    @Override
		public int hashCode() {
	        int result = super.hashCode();
	        result = 31 * result + getXID().hashCode();
	        return result;
	    }
	}


    /**
     * The screen creates the GC with an ID carrying fakeID's value. Afterwards only the
     * graphics-exposures flag is set, and it is recorded as pending only when it differs from what
     * the new GC already holds.
     */
    @org.jetbrains.annotations.NotNull
    public static GC createScratchGC(@org.jetbrains.annotations.NotNull final com.meldavex.rx.xserver.dix.screen.IScreen pScreen, final com.meldavex.rx.xserver.dix.structures.XID fakeID, final int pDepth, final boolean pGraphicsExposures)
    {
        final GC pGC = pScreen.createGC( new GCID(fakeID.value()), pDepth );

        pGC.changeGraphicsExposures( pGraphicsExposures );

        return pGC;
    }


    /**
     * Always true: the constructor sets this final field and nothing else assigns it, so
     * pushStencil always converts its coordinates to be relative to the drawable.
     */
    public final boolean isMiTranslate()
    {
        return miTranslate;
    }

    /**
     * Returns the live set, not a copy; validateGC clears it, and freeScratchGC throws while it is
     * non-empty.
     */
    public Set<ValidationAttributes> getValidationAttributes()
    {
        return validationAttributes;
    }

    /**
     * An attribute added after the last validateGC stays in the set, so freeScratchGC on this GC
     * throws until another validation clears it.
     */
    public void addValidationAttribute(final ValidationAttributes attribute)
    {
        validationAttributes.add(attribute);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Properties


    @org.jetbrains.annotations.NotNull
    protected com.meldavex.rx.xserver.dix.gc.GCRop alu;
    @org.jetbrains.annotations.NotNull
    protected com.meldavex.rx.xserver.dix.gc.ArcMode arcMode;
    protected int bgPixel;
    @org.jetbrains.annotations.NotNull
    protected com.meldavex.rx.xserver.dix.gc.CapStyle capStyle;
    @org.jetbrains.annotations.NotNull
    protected com.meldavex.rx.xserver.dix.gc.ClientClipType clientClipType;
    /**
     * setClipMask keeps this in step with clientClipType: a Region for REGION, a Pixmap for PIXMAP
     * and null for NONE.
     */
    @org.jetbrains.annotations.Nullable
    protected Object clientClip; // Region or Pixmap
    @org.jetbrains.annotations.NotNull
    protected Point clipOrg;
    /**
     * A final writer that computeCompositeClips overwrites in place. It holds the window's clip
     * for the subwindow mode, or the pixmap extents, intersected with the translated client clip.
     */
    @org.jetbrains.annotations.NotNull
    protected final RegionWriter visibleCompositeClip;

    /**
     * Not final because, for windows, computeCompositeClips replaces it with the union of the
     * visible clip and the window's backing clip before the client clip is intersected.
     */
    @org.jetbrains.annotations.NotNull
    protected RegionWriter backedCompositeClip;

    /**
     * Dash lengths, read as unsigned bytes. This may be the shared DEFAULT_DASHES array, so every
     * update assigns a new array instead of writing into the entries.
     */
    @org.jetbrains.annotations.NotNull
    protected byte[] dash;
    protected int dashOffset;
    /**
     * Mask.nBits of the depth. truncateToDepth ANDs pixel values and plane masks with it, and a
     * plane mask equal to it counts as the default.
     */
    protected final int defaultPlanemask;
    protected final int depth;
    protected int fgPixel;

    @org.jetbrains.annotations.NotNull
    protected com.meldavex.rx.xserver.dix.gc.FillRule fillRule;
    @org.jetbrains.annotations.NotNull
    protected com.meldavex.rx.xserver.dix.gc.FillStyle fillStyle;
    protected Font font;
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    @org.jetbrains.annotations.Nullable
    protected transient IGCFuncs funcs;
    @org.jetbrains.annotations.NotNull
    protected final GCID gcid;
    protected boolean graphicsExposures;
    @org.jetbrains.annotations.NotNull
    protected com.meldavex.rx.xserver.dix.gc.JoinStyle joinStyle;
    @org.jetbrains.annotations.NotNull
    protected com.meldavex.rx.xserver.dix.gc.LineStyle lineStyle;
    protected int lineWidth;
    protected final boolean miTranslate;

    /**
     * Not final so it can be rebuilt after deserialization.
     */
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    @org.jetbrains.annotations.Nullable
    protected transient IGCOps ops;

    /**
     * A mutable point that the two origin change methods edit field by field; getTileStippleOrigin
     * hands out this same object.
     */
    @org.jetbrains.annotations.NotNull
    protected Point tileStippleOrigin;
    protected int planemask;

    /**
     * Cached result of computeReducedValues for the foreground pixel. It is recomputed only when
     * that method runs and is left out of equals and hashCode.
     */
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    protected int reducedAND;
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    protected com.meldavex.rx.xserver.dix.gc.GCRop reducedRop;
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    protected int reducedXOR;
    /**
     * The same cache for the background pixel, filled by the second ReducedValues in
     * computeReducedValues.
     */
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    protected int reducedBgAND;
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    protected com.meldavex.rx.xserver.dix.gc.GCRop reducedBgRop;
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    protected int reducedBgXOR;
    /**
     * A copy of the window's clip list, taken the first time validateGC installs
     * temporaryWindowClip; freeScratchGC puts it back on the window and clears both fields.
     */
    @org.jetbrains.annotations.Nullable
    protected Region saveWindowClip;
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    protected final IScreen screen;
    /**
     * Every recorded change sets its change bit. validateGC copies the drawable's serial value
     * into it, and validateCheck compares the two values.
     */
    @org.jetbrains.annotations.NotNull
    protected GCSerialNumber serialNumber;
    protected final boolean singleWindowMode;
    /**
     * Attributes changed since the last validateGC. init starts it with every attribute, so the
     * first validation covers the whole GC.
     */
    @org.jetbrains.annotations.NotNull
    protected Set<GCChangeAttributes> stateChanges;

    /**
     * Holds either a stipple pixmap or the default state; validateFillStyle fills in a one-bit
     * pixmap when a stippled fill meets the default state.
     */
    @org.jetbrains.annotations.NotNull
    protected final com.meldavex.rx.xserver.dix.pixmap.PixUnion stipple;
    @org.jetbrains.annotations.NotNull
    protected com.meldavex.rx.xserver.dix.gc.SubwindowMode subwindowMode;
    /**
     * Set only through setTemporaryWindowClip; while it is non-null, validateGC makes it the
     * window's clip list.
     */
    @org.jetbrains.annotations.Nullable
    protected Region temporaryWindowClip;
    @org.jetbrains.annotations.NotNull
    protected final PixUnion tile;
    /**
     * validateGC binds it, and resetDrawable and freeGC clear it; each drawing method requires it
     * to be the drawable being drawn on.
     */
    @org.jetbrains.annotations.Nullable
    private Drawable drawable;
    /**
     * True after init. Only disableIISrcEnabled clears it, and only another init sets it again.
     */
    private boolean iiSrcEnabled;
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    private final Set<ValidationAttributes> validationAttributes;
    /**
     * One instance lasts for the GC's lifetime, so the deregistration in setDrawable removes
     * exactly the listener that was registered.
     */
    @com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode
    @org.jetbrains.annotations.NotNull
    protected final IWindowStateListener drawableListener;


    /**
     * Gives the distance from src forward to dst within a repeating pattern of the given size,
     * kept in [0, dimension). For dst 3, src 10 and dimension 8: 3 - 10 = -7, and modulus turns
     * that into 1.
     */
    public static int computeOffset(final int dst, final int src, final int dimension)
    {
        return modulus(dst - src, dimension);
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up by one
     * dimension: -7 % 8 is -7, and adding 8 gives 1, while 15 % 8 is already 7. A dimension of
     * zero or less throws IllegalArgumentException.
     */
    public static int modulus(final int coordinate, final int dimension)
    {
        if (dimension <= 0) {throw new IllegalArgumentException("Non-positive dimension was specified");}

        int m = coordinate % dimension;

        if (m < 0) {m += dimension;}

        return m;
    }


    /**
     * The final fields are assigned before init because init resets both clip writers and reads
     * defaultPlanemask. Through resetDrawable it also calls buildGCOps, which needs screen and
     * singleWindowMode.
     */
    public GC(final IScreen pScreen,
            @org.jetbrains.annotations.NotNull final GCID gcid,
            final int depth,
            final Font defaultFont)
    {
        // A null gcid throws IllegalArgumentException naming the parameter and the constructor.
        if (gcid == null) reportNullError(2);
        drawableListener = new GCDrawableListener();
        screen = pScreen;
        this.gcid = gcid;
        this.depth = depth;
        this.defaultPlanemask = Mask.nBits(depth);
        this.miTranslate = true;
        stipple = new PixUnion();
        tile = new PixUnion();
        // Read once; buildGCOps passes it to the DDX factory each time ops is rebuilt.
        singleWindowMode = screen.getServer().getSettings().isSingleWindowMode();
        visibleCompositeClip = RegionFactory.getInstance().createRegionWriter();
        backedCompositeClip = RegionFactory.getInstance().createRegionWriter();
        validationAttributes = EnumSet.noneOf(ValidationAttributes.class);
        init(defaultFont);
    }


    /**
     * Puts every attribute back to its default and leaves the GC unbound with all attributes
     * pending; the constructor calls it, and it may run again to reset a GC. Order matters: the
     * reduced values come after alu, fgPixel, bgPixel and planemask, and resetDrawable comes after
     * the new serial number, whose change bit it sets.
     */
    public final void init(final Font defaultFont)
    {
        alu = GCRop.GXcopy;
        arcMode = ArcMode.PieSlice;
        bgPixel = 1;
        capStyle = CapStyle.Butt;
        clientClipType = ClientClipType.NONE;
        clipOrg = new Point();
        visibleCompositeClip.reset();
        backedCompositeClip.reset();
        clientClip = null;
        dash = DEFAULT_DASHES;
        dashOffset = 0;
        fgPixel = 0;
        fillRule = FillRule.EvenOddRule;
        fillStyle = FillStyle.Solid;
        font = defaultFont;
        // funcs is recreated here, so a re-init replaces any earlier instance.
        funcs = screen.getServer().getDDXFactory().createGCFuncs();
        graphicsExposures = true;
        joinStyle = JoinStyle.Miter;
        lineStyle = LineStyle.Solid;
        lineWidth = 0;
        tileStippleOrigin = new Point();
        planemask = defaultPlanemask;
        // Needs alu, fgPixel, bgPixel and planemask, which are all assigned above.
        computeReducedValues();
        saveWindowClip = null;
        serialNumber = new GCSerialNumber();
        stipple.setDefaultState();
        subwindowMode = SubwindowMode.ClipByChildren;
        temporaryWindowClip = null;
        tile.setDefaultState();
        iiSrcEnabled = true; // By default, II Src is enabled
        // Also deregisters the listener from any drawable bound before a re-init, and builds a
        // fresh ops.
        resetDrawable();
        // Assigned last, so every attribute is pending for the first validateGC.
        stateChanges = EnumSet.allOf(GCChangeAttributes.class); // start off with all changes.
    }


    /**
     * A shared default dash list of two equal entries; changeDashes with 4 and freeGC reuse it
     * instead of allocating.
     */
    @org.jetbrains.annotations.NotNull
    private static final byte[] DEFAULT_DASHES =
    {
        (byte) 4, (byte) 4
    };


    /**
     * Runs ReducedValues once for the foreground pixel and once for the background pixel, each
     * with the depth mask, plane mask and raster op as they stand. None of the change methods here
     * call it, so the cached values reflect the inputs at the last call.
     */
    public final void computeReducedValues()
    {
        ReducedValues values = getReducedValues(fgPixel);

        reducedAND = values.valueAND;
        reducedXOR = values.valueXOR;
        reducedRop = values.valueRop;

        values = getReducedValues(bgPixel);

        reducedBgAND = values.valueAND;
        reducedBgXOR = values.valueXOR;
        reducedBgRop = values.valueRop;
    }

    @org.jetbrains.annotations.NotNull
    private ReducedValues getReducedValues(int pixel) {
        return new ReducedValues(defaultPlanemask, planemask, alu, pixel);
    }

    /**
     * Like the other non-null getters here, it reads the field once and throws
     * IllegalStateException through reportNullError if that value is null.
     */
    @org.jetbrains.annotations.NotNull
    public final com.meldavex.rx.xserver.dix.gc.GCRop getAlu()
    {
        final GCRop alu = this.alu;
        if (alu == null) {
            reportNullError(3);
        }
        return alu;
    }


    @org.jetbrains.annotations.NotNull
    public final com.meldavex.rx.xserver.dix.gc.ArcMode getArcMode()
    {
        final ArcMode arcMode = this.arcMode;
        if (arcMode == null) {
            reportNullError(4);
        }
        return arcMode;
    }


    public final int getBgPixel()
    {
        return bgPixel;
    }


    @org.jetbrains.annotations.NotNull
    public final com.meldavex.rx.xserver.dix.gc.CapStyle getCapStyle()
    {
        final CapStyle capStyle = this.capStyle;
        if (capStyle == null) {
            reportNullError(5);
        }
        return capStyle;
    }


    @org.jetbrains.annotations.Nullable
    public Object getClientClip()
    {
        return clientClip;
    }


    @org.jetbrains.annotations.NotNull
    public ClientClipType getClientClipType()
    {
        final ClientClipType clientClipType = this.clientClipType;
        if (clientClipType == null) {
            reportNullError(6);
        }
        return clientClipType;
    }


    @Override
    public boolean isIISrcEnabled() {
        return iiSrcEnabled;
    }

    @Override
    public void disableIISrcEnabled() {
        iiSrcEnabled = false;
    }

    /**
     * True only while no clip mask is set; setClipMask moves the type to NONE whenever a null clip
     * is passed.
     */
    public boolean isNoClipMask()
    {
        return clientClipType == ClientClipType.NONE;
    }


    public int getClipOriginX()
    {
        return clipOrg.x;
    }


    public int getClipOriginY()
    {
        return clipOrg.y;
    }


    @org.jetbrains.annotations.NotNull
    public Region getVisibleCompositeClip()
    {
        final RegionWriter visibleCompositeClip = this.visibleCompositeClip;
        if (visibleCompositeClip == null) {
            reportNullError(7);
        }
        return visibleCompositeClip;
    }

    public Region getBackedCompositeClip() { return backedCompositeClip; }

    @org.jetbrains.annotations.NotNull
    public final byte[] getDash()
    {
        final byte[] dash = this.dash;
        if (dash == null) {
            reportNullError(8);
        }
        return dash;
    }


    /**
     * Counts the stored entries; for an odd-length setDashes list that is twice the requested
     * count.
     */
    public final int getDashLength()
    {
        return dash.length;
    }


    /**
     * @return The value of the dash index, as an unsigned byte.
     */
    public final int getDashValue(final int dashIndex)
    {
        return ((int)dash[dashIndex]) & Mask.BYTE_MASK;
    }


    public final int getDashOffset()
    {
        return dashOffset;
    }


    public final int getDepth()
    {
        return depth;
    }


    public final int getFgPixel()
    {
        return fgPixel;
    }


    @org.jetbrains.annotations.NotNull
    public final com.meldavex.rx.xserver.dix.gc.FillRule getFillRule()
    {
        final FillRule fillRule = this.fillRule;
        if (fillRule == null) {
            reportNullError(9);
        }
        return fillRule;
    }


    @org.jetbrains.annotations.NotNull
    public final com.meldavex.rx.xserver.dix.gc.FillStyle getFillStyle()
    {
        final FillStyle fillStyle = this.fillStyle;
        if (fillStyle == null) {
            reportNullError(10);
        }
        return fillStyle;
    }


    public final Font getFont()
    {
        return font;
    }


    public final boolean hasGraphicsExposures()
    {
        return graphicsExposures;
    }


    @org.jetbrains.annotations.NotNull
    public final com.meldavex.rx.xserver.dix.gc.JoinStyle getJoinStyle()
    {
        final JoinStyle joinStyle = this.joinStyle;
        if (joinStyle == null) {
            reportNullError(11);
        }
        return joinStyle;
    }


    @org.jetbrains.annotations.NotNull
    public final com.meldavex.rx.xserver.dix.gc.LineStyle getLineStyle()
    {
        final LineStyle lineStyle = this.lineStyle;
        if (lineStyle == null) {
            reportNullError(12);
        }
        return lineStyle;
    }


    public final int getLineWidth()
    {
        return lineWidth;
    }


     /**
      * With assertions enabled, the assert fails first; otherwise reportNullError throws
      * IllegalStateException. After readObject, ops stays null until the deferred task rebuilds
      * it.
      */
     @org.jetbrains.annotations.NotNull
     public final IGCOps getOps()
    {
        assert ops != null;
        final IGCOps ops = this.ops;
        if (ops == null) {
            reportNullError(13);
        }
        return ops;
    }


    @org.jetbrains.annotations.NotNull
    public final Point getTileStippleOrigin()
    {
        final Point tileStippleOrigin = this.tileStippleOrigin;
        if (tileStippleOrigin == null) {
            reportNullError(14);
        }
        return tileStippleOrigin;
    }


    public final int getPlanemask()
    {
        return planemask;
    }

    
    public int getReducedAND() {
        return reducedAND;
    }

    
    public com.meldavex.rx.xserver.dix.gc.GCRop getReducedROP() {
        return reducedRop;
    }

    
    public int getReducedXOR() {
        return reducedXOR;
    }

    
    public int getReducedBgAND() {
        return reducedBgAND;
    }

    
    public com.meldavex.rx.xserver.dix.gc.GCRop getReducedBgROP() {
        return reducedBgRop;
    }

    
    public int getReducedBgXOR() {
        return reducedBgXOR;
    }

    
    public final IScreen getScreen()
    {
        return screen;
    }


    @org.jetbrains.annotations.NotNull
    public final GCSerialNumber getSerialNumber()
    {
        final GCSerialNumber serialNumber = this.serialNumber;
        if (serialNumber == null) {
            reportNullError(15);
        }
        return serialNumber;
    }


    @org.jetbrains.annotations.Nullable
    public final Pixmap getStipplePixmap()
    {
        return stipple.getPixmap();
    }


    @Override
    @org.jetbrains.annotations.NotNull
    public final com.meldavex.rx.xserver.dix.gc.SubwindowMode getSubwindowMode()
    {
        final SubwindowMode subwindowMode = this.subwindowMode;
        if (subwindowMode == null) {
            reportNullError(16);
        }
        return subwindowMode;
    }


    /**
     * The assertion limits this to GCs whose ID carries client index 0. The region is only stored
     * here; validateGC installs it on the window.
     */
    public final void setTemporaryWindowClip(@org.jetbrains.annotations.Nullable final Region region)
    {
        assert gcid.getClientIndex() == 0;
        temporaryWindowClip = region;
    }


    @org.jetbrains.annotations.Nullable
    public final Pixmap getTilePixmap()
    {
        return tile.getPixmap();
    }


    /**
     * Throws when no drawable is bound, as after init, freeGC or a window-state event.
     */
    @Override
    @org.jetbrains.annotations.NotNull
    public final Drawable getDrawable()
    {
        assert drawable != null;
        final Drawable drawable = this.drawable;
        if (drawable == null) {
            reportNullError(17);
        }
        return drawable;
    }


    /**
     * Returns the drawable as a window; only valid when the drawable is known to be a window.
     */
    @Override
    @org.jetbrains.annotations.NotNull
    public final Window getWindow()  throws ClassCastException
    {
        return (Window) getDrawable();
    }


    /**
     * Same as {@link #getVisibleCompositeClip()}.
     */
    @Override
    @org.jetbrains.annotations.NotNull
    public Region getCompositeClip() {
        final Region visibleCompositeClip = getVisibleCompositeClip();
        if (visibleCompositeClip == null) reportNullError(18);

        return visibleCompositeClip;
    }


    ///////////////////////////////////////////////////////////////////////////////
// Lifecycle


    private void writeObject(@org.jetbrains.annotations.NotNull final ObjectOutputStream out) throws IOException
    {
        if (out == null) {
            reportNullError(19);
        }

        // Drawables that are not bound to a server resource are released at serialization time.

        if (drawable != null) {
            if (ResourceUtil.lookupIDByClass(getScreen().getServer(), drawable.getXID(), ResourceClass.rcDrawable) == null) {
                // resetDrawable also rebuilds ops and marks the serial number changed, so the
                // written GC carries no drawable.
                resetDrawable();
            }
        }

        // Writes every non-transient field, including the pending stateChanges, which the deferred
        // validation after reading hands to funcs.
        out.defaultWriteObject();
    }

    private void readObject(@org.jetbrains.annotations.NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        if (in == null) {
            reportNullError(20);
        }

        // The transient ops and funcs come back null; the assignments below make that explicit.
        in.defaultReadObject();

        // Rebuild the transient objects once all of the resources are deserialized.

        ops = null;
        funcs = null;

        // buildGCOps runs before funcs is created and before validateGC, so the restored GC has
        // ops for drawing and funcs for validation. validateGC then rebinds the restored drawable
        // and registers the listener on it.
        DeserializationTaskManager.addTask(new Runnable()
        {
            @Override
            public void run()
            {
                buildGCOps();
                funcs = screen.getServer().getDDXFactory().createGCFuncs();
                if (drawable != null) {
                    validateGC(drawable);
                }
            }
        }, DeserializationPriority.HIGH_DEPENDENCY);
    }

    /**
     * Compares drawing state, clips, the dash list by content, the serial number, pending changes
     * and the bound drawable. funcs, ops, the reduced values, screen, validationAttributes and the
     * listener are left out, and enum fields are compared by identity.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final GC that = (GC) o;

        return bgPixel == that.bgPixel && dashOffset == that.dashOffset && defaultPlanemask == that.defaultPlanemask &&
                depth == that.depth && fgPixel == that.fgPixel && graphicsExposures == that.graphicsExposures &&
                iiSrcEnabled == that.iiSrcEnabled &&
                lineWidth == that.lineWidth && miTranslate == that.miTranslate &&
                planemask == that.planemask && singleWindowMode == that.singleWindowMode && alu == that.alu &&
                arcMode == that.arcMode && capStyle == that.capStyle && clientClipType == that.clientClipType &&
                fillRule == that.fillRule && fillStyle == that.fillStyle && joinStyle == that.joinStyle &&
                lineStyle == that.lineStyle && subwindowMode == that.subwindowMode &&
                backedCompositeClip.equals(that.backedCompositeClip) && clipOrg.equals(that.clipOrg) && Arrays.equals(dash, that.dash) &&
                gcid.equals(that.gcid) && serialNumber.equals(that.serialNumber) &&
                stateChanges.equals(that.stateChanges) && stipple.equals(that.stipple) && tile.equals(that.tile) &&
                tileStippleOrigin.equals(that.tileStippleOrigin) && visibleCompositeClip.equals(that.visibleCompositeClip) &&
                (clientClip != null ? clientClip.equals(that.clientClip) : that.clientClip == null) &&
                (drawable != null ? drawable.equals(that.drawable) : that.drawable == null) &&
                (font != null ? font.equals(that.font) : that.font == null) &&
                (saveWindowClip != null ? saveWindowClip.equals(that.saveWindowClip) : that.saveWindowClip == null) &&
                (temporaryWindowClip != null ? temporaryWindowClip.equals(that.temporaryWindowClip) :
                        that.temporaryWindowClip == null);
    }


    /**
     * Uses exactly the fields equals compares, so equal GCs hash equally; a field added to one
     * method must be added to the other.
     */
    @SuppressWarnings("MagicNumber")
    @Override
    public int hashCode()
    {
        int result = alu.hashCode();
        result = 31 * result + arcMode.hashCode();
        result = 31 * result + bgPixel;
        result = 31 * result + capStyle.hashCode();
        result = 31 * result + clientClipType.hashCode();
        result = 31 * result + (clientClip != null ? clientClip.hashCode() : 0);
        result = 31 * result + clipOrg.hashCode();
        result = 31 * result + visibleCompositeClip.hashCode();
        result = 31 * result + backedCompositeClip.hashCode();
        result = 31 * result + Arrays.hashCode(dash);
        result = 31 * result + dashOffset;
        result = 31 * result + defaultPlanemask;
        result = 31 * result + depth;
        result = 31 * result + fgPixel;
        result = 31 * result + fillRule.hashCode();
        result = 31 * result + fillStyle.hashCode();
        result = 31 * result + (font != null ? font.hashCode() : 0);
        result = 31 * result + gcid.hashCode();
        result = 31 * result + (graphicsExposures ? 1 : 0);
        result = 31 * result + joinStyle.hashCode();
        result = 31 * result + lineStyle.hashCode();
        result = 31 * result + lineWidth;
        result = 31 * result + (miTranslate ? 1 : 0);
        result = 31 * result + tileStippleOrigin.hashCode();
        result = 31 * result + planemask;
        result = 31 * result + (saveWindowClip != null ? saveWindowClip.hashCode() : 0);
        result = 31 * result + serialNumber.hashCode();
        result = 31 * result + (singleWindowMode ? 1 : 0);
        result = 31 * result + stateChanges.hashCode();
        result = 31 * result + stipple.hashCode();
        result = 31 * result + subwindowMode.hashCode();
        result = 31 * result + (temporaryWindowClip != null ? temporaryWindowClip.hashCode() : 0);
        result = 31 * result + tile.hashCode();
        result = 31 * result + (drawable != null ? drawable.hashCode() : 0);
        result = 31 * result + (iiSrcEnabled ? 1 : 0);
        return result;
    }


    /**
     * Supplies something to fill with when no pixmap was set: a tile from the foreground pixel at
     * the GC's depth, or a depth-1 stipple of pixel 1. Other fill styles change nothing. It runs
     * after foreground, fill style, tile and stipple changes.
     */
    private void validateFillStyle()
    {
        switch (fillStyle)
        {
            case Tiled:
                if (tile.isDefaultState())
                {
                    tile.setPixel(fgPixel);
                    tile.setPixmapForPixel(screen, depth);
                }
                break;

            case Stippled:
            case OpaqueStippled:
                if (stipple.isDefaultState())
                {
                    stipple.setPixel(1);
                    stipple.setPixmapForPixel(screen, 1);
                }
                break;
        }
    }


    /**
     * Like the other change methods, it does nothing when the value is unchanged, so repeating a
     * value leaves the GC validated; otherwise it records the attribute and sets the serial change
     * bit.
     */
    public void changeFunction(final GCRop value)
    {
        if (alu != value)
        {
            stateChanges.add(GCChangeAttributes.GCFunction);
            alu = value;
            serialNumber.setChangeBit();
        }
    }


    /**
     * The comparison is made after truncation, so values that differ only in bits above the depth
     * count as equal.
     */
    public void changePlaneMask(final int value)
    {
        final int truncatedValue = truncateToDepth(value);
        if (planemask != truncatedValue)
        {
            stateChanges.add(GCChangeAttributes.GCPlaneMask);
            planemask = truncatedValue;
            serialNumber.setChangeBit();
        }
    }


    /**
     * validateFillStyle runs after the new pixel is stored, so it sees the new value.
     */
    public void changeForeground(final int value)
    {
        final int truncatedValue = truncateToDepth(value);
        if (fgPixel != truncatedValue)
        {
            stateChanges.add(GCChangeAttributes.GCForeground);
            fgPixel = truncatedValue;
            serialNumber.setChangeBit();
            validateFillStyle();
        }
    }


    /**
     * Truncated to the depth like the foreground, but no fill-style check follows.
     */
    public void changeBackground(final int value)
    {
        final int truncatedValue = truncateToDepth(value);
        if (bgPixel != truncatedValue)
        {
            stateChanges.add(GCChangeAttributes.GCBackground);
            bgPixel = truncatedValue;
            serialNumber.setChangeBit();
        }
    }


    /**
     * Any int is accepted and stored as given.
     */
    public void changeLineWidth(final int value)
    {
        if (lineWidth != value)
        {
            stateChanges.add(GCChangeAttributes.GCLineWidth);
            lineWidth = value;
            serialNumber.setChangeBit();
        }
    }


    public void changeLineStyle(final LineStyle value)
    {
        if (lineStyle != value)
        {
            stateChanges.add(GCChangeAttributes.GCLineStyle);
            lineStyle = value;
            serialNumber.setChangeBit();
        }
    }


    public void changeCapStyle(final CapStyle value)
    {
        if (capStyle != value)
        {
            stateChanges.add(GCChangeAttributes.GCCapStyle);
            capStyle = value;
            serialNumber.setChangeBit();
        }
    }


    public void changeJoinStyle(final JoinStyle value)
    {
        if (joinStyle != value)
        {
            stateChanges.add(GCChangeAttributes.GCJoinStyle);
            joinStyle = value;
            serialNumber.setChangeBit();
        }
    }


    /**
     * validateFillStyle runs after the new style is stored, so switching to Tiled or a stipple
     * style with no pixmap set supplies one.
     */
    public void changeFillStyle(final FillStyle value)
    {
        if (fillStyle != value)
        {
            stateChanges.add(GCChangeAttributes.GCFillStyle);
            fillStyle = value;
            serialNumber.setChangeBit();
            validateFillStyle();
        }
    }


    public void changeFillRule(final FillRule value)
    {
        if (fillRule != value)
        {
            stateChanges.add(GCChangeAttributes.GCFillRule);
            fillRule = value;
            serialNumber.setChangeBit();
        }
    }

    /**
     * A null pixmap returns the tile to its default state. A pixmap counts as new when the tile
     * holds no pixmap or a different object, compared by reference. validateFillStyle then runs,
     * so clearing the tile while the fill is Tiled supplies a pixel tile at once.
     */
    public void changeTile(final @org.jetbrains.annotations.Nullable Pixmap pPixmap) {
        boolean changed = false;
        if (pPixmap == null) {
            if (!tile.isDefaultState()) {
                tile.setDefaultState();
                changed = true;
            }
        } else {
            if (!tile.isPixmap() || tile.getPixmap() != pPixmap) {
                tile.setPixmap(pPixmap);
                changed = true;
            }
        }
        if (changed) {
            stateChanges.add(GCChangeAttributes.GCTile);
            serialNumber.setChangeBit();
            validateFillStyle();
        }
    }
    
    /**
     * Mirrors changeTile for the stipple, including the fill-style check afterwards.
     */
    public void changeStipple(final @org.jetbrains.annotations.Nullable Pixmap pPixmap) {
        boolean changed = false;
        if (pPixmap == null) {
            if (!stipple.isDefaultState()) {
                stipple.setDefaultState();
                changed = true;
            }
        } else {
            if (!stipple.isPixmap() || stipple.getPixmap() != pPixmap) {
                stipple.setPixmap(pPixmap);
                changed = true;
            }
        }
        if (changed) {
            stateChanges.add(GCChangeAttributes.GCStipple);
            serialNumber.setChangeBit();
            validateFillStyle();
        }
    }

    /**
     * Edits the shared origin point in place, so anyone holding the point from
     * getTileStippleOrigin sees the new value.
     */
    public void changeTileStippleXOrigin(final int value)
    {
        if (tileStippleOrigin.x != value)
        {
            stateChanges.add(GCChangeAttributes.GCTileStipXOrigin);
            tileStippleOrigin.x = value;
            serialNumber.setChangeBit();
        }
    }


    public void changeTileStippleYOrigin(final int value)
    {
        if (tileStippleOrigin.y != value)
        {
            stateChanges.add(GCChangeAttributes.GCTileStipYOrigin);
            tileStippleOrigin.y = value;
            serialNumber.setChangeBit();
        }
    }


    /**
     * Compared by reference; a null font is stored like any other value.
     */
    public void changeFont(final Font value)
    {
        if (font != value)
        {
            stateChanges.add(GCChangeAttributes.GCFont);
            font = value;
            serialNumber.setChangeBit();
        }
    }


    public void changeSubwindowMode(final SubwindowMode value)
    {
        if (subwindowMode != value)
        {
            stateChanges.add(GCChangeAttributes.GCSubwindowMode);
            subwindowMode = value;
            serialNumber.setChangeBit();
        }
    }


    public void changeGraphicsExposures(final boolean value)
    {
        if (graphicsExposures != value)
        {
            stateChanges.add(GCChangeAttributes.GCGraphicsExposures);
            graphicsExposures = value;
            serialNumber.setChangeBit();
        }
    }


    /**
     * The value is cast to short before it is compared and stored, so it wraps: 70000 becomes 4464
     * and 40000 becomes -25536.
     */
    public void changeClipXOrigin(final int value)
    {
        final short shortValue = (short) value;
        if (clipOrg.x != shortValue)
        {
            stateChanges.add(GCChangeAttributes.GCClipXOrigin);
            clipOrg.x = shortValue;
            serialNumber.setChangeBit();
        }
    }


    public void changeClipYOrigin(final int value)
    {
        final short shortValue = (short) value;
        if (clipOrg.y != shortValue)
        {
            stateChanges.add(GCChangeAttributes.GCClipYOrigin);
            clipOrg.y = shortValue;
            serialNumber.setChangeBit();
        }
    }


    /**
     * Passing a null region clears the clip mask.
     */
    public void changeClipMask(final Region region)
    {
        setClipMask(region, ClientClipType.REGION);
    }

    public void changeClipMask(final Pixmap pixmap)
    {
        setClipMask(pixmap, ClientClipType.PIXMAP);
    }

    /**
     * Skips only when the new clip and the stored clip are both null and the type is already NONE.
     * Any non-null clip, even the object already stored, is recorded as a change, and a null clip
     * sets the type to NONE whatever type was asked for.
     */
    private void setClipMask(@org.jetbrains.annotations.Nullable final Object clip, final ClientClipType type)
    {
        if (!(clip == null && clientClip == null) || clientClipType != ClientClipType.NONE)
        {
            clientClipType = (clip == null) ? ClientClipType.NONE : type;
            clientClip = clip;
            stateChanges.add(GCChangeAttributes.GCClipMask);
            serialNumber.setChangeBit();
        }
    }

    /**
     * Builds a new region from the rectangles on each call, so it always records a change.
     */
    public void changeClipMask(final XRectangle[] rectangleArray)
    {
        final RegionWriter region = RegionFactory.getInstance().createRegionWriter(rectangleArray);
        changeClipMask(region);
    }


    public void changeClipMask(final RectangleIterator rectangleIterator)
    {
        final RegionWriter region = RegionFactory.getInstance().createRegionWriter(rectangleIterator);
        changeClipMask(region);
    }


    /**
     * This dispatch is used by copyGC and pushStencil. A null value goes to the Region overload
     * and clears the mask, and any other type throws IllegalArgumentException.
     */
    public void changeClipMask(@org.jetbrains.annotations.Nullable final Object value)
    {
        if (value instanceof Pixmap)
        {
            changeClipMask((Pixmap) value);
        }
        else if (value instanceof Region || value == null)
        {
            changeClipMask((Region) value);
        }
        else
        {
            throw new IllegalArgumentException("Invalid object passed to changeGC(GCClipMask)");
        }
    }


    public void changeDashOffset(final int value)
    {
        if (dashOffset != value)
        {
            stateChanges.add(GCChangeAttributes.GCDashOffset);
            dashOffset = value;
            serialNumber.setChangeBit();
        }
    }


    /**
     * Sets both entries of a two-entry list to one length. The value is cast to a byte, so 300
     * becomes 44.
     */
    public void changeDashes(final int value)
    {
        final byte byteValue = (byte) value;
        if (dash[0] != byteValue ||
                dash[1] != byteValue)
        {
            stateChanges.add(GCChangeAttributes.GCDashes);
            serialNumber.setChangeBit();
            if (value == 4)
            {
                // The test uses value, not byteValue, so 260, whose byte is also 4, allocates a
                // new array.
                dash = DEFAULT_DASHES;
            }
            else
            {
                dash = new byte[2];
                dash[0] = byteValue;
                dash[1] = byteValue;
            }
        }
    }


    public void changeArcMode(final ArcMode value)
    {
        if (arcMode != value)
        {
            stateChanges.add(GCChangeAttributes.GCArcMode);
            arcMode = value;
            serialNumber.setChangeBit();
        }
    }


    /**
     * Keeps only the bits the depth mask allows.
     */
    private int truncateToDepth(final int value)
    {
        return value
                & defaultPlanemask;
    }


    /**
     * Throws IllegalStateException unless validationAttributes is empty. If a temporary window
     * clip was installed, the saved clip list goes back on the window, which needs the drawable to
     * still be bound. Then the first depth slot holding this GC has its bit cleared in the
     * screen's rgf value.
     */
    public final void freeScratchGC()
    {
        if (!validationAttributes.isEmpty()) {
            throw new IllegalStateException("freed scratchGC's should have emptyset of validationAttributes; indicates attribute was added after last validation, or no validation occurred");
        }
        if (temporaryWindowClip != null) {
            final Window window = getWindow();
            assert saveWindowClip != null;
            window.setClipList(saveWindowClip);
            temporaryWindowClip = null;
            saveWindowClip = null;
        }
        // Slot i maps to bit i + 1: for i = 2 the mask is ~(1L << 3), which clears the bit worth
        // 8. The loop stops at the first match and changes nothing if no slot holds this GC.
        for (int i = 0; i < screen.getNumDepths(); i++) {
            if (screen.getGcPerDepth().get(i) == this) {
                screen.setRgf(screen.getRgf() & ~(1L << (i + 1)));
                return;
            }
        }
    }


    /**
     * Binds pDraw first, because getWindow and funcs read the bound drawable. The pending changes
     * go to funcs and are then cleared, and the serial value is copied from pDraw so that
     * validateCheck passes for this drawable. validationAttributes is emptied last.
     */
    public void validateGC(@org.jetbrains.annotations.NotNull final Drawable pDraw)
    {
        if (pDraw == null) {
            reportNullError(21);
        }

        setDrawable(pDraw);

        // Install the temporary window clip, saving the window's own clip list for freeScratchGC.
        if (temporaryWindowClip != null) {
            final Window window = getWindow();
            // The clip is saved only once, so a second validation does not save the temporary clip
            // in place of the window's own.
            if (saveWindowClip == null) {
                saveWindowClip = RegionFactory.getInstance().createRegionWriter(window.getClipList());
            }
            // The temporary clip replaces the window's clip list outright until freeScratchGC
            // restores it.
            window.setClipList(temporaryWindowClip);
        }

        assert funcs != null;
        funcs.validateGC(this, stateChanges);
        // funcs receives the set itself, not a copy, and the set is cleared only after funcs
        // returns.
        stateChanges.clear();

        // The drawable's value is copied, so a later change to the drawable's serial number makes
        // validateCheck fail again.
        serialNumber.setValue( pDraw.getSerialNumber().getValue() );

        validationAttributes.clear();
    }

    /**
     * Moves the single listener from the old drawable to the new one; passing null just detaches
     * it.
     */
    protected void setDrawable(@org.jetbrains.annotations.Nullable final Drawable pDraw) {
        if (drawable != null) {
            drawable.deregisterWindowStateListener(drawableListener);
        }
        drawable = pDraw;
        if (drawable != null) {
            drawable.registerWindowStateListener(drawableListener);
        }
    }

    /**
     * Requires a bound drawable. A window starts from its clip list for the current subwindow
     * mode, and its backed clip adds the backing clip. A pixmap starts from its extents for both
     * clips. Any other type leaves both empty and skips the client clip.
     */
    public void computeCompositeClips() {
        assert drawable != null;
        switch (drawable.getDrawableType()) {
        case DRAWABLE_WINDOW:
            final Window pWin = (Window)drawable;
            visibleCompositeClip.copy(pWin.getClipForSubWindowMode(subwindowMode));
            backedCompositeClip = RegionUtil.union(visibleCompositeClip, pWin.getBackingClip());
            intersectAnyClientClip();
            break;
        case PIXMAP:
            visibleCompositeClip.reset(drawable.getDrawableExtents());
            backedCompositeClip.copy(visibleCompositeClip);
            intersectAnyClientClip();
            break;
        default:
            visibleCompositeClip.reset();
            backedCompositeClip.reset();
            break;
        }
    }

    /**
     * A pixmap clip is turned into a region through its DDX surface, which must be a Pixmap1. NONE
     * leaves the composite clips as they are.
     */
    private void intersectAnyClientClip() {
        switch (clientClipType) {
        case REGION:
            intersectCompositeClip((Region)clientClip);
            break;
        case PIXMAP:
            final Pixmap ccPixmap = (Pixmap) clientClip;
            assert ccPixmap != null;
            final Pixmap1 ccSurface = (Pixmap1) ccPixmap.getDDXDrawable();
            intersectCompositeClip(ccSurface.asRegion());
            break;
        case NONE:
            break;
         default:
             break;
        }
    }

    /**
     * Works on a copy, so the stored client clip keeps its own coordinates. The copy is shifted by
     * the clip origin plus the drawable position: origin (5, 10) on a drawable at (100, 200) moves
     * it by (105, 210). Both composite clips are cut by it.
     */
    private void intersectCompositeClip(final Region clientClipRegion) {
        final RegionWriter translatedRegion = RegionFactory.getInstance().createRegionWriter(clientClipRegion);
        assert drawable != null;
        translatedRegion.translate(getClipOriginX() + drawable.getX(), getClipOriginY() + drawable.getY());
        visibleCompositeClip.intersect(translatedRegion);
        backedCompositeClip.intersect(translatedRegion);
    }


    /**
     * Copies each attribute named in mask through the destination's change methods, so the
     * destination records only the values that differ and sets its own change bit. Copying a GC
     * onto itself returns at once.
     */
    public final void copyGC(@org.jetbrains.annotations.NotNull final GC pGCDst, @org.jetbrains.annotations.NotNull final Set<GCChangeAttributes> mask)
    {
        if (pGCDst == null) {
            reportNullError(22);
        }
        if (mask == null) {
            reportNullError(23);
        }

        if (this == pGCDst)
        {
            return;
        }

        for (final GCChangeAttributes attribute : mask) {
            switch (attribute) {
                case GCFunction:
                    pGCDst.changeFunction(alu);
                    break;

                case GCPlaneMask:
                    pGCDst.changePlaneMask(planemask);
                    break;

                case GCForeground:
                    // Goes through changeForeground, so the value is truncated to the
                    // destination's depth.
                    pGCDst.changeForeground(fgPixel);
                    break;

                case GCBackground:
                    pGCDst.changeBackground(bgPixel);
                    break;

                case GCLineWidth:
                    pGCDst.changeLineWidth(lineWidth);
                    break;

                case GCLineStyle:
                    pGCDst.changeLineStyle(lineStyle);
                    break;

                case GCCapStyle:
                    pGCDst.changeCapStyle(capStyle);
                    break;

                case GCJoinStyle:
                    pGCDst.changeJoinStyle(joinStyle);
                    break;

                case GCFillStyle:
                    
                    // changeFillStyle on the destination may create a default tile or stipple for
                    // it.
                    pGCDst.changeFillStyle(fillStyle);
                    break;

                case GCFillRule:
                    pGCDst.changeFillRule(fillRule);
                    break;

                case GCTile:
                    pGCDst.changeTile(tile.getPixmap());
                    break;

                case GCStipple:
                    pGCDst.changeStipple(stipple.getPixmap());
                    break;

                case GCTileStipXOrigin:
                    pGCDst.changeTileStippleXOrigin(tileStippleOrigin.x);
                    break;

                case GCTileStipYOrigin:
                    pGCDst.changeTileStippleYOrigin(tileStippleOrigin.y);
                    break;

                case GCFont:
                    pGCDst.changeFont(font);
                    break;

                case GCSubwindowMode:
                    pGCDst.changeSubwindowMode(subwindowMode);
                    break;

                case GCGraphicsExposures:
                    pGCDst.changeGraphicsExposures(graphicsExposures);
                    break;

                case GCClipXOrigin:
                    pGCDst.changeClipXOrigin(clipOrg.x);
                    break;

                case GCClipYOrigin:
                    pGCDst.changeClipYOrigin(clipOrg.y);
                    break;

                case GCClipMask:
                    // Passes the stored object itself, so the Region or Pixmap ends up shared by
                    // both GCs.
                    pGCDst.changeClipMask(clientClip);
                    break;

                case GCDashOffset:
                    pGCDst.changeDashOffset(dashOffset);
                    break;

                case GCDashes:
                    // The whole dash list is passed on. The dash offset is copied only when
                    // GCDashOffset is also in the mask.
                    pGCDst.setDashes(pGCDst.getDashOffset(), dash.length, dash);
                    break;

                case GCArcMode:
                    pGCDst.changeArcMode(arcMode);
                    break;
            }
        }
    }


    //////////////////////////////////////
    //GC operations


    private void validateCheck(@org.jetbrains.annotations.NotNull final Drawable pDst)
    {
        if (pDst == null) {
            reportNullError(24);
        }

        // The GC must have been validated for this drawable, with no pending changes.
        if (drawable != pDst || serialNumber.getValue() != pDst.getSerialNumber().getValue() || !stateChanges.isEmpty())
        {
            throw new IllegalStateException("GC validation is dirty on a drawing request");
        }
    }


    /**
     * Like each drawing method below, it checks validation for pDst and then hands off to ops
     * along with this GC. The returned region is whatever ops produces and may be null.
     */
    @org.jetbrains.annotations.Nullable
    public final Region copyArea(final Drawable pSrc, @org.jetbrains.annotations.NotNull final Drawable pDst, final int srcx, final int srcy, final int w, final int h, final int dstx, final int dsty)
    {
        if (pDst == null) {
            reportNullError(25);
        }

        validateCheck(pDst);
        assert ops != null;
        return ops.copyArea(pSrc, pDst, this, srcx, srcy, w, h, dstx, dsty);
    }


    /**
     * The same as copyArea, with the chosen bit plane passed through to ops.
     */
    @org.jetbrains.annotations.Nullable
    public final Region copyPlane(final Drawable pSrc, @org.jetbrains.annotations.NotNull final Drawable pDst, final int srcx, final int srcy, final int w, final int h, final int dstx, final int dsty, final int bitPlane)
    {
        if (pDst == null) {
            reportNullError(26);
        }

        validateCheck(pDst);
        assert ops != null;
        return ops.copyPlane(pSrc, pDst, this, srcx, srcy, w, h, dstx, dsty, bitPlane);
    }


    public final void fillPolygon(@org.jetbrains.annotations.NotNull final Drawable pDraw, final Shape shape, final CoordinateMode mode, final LISTofPOINT pPts)
    {
        if (pDraw == null) {
            reportNullError(27);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.fillPolygon(pDraw, this, shape, mode, pPts);
    }


    /**
     * Returns the int that ops computes for the drawn text.
     */
    public final int imageText(@org.jetbrains.annotations.NotNull final Drawable pDraw, final int x, final int y, final List<CharInfo> ppci)
    {
        if (pDraw == null) {
            reportNullError(28);
        }

        validateCheck(pDraw);
        assert ops != null;
        return ops.imageText(pDraw, this, x, y, ppci);
    }


    public final void polyArc(@org.jetbrains.annotations.NotNull final Drawable pDraw, final X_Arc[] parcs)
    {
        if (pDraw == null) {
            reportNullError(29);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.polyArc(pDraw, this, parcs);
    }


    public final void polyFillArc(@org.jetbrains.annotations.NotNull final Drawable pDraw, final X_Arc[] parcs)
    {
        if (pDraw == null) {
            reportNullError(30);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.polyFillArc(pDraw, this, parcs);
    }


    /**
     * pushStencil calls this after validating for its merged clip.
     */
    public final void polyFillRectangle(@org.jetbrains.annotations.NotNull final Drawable pDraw, final RectangleIterator rectangleIterator)
    {
        if (pDraw == null) {
            reportNullError(31);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.polyFillRectangle(pDraw, this, rectangleIterator);
    }


    public final void polyLine(@org.jetbrains.annotations.NotNull final Drawable pDraw, final CoordinateMode mode, final LISTofPOINT pptInit)
    {
        if (pDraw == null) {
            reportNullError(32);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.polyLine(pDraw, this, mode, pptInit);
    }


    public final void polyPoint(@org.jetbrains.annotations.NotNull final Drawable pDraw, final CoordinateMode mode, final LISTofPOINT pptInit)
    {
        if (pDraw == null) {
            reportNullError(33);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.polyPoint(pDraw, this, mode, pptInit);
    }


    public final void polyRectangle(@org.jetbrains.annotations.NotNull final Drawable pDraw, final RectangleIterator rectangleIterator)
    {
        if (pDraw == null) {
            reportNullError(34);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.polyRectangle(pDraw, this, rectangleIterator);
    }


    public final void polySegment(@org.jetbrains.annotations.NotNull final Drawable pDraw, final RawSEGMENT[] pSegs)
    {
        if (pDraw == null) {
            reportNullError(35);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.polySegment(pDraw, this, pSegs);
    }


    public final int polyText(@org.jetbrains.annotations.NotNull final Drawable pDraw, final int x, final int y, final List<CharInfo> ppci)
    {
        if (pDraw == null) {
            reportNullError(36);
        }

        validateCheck(pDraw);
        assert ops != null;
        return ops.polyText(pDraw, this, x, y, ppci);
    }


    /**
     * Passes the bytes starting at offset 0.
     */
    public final void putImage(@org.jetbrains.annotations.NotNull final Drawable pDraw, final int x, final int y, final int w, final int h, final int leftPad, final Imaging format, final byte[] pBits)
    {
        if (pDraw == null) {
            reportNullError(37);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.putImage(pDraw, this, x, y, w, h, leftPad, format, pBits, 0);
    }


    /**
     * Passes 0 and bufferSize through to ops together with the buffer.
     */
    public final void putImage(@org.jetbrains.annotations.NotNull final Drawable pDraw, final int x, final int y, final int w, final int h, final int leftPad, final Imaging format, final ByteBuffer buffer, final int bufferSize)
    {
        if (pDraw == null) {
            reportNullError(38);
        }

        validateCheck(pDraw);
        assert ops != null;
        ops.putImage(pDraw, this, x, y, w, h, leftPad, format, buffer, 0, bufferSize);
    }

    /**
     * Only converts the spans to an iterator; the other overload does the validation check.
     */
    public void fillSpans( @org.jetbrains.annotations.NotNull final Drawable pDraw, @org.jetbrains.annotations.NotNull final Spans spans, final boolean fSorted)
    {
        if (pDraw == null) {
            reportNullError(39);
        }
        if (spans == null) {
            reportNullError(40);
        }

        fillSpans(pDraw, spans.getIterator(), fSorted);
    }

    public void fillSpans( @org.jetbrains.annotations.NotNull final Drawable pDraw, final SpanIterator spanIterator, final boolean fSorted)
    {
        if (pDraw == null) {
            reportNullError(41);
        }

        validateCheck(pDraw);
        assert ops != null;
        // Unlike the other operations, ops.fillSpans is not given this GC.
        ops.fillSpans( pDraw, spanIterator, fSorted);
    }




    /**
     * Turns the pixmap's DDX surface, which must be a Pixmap1, into a region and draws through
     * pushStencil.
     */
    public final void pushPixels(@org.jetbrains.annotations.NotNull final Drawable pDraw, @org.jetbrains.annotations.NotNull final Pixmap pPix, final int x, final int y, final int w, final int h)
    {
        if (pDraw == null) {
            reportNullError(42);
        }
        if (pPix == null) {
            reportNullError(43);
        }

        pushStencil(pDraw, ((Pixmap1)pPix.getDDXDrawable()).asRegion(), x, y, w, h);
    }

    /**
     * Fills a w by h rectangle at (x, y) only where the stencil and the client clip overlap. It
     * installs their intersection as a temporary client clip, validates, fills, restores the old
     * clip and validates again, leaving the GC validated for pDraw. Both validations are needed
     * because each clip change leaves a pending change that validateCheck rejects.
     */
    public final void pushStencil(@org.jetbrains.annotations.NotNull final Drawable pDraw, final Region stencil, final int x, final int y, final int w, final int h)
    {
        if (pDraw == null) {
            reportNullError(44);
        }

        int nx = x;
        int ny = y;
        // Always taken: x = 110 on a drawable at x = 100 gives nx = 10.
        if ( isMiTranslate() )
        {
            nx -= pDraw.getX();
            ny -= pDraw.getY();
        }
        
        // Kept as the raw object, so a pixmap clip is restored as a pixmap.
        final Object saveClipObject = getClientClip();
        
        // Clip the fill to the stencil combined with the current client clip, then restore the client clip.
        final Region clipRegion = convertClientClipToRegion();
        // The stencil is placed at (nx, ny) in clip-origin space, where the client clip lives:
        // with nx = 10 and clip origin x = 4 it moves by 6. convertClientClipToRegion uses the
        // drawable that was bound before this call.
        final RegionWriter mergedClip = RegionFactory.getInstance().createRegionWriter(stencil);
        mergedClip.translate( nx - getClipOriginX(), ny - getClipOriginY());
        mergedClip.intersect(clipRegion);
        changeClipMask(mergedClip);
        validateGC( pDraw );
        // The fill rectangle uses the converted coordinates.
        polyFillRectangle( pDraw, new SingleRectangleIterator(new XRectangle( nx, ny, w, h )) );
        
        changeClipMask(saveClipObject);
        
        validateGC( pDraw );
    }


    /**
     * Clears the clip mask and dash list and unbinds the drawable, detaching the listener, without
     * recording any state changes.
     */
    public void freeGC()
    {
        clientClipType = ClientClipType.NONE;
        clientClip = null;
        dash = DEFAULT_DASHES;
        setDrawable(null);
    }

    public boolean isDefaultMask()
    {
        return planemask == defaultPlanemask;
    }


    /**
     * Stores a copy of the dash list, repeating an odd-length list once so it has an even count:
     * ndash 3 with {1, 2, 3} gives {1, 2, 3, 1, 2, 3}. pdash.length bytes are copied, so pdash
     * must hold at most ndash entries or the copy throws. The change bit and GCDashes are recorded
     * even when the list is unchanged.
     */
    public final void setDashes(final int offset, final int ndash, @org.jetbrains.annotations.NotNull final byte[] pdash)
    {
        if (pdash == null) {
            reportNullError(45);
        }

        final boolean isOddLength = (ndash & 1) != 0;

        serialNumber.setChangeBit();

        // changeDashOffset also compares the value, so this check only saves a call.
        if (offset != dashOffset)
        {
            changeDashOffset(offset);
        }

        dash = new byte[ isOddLength
                         ? 2 * ndash
                         : ndash ];
        System.arraycopy( pdash, 0, dash, 0, pdash.length );
        if ( isOddLength )
        {
            System.arraycopy( pdash, 0, dash, pdash.length, pdash.length );
        }

        stateChanges.add(GCChangeAttributes.GCDashes);
    }

    /**
     * Returns the client clip as a region in clip-origin coordinates. A Region is returned as
     * stored, and a pixmap goes through its Pixmap1 surface. With no clip, the bound drawable's
     * full box is shifted back by the clip origin: origin (4, 6) on a 50 by 40 drawable gives that
     * box moved by (-4, -6).
     */
    @org.jetbrains.annotations.Nullable
    private Region convertClientClipToRegion()
    {
        final Region result;

        switch (getClientClipType()) {
            case REGION:
                result = (Region) getClientClip();
                break;

            case PIXMAP:
                final Pixmap pixmap = (Pixmap) getClientClip();
                assert pixmap != null;
                result = ((Pixmap1) pixmap.getDDXDrawable()).asRegion();
                break;

            default:
                assert drawable != null;
                final RegionWriter drawableExtents = RegionFactory.getInstance().createRegionWriter(new Box(0, 0, drawable.getWidth(), drawable.getHeight()));
                drawableExtents.translate( -getClipOriginX(), -getClipOriginY() );
                result = drawableExtents;
                break;
        }
        return result;
    }
    
    /**
     * Returns the GC's own ID, which is a GCID.
     */
    @Override
    @org.jetbrains.annotations.NotNull
    public XID getXID()
    {
        final GCID gcid = this.gcid;
        if (gcid == null) {
            reportNullError(46);
        }
        return gcid;
    }


    /**
     * Each call creates a new ops from the DDX factory, using the single-window setting read at
     * construction.
     */
    private void buildGCOps()
    {
        ops = screen.getServer().getDDXFactory().createGCOps( singleWindowMode);
    }


    /**
     * Unbinds the drawable, rebuilds ops and sets the serial change bit, so no drawing passes
     * validateCheck until validateGC binds a drawable again.
     */
    private void resetDrawable()
    {
        setDrawable(null);
        buildGCOps();
        serialNumber.setChangeBit();
    }

    /**
     * Always throws, building the message from a kind code. Return-value kinds (1, 3 to 18 and 46)
     * give an IllegalStateException naming the class and method. Every other kind gives an
     * IllegalArgumentException naming the parameter, class and method; kind 21, for example,
     * produces the message for parameter pDraw of validateGC.
     */
    private static void reportNullError(int kind) {
        String template;
        switch (kind) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 18:
            case 15:
            case 16:
            case 17:
            case 46:
                template = "@NotNull method %s.%s must not return null";
                break;
            default:
                template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
        }
  
        // The return-value template takes two format arguments and the parameter template takes
        // three.
        Object[] args;
        switch (kind) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 18:
            case 15:
            case 16:
            case 17:
            case 46:
                args = new Object[2];
                break;
            default:
                args = new Object[3];
                break;
        }
        // First argument: the class path for return-value kinds, otherwise the parameter name;
        // unlisted kinds fall back to pScreen.
        switch (kind) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 18:
            case 15:
            case 16:
            case 17:
            case 46:
                args[0] = "com/meldavex/rx/xserver/dix/GC";
                break;
            case 2:
                args[0] = "gcid";
                break;
            case 19:
                args[0] = "out";
                break;
            case 20:
                args[0] = "in";
                break;
            case 22:
                args[0] = "pGCDst";
                break;
            case 23:
                args[0] = "mask";
                break;
            case 24:
            case 25:
            case 26:
                args[0] = "pDst";
                break;
            case 40:
                args[0] = "spans";
                break;
            case 43:
                args[0] = "pPix";
                break;
            case 45:
                args[0] = "pdash";
                break;
            case 21:
            case 27:
            case 41:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 28:
            case 37:
            case 38:
            case 42:
            case 44:
            case 30:
            case 29:
            case 39:
                args[0] = "pDraw";
                break;
            default:
                args[0] = "pScreen";
                break;
        }
        // Second argument: the method name for return-value kinds, otherwise the class path.
        switch (kind) {
            case 1:
                args[1] = "createScratchGC";
                break;
            case 3:
                args[1] = "getAlu";
                break;
            case 4:
                args[1] = "getArcMode";
                break;
            case 5:
                args[1] = "getCapStyle";
                break;
            case 6:
                args[1] = "getClientClipType";
                break;
            case 7:
                args[1] = "getVisibleCompositeClip";
                break;
            case 8:
                args[1] = "getDash";
                break;
            case 9:
                args[1] = "getFillRule";
                break;
            case 10:
                args[1] = "getFillStyle";
                break;
            case 11:
                args[1] = "getJoinStyle";
                break;
            case 12:
                args[1] = "getLineStyle";
                break;
            case 13:
                args[1] = "getOps";
                break;
            case 14:
                args[1] = "getTileStippleOrigin";
                break;
            case 18:
                args[1] = "getCompositeClip";
                break;
            case 15:
                args[1] = "getSerialNumber";
                break;
            case 16:
                args[1] = "getSubwindowMode";
                break;
            case 17:
                args[1] = "getDrawable";
                break;
            case 46:
                args[1] = "getXID";
                break;
            case 2:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                args[1] = "com/meldavex/rx/xserver/dix/GC";
                break;
            default:
                args[1] = "com/meldavex/rx/xserver/dix/GC";
                break;
        }
        // Third argument, filled only for parameter kinds: the method that rejected the null.
        // Unlisted kinds fall back to createScratchGC.
        switch (kind) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 18:
            case 15:
            case 16:
            case 17:
            case 46:
                break;
            case 2:
                args[2] = "<init>";
                break;
            case 19:
                args[2] = "writeObject";
                break;
            case 20:
                args[2] = "readObject";
                break;
            case 21:
                args[2] = "validateGC";
                break;
            case 22:
            case 23:
                args[2] = "copyGC";
                break;
            case 24:
                args[2] = "validateCheck";
                break;
            case 25:
                args[2] = "copyArea";
                break;
            case 26:
                args[2] = "copyPlane";
                break;
            case 27:
                args[2] = "fillPolygon";
                break;
            case 28:
                args[2] = "imageText";
                break;
            case 29:
                args[2] = "polyArc";
                break;
            case 30:
                args[2] = "polyFillArc";
                break;
            case 31:
                args[2] = "polyFillRectangle";
                break;
            case 32:
                args[2] = "polyLine";
                break;
            case 33:
                args[2] = "polyPoint";
                break;
            case 34:
                args[2] = "polyRectangle";
                break;
            case 35:
                args[2] = "polySegment";
                break;
            case 36:
                args[2] = "polyText";
                break;
            case 37:
            case 38:
                args[2] = "putImage";
                break;
            case 39:
            case 40:
            case 41:
                args[2] = "fillSpans";
                break;
            case 42:
            case 43:
                args[2] = "pushPixels";
                break;
            case 44:
                args[2] = "pushStencil";
                break;
            case 45:
                args[2] = "setDashes";
                break;
            default:
                args[2] = "createScratchGC";
                break;
        }
        // String.format fills the template's %s markers in order from args.
        String message = String.format(template, args);
        RuntimeException exception;
        // The exception type follows the same grouping of kinds as the template.
        switch (kind) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 18:
            case 15:
            case 16:
            case 17:
            case 46:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }
        throw exception;
    }
}
