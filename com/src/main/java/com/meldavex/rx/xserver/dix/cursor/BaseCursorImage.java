/*
 * Lazily builds and caches two cursor forms: the defined image and hotspot, which the subclass
 * supplies through setDefinedImageAndHotspot, and an AWT image, hotspot and Cursor fitted to
 * bestCursorSize. getJavaCursor builds the AWT image first, then creates the Cursor, which exists
 * only when the environment is not headless. The fitted image is built from getXHotspot, getWidth,
 * getHeight and calcImageExtents, then filled by fillRasterSamples. Every cache is transient and
 * is cleared on deserialization, and only bestCursorSize takes part in equality.
 */
package com.meldavex.rx.xserver.dix.cursor;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.ICursorImage;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseCursorImage implements ICursorImage {
    private static final Logger logger = LogManager.getLogger();


    /**
     * The raster size aimed for when building the AWT image; it is the only state compared by
     * equals and hashCode.
     */
    @NotNull
    protected final Dimension bestCursorSize;
    /**
     * Null means not yet computed.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    protected transient BufferedImage definedImage;


    @OmitFromEqualsAndHashCode
    protected transient Point definedHotspot;




    @OmitFromEqualsAndHashCode
    private transient BufferedImage javaCursorImage;



    @OmitFromEqualsAndHashCode
    private transient Point javaCursorHotspot;



    @OmitFromEqualsAndHashCode
    private transient Cursor javaCursor;



    /**
     * Stores the given Dimension reference as it is; every cache starts empty and is filled on
     * first use.
     */
    public BaseCursorImage( @NotNull final Dimension bestCursorSize ) {
        this.bestCursorSize = bestCursorSize;

        definedImage = null;
        definedHotspot = null;

        javaCursorImage = null;
        javaCursorHotspot = null;
        javaCursor = null;
    }

    @Override @NotNull
    public final Dimension getBestCursorSize() {
        return bestCursorSize;
    }

    @Override
    public final BufferedImage getDefinedImage() {
        // If the subclass leaves definedImage null, every call runs setDefinedImageAndHotspot
        // again.
        if( definedImage == null ) {
            setDefinedImageAndHotspot();
        }
        return definedImage;
    }

    @Override
    public final Point getDefinedHotspot() {
        // Called only for its side effect, so the hotspot is set by the same computation as the
        // image.
        getDefinedImage();
        return definedHotspot;
    }

    /**
     * Implementations must set both definedImage and definedHotspot, because the getters test only
     * the image for null.
     */
    protected abstract void setDefinedImageAndHotspot();

    @Override
    public final Cursor getJavaCursor() {
        // In a headless environment javaCursor stays null, so every call retries and returns null.
        if( javaCursor == null ) {
            buildJavaCursor();
        }
        return javaCursor;
    }
    private void buildJavaCursor() {
        // Toolkit.createCustomCursor throws HeadlessException when headless, so the cursor is not
        // built then.
        if( !GraphicsEnvironment.isHeadless() ) {
            javaCursor = Toolkit.getDefaultToolkit().createCustomCursor(
                getJavaCursorImage(), getJavaCursorHotspot(), "X Server Cursor" );
        }
    }
    protected final BufferedImage getJavaCursorImage() {
        if( javaCursorImage == null ) {
            buildJavaCursorImageAndHotspot();
        }
        return javaCursorImage;
    }

    protected final Point getJavaCursorHotspot() {
        getJavaCursorImage();
        return javaCursorHotspot;
    }


    private void buildJavaCursorImageAndHotspot() {
        // This Point may be moved by translate below and is then stored as javaCursorHotspot.
        final Point hotSpot = getXHotspot();
        // Los limites del box son inclusivos, por lo tanto le sumo 1
        final int definedWidth = Math.max( getWidth(), hotSpot.x + 1 );
        // E.g. a 16x16 image with hotspot (20,5) gives a defined size of 21x16.
        final int definedHeight = Math.max( getHeight(), hotSpot.y + 1 );

        final Box imageBox;
        final int rasterWidth;
        final int rasterHeight;

        final Dimension bestSize = getBestCursorSize();

        // E.g. with a best size of 32x32, the 21x16 case above takes this branch: the box is
        // 0,0,21,16, the raster is 32x32 and the hotspot stays (20,5).
        if( (definedWidth <= bestSize.width) && (definedHeight <= bestSize.height) ) {
            /* The image extents fit inside the supported cursor size. But maybe the hotspot extends
             * beyond the right or bottom edges, so extend the image to include
             * the hotspot. This way moving the hotspot to the bottom or right edge doesn't crop the image */
            imageBox = new Box( 0, 0, definedWidth, definedHeight );
            rasterWidth = bestSize.width;
            rasterHeight = bestSize.height;
        }
        else {
            /* Image does not fit inside supported cursor size.
             * Just use the image extents, and if they don't fit within the supported cursor size,
             * java will scale the image automatically. */
            final Box imageExtents = calcImageExtents();
            if( CursorUtil.isImageTooLarge( hotSpot, imageExtents, bestSize ) ) {
                // If the shifted hotspot doesn't fit within the supported cursor size, then scale it.
                imageBox = new Box( 0, 0, getWidth(), getHeight() );     // Use the original image
                // Here the raster takes the defined size, not the best size, so it can be larger
                // than bestCursorSize.
                rasterWidth = definedWidth;
                rasterHeight = definedHeight;
                CursorUtil.scaleHotSpot( hotSpot, definedWidth, definedHeight, bestSize );
                logger.warn( "Cursor image extent (" + imageExtents.getWidth() + 'x' + imageExtents.getHeight() +
                                ") is larger than supported cursor size (" + bestSize.width + 'x' + bestSize.height +
                                "), image will be scaled to fit, perhaps poorly" );
            }
            else {
                // Crops to the image extents and shifts the hotspot to match, e.g. extents at left
                // 4, top 2 move hotspot (10,8) to (6,6).
                imageBox = imageExtents;
                rasterWidth = bestSize.width;
                rasterHeight = bestSize.height;
                hotSpot.translate( -imageBox.left(), -imageBox.top() );
            }
        }

        BufferedImage javaImage;

        try {
            // getDefaultScreenDevice throws HeadlessException when headless, which leads to the
            // catch below.
            javaImage = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice()
                    .getDefaultConfiguration()
                    .createCompatibleImage( rasterWidth, rasterHeight, BufferedImage.TRANSLUCENT );
            final ColorModel colorModel = javaImage.getColorModel();
            // Ensure the image has 32-bit pixels with an alpha channel.
            if( (colorModel.getPixelSize() != 32) || !colorModel.hasAlpha() ) {
                // Fall back to a default ARGB image.
                javaImage = createDefaultJavaImage( rasterWidth, rasterHeight );
            }
        }
        catch( final HeadlessException ignore ) {
            // Headless environment: Create image in software, which is where it will be used anyway
            javaImage = createDefaultJavaImage( rasterWidth, rasterHeight );
        }

        // Both fields are assigned only after the raster is filled, so a non-null image always has
        // its hotspot.
        fillRasterSamples( javaImage, imageBox );

        javaCursorImage = javaImage;
        javaCursorHotspot = hotSpot;
    }

    @SuppressWarnings( "MethodMayBeStatic" )
    @Nullable
    private BufferedImage createDefaultJavaImage( final int rasterWidth, final int rasterHeight ) {
        // The default RGB model uses 32-bit ARGB pixels, which matches the check above. A null
        // location puts the raster at (0,0), and the model is not premultiplied, hence false.
        final ColorModel colorModel = ColorModel.getRGBdefault();
        final SampleModel
                sampleModel = colorModel.createCompatibleSampleModel( rasterWidth, rasterHeight );
        final WritableRaster raster = Raster.createWritableRaster( sampleModel, null );

        return new BufferedImage( colorModel, raster, false, null );
    }

    /**
     * Compares only the exact class and bestCursorSize; the cached images and any subclass fields
     * are not compared.
     */
    @Override @SuppressWarnings( { "RedundantIfStatement" } )
    public boolean equals( final Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( ( obj == null ) || ( getClass() != obj.getClass() ) ) {
            return false;
        }

        final BaseCursorImage that = (BaseCursorImage)obj;

        if( !bestCursorSize.equals( that.bestCursorSize ) ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return bestCursorSize.hashCode();
    }

    /**
     * Clearing every cache here makes both cursor forms rebuild lazily on first access after
     * deserialization.
     */
    private void readObject( final ObjectInputStream in )
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        definedImage = null;
        definedHotspot = null;
        resetJavaCursorData();
    }

    /**
     * Clears only the AWT forms; the defined image and hotspot stay cached.
     */
    protected final void resetJavaCursorData() {
        javaCursorImage = null;
        javaCursorHotspot = null;
        javaCursor = null;
    }

    /**
     * Default serialization writes only the non-transient bestCursorSize from this class.
     */
    private void writeObject( final ObjectOutputStream out ) throws IOException {
        out.defaultWriteObject();
    }
}
