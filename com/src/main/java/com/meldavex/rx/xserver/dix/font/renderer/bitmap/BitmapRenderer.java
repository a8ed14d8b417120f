package com.meldavex.rx.xserver.dix.font.renderer.bitmap;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontResult;
import com.meldavex.rx.xserver.dix.font.ListFontsWithInfoResult;
import com.meldavex.rx.xserver.dix.font.entry.BitmapEntry;
import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.entry.ScalableEntry;
import com.meldavex.rx.xserver.dix.font.fpe.BitmapCapability;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled.AbstractFontScaler;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled.BestScale;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled.BitmapFontScaler;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled.BitmapGlyphScaler;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled.BitmapMetricsScaler;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled.BitmapPropertyScaler;
import com.meldavex.rx.xserver.dix.font.reader.IBitmapFontReader;
import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.util.EnumSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for every bitmap renderer; subclasses only choose the reader. Each instance is bound to one
 * font source through its reader, so the entry arguments do not select which file is read.
 */
public abstract class BitmapRenderer implements IRenderer {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Always 0; being final, subclasses cannot change it.
     */
    protected final int number = 0;

    /**
     * getCapabilities hands out this same mutable set, so any change a caller makes alters this
     * renderer's reported capabilities.
     */
    protected final EnumSet<BitmapCapability> capabilities = EnumSet.of( BitmapCapability.MATRIX,
                                                                         BitmapCapability.CHARSUBSETTING );

    protected final IBitmapFontReader fontReader;

    @NotNull
    protected final AbstractFontScaler fontScaler;

    /**
     * Create the BitmapRenderer that reads font data through the given reader.
     *
     */
    protected BitmapRenderer( IBitmapFontReader theReader ){
        this.fontReader = theReader;
        // The scaler gets all three sub-scalers here, before any openScalable or scaleThisFont
        // call can use it.
        fontScaler = new BitmapFontScaler();
        fontScaler.setMetricsScaler( new BitmapMetricsScaler() );
        fontScaler.setGlyphScaler( new BitmapGlyphScaler() );
        fontScaler.setPropertyScaler( new BitmapPropertyScaler() );
    }

    /**
     * Get this renderer's capabilities.
     *
     * @return what this renderer can do
     */
    @Override
    public final Set<BitmapCapability> getCapabilities(){
        return capabilities;
    }

    /**
     * Is this a renderer for bitmaps?
     *
     * @return true if bitmap fonts can be used
     */
    @Override
    public final boolean supportsBitmapFonts(){
        return true;
    }

    /**
     * Is this a renderer for scalable (vectors, outlines, ...) fonts?
     *
     * @return true if scalable fonts can be scaled to a size
     */
    @Override
    public final boolean supportsScalableFonts(){
        // True even though fonts are bitmaps: scalable requests are met by scaling a bitmap
        // through fontScaler.
        return true;
    }

    /**
     * Read in a bitmap font file.
     *
     * @param entry the file entry
     * @param format the bitmap format to produce
     * @param fontID the id for the new font
     * @return the resulting Font
     */
    @Override
    public Font openBitmap( @NotNull FontEntry entry,
                            BitmapFormat format,
                            FontID fontID ){
        // The guard avoids building the message string when debug logging is off.
        if( logger.isDebugEnabled() ){
            logger.debug( "Reading font " + entry.getFontName().getName() + ", " +
                          entry.getFileName() );
        }
        // The entry is used only for the log line above; the reader already knows its stream.
        return fontReader.readFont( format, fontID );
    }

    /**
     * Get the font info about the given font entry.
     *
     * @param entry the file entry to be read
     * @return not-null result
     */
    @Override
    @NotNull
    public ListFontsWithInfoResult getInfoBitmap( BitmapEntry entry ){
        ListFontsWithInfoResult result = new ListFontsWithInfoResult();
        result.name = entry.getFontName();
        // You get what you get here - no scaling
        result.fontInfo = fontReader.readFontInfo();
        result.result = FontResult.Successful;
        return result;
    }

    /**
     * Open the given font entry as a scalable font.
     *
     * @param entry the file entry
     * @param vals  the constants for the scalable font
     * @param format the bitmap format to produce
     * @return the resulting Font, or null for errors
     */
    @Override
    @Nullable
    public Font openScalable( FontEntry entry,
                              FontScalable vals,
                              BitmapFormat format,
                              BitmapSources bitmapSources,
                              FontPathElement fpe,
                              @NotNull FontID fontID ){
        // The entry must be a ScalableEntry, or the cast throws ClassCastException. The best scale
        // is stored on the shared fontScaler before scaleFont runs; keep this order.
        fontScaler.setBestToScale( new BestScale( bitmapSources, fpe, (ScalableEntry) entry, vals ) );
        Font returnFont = fontScaler.scaleFont( format, bitmapSources, fontID );
        return returnFont;
    }

    /**
     * Scale the given font by the given factors; failures are logged.
     *
     * @return the scaled font, or null if scaling failed
     */
    @Nullable
    public Font scaleThisFont( Font origFont,
                              FontName oldFontName,
                              FontID fontID,
                              FontScalable newScalableValues,
                              double xFactor, double yFactor, double xDirection, double yDirection
                             ){

        Font retVal;
        // Any exception is logged and turned into null, so callers must handle a null font. The
        // full stack trace is logged only at debug level.
        try{
            retVal = fontScaler.scaleThisFont( origFont,
                                               oldFontName,
                                               fontID,
                                               newScalableValues,
                                               xFactor, yFactor,
                                               xDirection, yDirection );
        } catch( Exception e ){
            logger.error( "Failed to scale font " + oldFontName + ": " + e.getMessage() );
            if( logger.isDebugEnabled() ){
                logger.debug( e );
            }
            retVal = null;
        }
        return retVal;
    }

    /**
     * Retrieves font info for a scalable font.
     *
     * @param entry the file entry
     * @param vals  the constants for the scalable font
     * @return a result, BadFontName if the font could not be scaled
     */
    @Override
    public ListFontsWithInfoResult getInfoScalable( FontEntry entry,
                                                    FontName fontName,
                                                    FontScalable vals,
                                                    BitmapFormat format,
                                                    BitmapSources bitmapSources,
                                                    FontPathElement fpe ){
        ListFontsWithInfoResult result = new ListFontsWithInfoResult();
        // Stays BadFontName, with fontInfo unset, unless a font is actually produced.
        result.result = FontResult.BadFontName;
        // Id 0 is a placeholder, because the font is opened only to read its info.
        FontID fontid = new FontID( 0 );

        Font f = this.openScalable( entry, vals, format, bitmapSources, fpe, fontid );
        if( f != null ){
            result.result = FontResult.Successful;
            result.name = fontName;
            result.fontInfo = f.getFontInfo();
        }
        return result;
    }

}
