/*
 * Holds the state every drawable resource shares: type, depth, bits per pixel taken from the
 * screen, resource ID, owning client, screen and a serial number drawn from the server-wide
 * counter. The device-dependent drawable is attached later through setDDXDrawable. It must be set
 * before any call that reaches getDDXDrawable, getImage or the surface conversions. Listener
 * registration and the damage, surface-change and destroy notifications all go through one
 * WindowStateForwarder. getImage and the rectangle helpers combine the GC's translation setting
 * with the device-dependent drawable's surface conversion.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferXYPixmap;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.drawable.IDamageListener;
import com.meldavex.rx.xserver.dix.drawable.IDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.DrawableID;
import com.meldavex.rx.xserver.dix.structures.GCID;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.serialnumber.SerialNumber;
import com.meldavex.rx.xserver.dix.window.IWindowStateListener;
import com.meldavex.rx.xserver.dix.window.WindowStateForwarder;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.Point;
import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for something that can be drawn.
 * <p/>
 * A DrawableID maps directly to a drawable.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
public abstract class Drawable implements IDrawable, IResourceObject, Serializable {
    @NotNull
    protected final DrawableType drawableType;
    private final int depth;
    /**
     * Taken from the screen for this depth once, at construction, and never recomputed.
     */
    protected final short bitsPerPixel;
    protected final DrawableID id;
    @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection"})
    @OmitFromEqualsAndHashCode
    protected final Client client;

    @OmitFromEqualsAndHashCode
    @NotNull
    protected final IScreen screen;
    @NotNull
    protected final SerialNumber serialNumber;
    /**
     * Null from construction until setDDXDrawable is called; equals and hashCode handle both the
     * null case and the case where it refers to this drawable itself.
     */
    private IDDXDrawable ddxDrawable;

    @NotNull
    protected final WindowStateForwarder stateForwarder;


    protected Drawable(@NotNull final DrawableType type, final DrawableID id,
                       @NotNull final IScreen screen, final Client client, final int depth) {

        drawableType = type;
        this.id = id;
        this.screen = screen;
        this.client = client;
        this.serialNumber = new SerialNumber();
        this.depth = depth;
        bitsPerPixel = screen.getPixmapBitsPerPixel(depth);
        ddxDrawable = null;
        stateForwarder = new WindowStateForwarder();
        // screen and serialNumber must already be assigned, because this call reads the server
        // globals through the screen and writes into serialNumber.
        incrementSerialNumber();
    }

    public final Client getClient() {
        return client;
    }

    @NotNull
    public IDDXDrawable getDDXDrawable() {
        // Checked only when assertions are enabled; otherwise a missing setDDXDrawable call shows
        // up as a null return.
        assert ddxDrawable != null;
        return ddxDrawable;
    }

    /**
     * @return the surface that is actually visible.
     */
    @NotNull
    public IDDXDrawable getVisibleSurface() {
        // Returns the same object as getDDXDrawable here; the method is not final, so a subclass
        // can return a different visible surface.
        return getDDXDrawable();
    }


    public void setDDXDrawable(@NotNull final IDDXDrawable ddxDrawable) {
        this.ddxDrawable = ddxDrawable;
    }


    public final int getDepth() {
        return depth;
    }

    @NotNull
    public final IScreen getScreen() {
        return screen;
    }


    @NotNull
    public final SerialNumber getSerialNumber() {
        return serialNumber;
    }

    @NotNull
    public final DrawableType getDrawableType() {
        return drawableType;
    }


    public XID getXID() {
        return id;
    }


    public final void registerWindowStateListener(final IWindowStateListener listener) {
        stateForwarder.registerWindowStateListener(listener);
    }

    public final void deregisterWindowStateListener(final IWindowStateListener listener) {
        stateForwarder.deregisterWindowStateListener(listener);
    }

    public final void registerDamageListener(final IDamageListener listener) {
        stateForwarder.registerDamageListener(listener);
    }

    public final void deregisterDamageListener(final IDamageListener listener) {
        stateForwarder.deregisterDamageListener(listener);
    }


    /**
     * Not final, so a subclass may count more listeners than this drawable's own;
     * hasThisDrawableDamageListeners always asks only this forwarder.
     */
    public boolean hasDamageListeners() {
        return hasThisDrawableDamageListeners();
    }

    public boolean hasThisDrawableDamageListeners() {
        return stateForwarder.hasDamageListeners();
    }

    public void destroyDrawable() {
        stateForwarder.notifyDestroy();
    }


    public final void surfaceChanged() {
        stateForwarder.notifySurfaceChanged();
    }

    public final void notifyDamageBox(final Box box) {
        stateForwarder.notifyDamageBox(box);
    }

    public final void notifyDamageRegion(final Region region) {
        stateForwarder.notifyDamageRegion(region);
    }


    @NotNull
    public final GC createGC(final GCID gcid) {
        // The screen builds the GC at this drawable's depth, so its pixel format matches the
        // drawable.
        return screen.createGC(gcid, depth);
    }

    public final int getIDvalue() {
        return id.value();
    }

    public final void incrementSerialNumber() {
        // Takes the next value from the counter in the server globals, which every drawable
        // shares, instead of a per-drawable count.
        serialNumber.setValue(getScreen().getServer().getGlobals().nextSerialNumber());
    }

    @NotNull
    public final XServer getServer() {
        return screen.getServer();
    }

    @NotNull
    public final ImageBuffer getImage(final int sx, final int sy, final int pWidth, final int pHeight,
                                      @NotNull final Imaging format, final int planeMask)
    {
        // Bits of planeMask beyond what Mask.nBits allows for this depth are dropped, so only
        // planes the drawable has are requested.
        final Mask validPlanes = new Mask(planeMask & Mask.nBits(getDepth()));
        // Reaches the server through ddxDrawable directly, so the DDX drawable must already be
        // attached at this point.
        final IImageFormats imageFormat = ServerImageFormats.getImageFormat(ddxDrawable.getDrawable().getScreen().getServer());
        final ImageBuffer result;

        final Logger logger = LogManager.getLogger();
        logger.debug("getImage: {}", getDDXDrawable(), getVisibleSurface());
        switch (format) {
            case XYPixmap:
                // The XYPixmap buffer is sized for as many planes as validPlanes has set bits.
                result = new ImageBufferXYPixmap(imageFormat, pWidth, pHeight, validPlanes.ones());
                int pbufOffset = 0;
                // Reads one plane per iteration, each into its own slice of the shared buffer.
                for (final com.meldavex.rx.xserver.dix.structures.Mask currentPlane : validPlanes) {

                    // return values unused
                    getVisibleSurface();
                    getDDXDrawable();

                    getDDXDrawable().ddxGetImage(sx, sy, pWidth, pHeight, format, currentPlane.get(), result, pbufOffset);
                    // Each plane takes stride times height; with a stride of 4 and a height of 10
                    // the planes start at offsets 0, 40, 80 and so on.
                    pbufOffset += result.getStride() * pHeight;
                }
                break;
            case ZPixmap:
                result = new ImageBufferZPixmap(imageFormat, getDepth(), pWidth, pHeight);
                // return values unused
                getVisibleSurface();
                getDDXDrawable();
                // A ZPixmap reads all valid planes in a single call, written from offset 0.
                getDDXDrawable().ddxGetImage(sx, sy, pWidth, pHeight, format, validPlanes.get(), result, 0);
                break;
            default:
                // Any Imaging value other than XYPixmap and ZPixmap ends here.
                throw new IllegalStateException("An invalid image format was requested: " + format);
        }
        return result;
    }


    /**
     * Retrieve the translation that needs to be applied when moving from
     * "screen coordinates" to "surface coordinates".
     *
     * @return the drawable's origin converted to surface coordinates
     */
    public Point getSurfaceTranslation() {
        // The origin from getX and getY goes through the DDX drawable's conversion, giving where
        // this drawable's origin lies on its surface.
        return getDDXDrawable().convertPointToSurface(new Point(getX(), getY()));
    }

    /**
     * Relative coordinates -> absolute coordinates, if the GC asks for translation.
     *
     * @param rect The XRectangle
     * @param pGC  The Graphics Context
     * @return A translated copy of the rectangle
     */
    @NotNull
    private XRectangle translateRelativeToAbsolute(final XRectangle rect, @NotNull final GC pGC) {

        // Works on a copy, so the caller's rectangle is left unchanged.
        final XRectangle result = new XRectangle(rect);

        // The offset is applied only when the GC asks for translation; for example, x 5 on a
        // drawable at x 100 becomes 105, otherwise it stays 5.
        if (pGC.isMiTranslate()) {
            result.setX(result.getX() + getX());
            result.setY(result.getY() + getY());
        }

        return result;
    }

    @NotNull
    public XRectangle translateAbsoluteToRelative(final XRectangle rect, @NotNull final GC pGC) {
        final XRectangle result = new XRectangle(rect);

        // Inverse of translateRelativeToAbsolute: subtracts the drawable origin under the same GC
        // condition, so applying both returns the starting coordinates.
        if (pGC.isMiTranslate()) {
            result.setX(result.getX() - getX());
            result.setY(result.getY() - getY());
        }
        return result;
    }


    public XRectangle translateAndConvertToSurface(final XRectangle rect, @NotNull final GC pGC) {
        // The GC translation is applied first and the surface conversion second, so the conversion
        // always receives absolute coordinates.
        return getDDXDrawable().convertRectToSurface(translateRelativeToAbsolute(rect, pGC));
    }


    /**
     * Deep comparison of two drawables.
     *
     * @param o The other object
     * @return true if they are equal (via a deep compare), false otherwise
     */

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Drawable drawable = (Drawable) o;

        // Two drawables that have no DDX drawable yet count as matching on this field.
        if (ddxDrawable == null) {
            if (drawable.ddxDrawable != null)
                return false;
        } else {
            // When the DDX drawable is this object itself, calling equals on it would recurse, so
            // the other drawable must likewise refer to itself.
            if (ddxDrawable == this) {
                if (drawable.ddxDrawable != drawable)
                    return false;
            } else {
                if (!ddxDrawable.equals(drawable.ddxDrawable))
                    return false;
            }

        }
        // client and screen are not compared, matching their exclusion from hashCode.
        return bitsPerPixel == drawable.bitsPerPixel &&
                depth == drawable.depth &&
                drawableType == drawable.drawableType &&
                (id != null ? id.equals(drawable.id) : drawable.id == null) &&
                serialNumber.equals(drawable.serialNumber) &&
                stateForwarder.equals(drawable.stateForwarder);

    }

    @Override
    public int hashCode() {
        // Fields are combined with the usual multiply-by-31 scheme, over the same fields equals
        // compares.
        int result = drawableType.hashCode();
        result = 31 * result + depth;
        result = 31 * result + (int) bitsPerPixel;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + serialNumber.hashCode();
        // A DDX drawable that is this object contributes 0, avoiding recursion and staying
        // consistent with the self-reference case in equals.
        result = 31 * result + (ddxDrawable != null ? (ddxDrawable != this ? ddxDrawable.hashCode() : 0) : 0);
        result = 31 * result + stateForwarder.hashCode();
        return result;
    }
}
