/*
 * Bridges X server font requests to a native font library through JNI, turning a font file
 * supplied by an IFontStream into Font objects and font info records. Each open or info call first
 * reads the whole stream into a direct ByteBuffer. It hands those bytes and the XLFD name to an
 * RXFontProxy call, then copies the filled native records (header info, properties, per-character
 * metrics and glyph bits) into Java types. Scalable requests also translate FontScalable values
 * into a native ScalableFontRec and fsRange array, and obtain a FreeType instance for the call.
 * Native records are released after copying, and failures are logged with a readable form of the
 * native result code.
 */
package com.meldavex.rx.xserver.dix.font.renderer;

import com.meldavex.rx.jni.awt.JNILoader;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.FontInfoBuilder;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.font.FontProp;
import com.meldavex.rx.xserver.dix.font.FontResult;
import com.meldavex.rx.xserver.dix.font.IFontProperty;
import com.meldavex.rx.xserver.dix.font.ListFontsWithInfoResult;
import com.meldavex.rx.xserver.dix.font.XChar;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.entry.BitmapEntry;
import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.fpe.BitmapCapability;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.font.fs.FSRange;
import com.meldavex.rx.xserver.dix.font.fs.FSRangeList;
import com.meldavex.rx.xserver.dix.font.jni.FontInfoRec;
import com.meldavex.rx.xserver.dix.font.jni.FontPropResult;
import com.meldavex.rx.xserver.dix.font.jni.FontPropResult_value;
import com.meldavex.rx.xserver.dix.font.jni.FontRec;
import com.meldavex.rx.xserver.dix.font.jni.FreeTypeInstance;
import com.meldavex.rx.xserver.dix.font.jni.RXFontProxy;
import com.meldavex.rx.xserver.dix.font.jni.ScalableFontRec;
import com.meldavex.rx.xserver.dix.font.jni.fsRange;
import com.meldavex.rx.xserver.dix.font.jni.xCharInfo;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.dix.font.reader.SparseArray;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Renderer for True Type Fonts</p>
 *
 */
public class TrueTypeRenderer implements IRenderer {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Built once in the constructor and returned as-is by getCapabilities, so every caller sees
     * the same set instance.
     */
    private final EnumSet<BitmapCapability> capabilities;
    /**
     * Supplies both the font file name passed to every native call and the byte stream that
     * getFontBits reads in full on each open or info request.
     */
    private final IFontStream fontStream;

    // char subset flag
    protected static final int X11_CHARSUBSET_SPECIFIED = 0x40;
    // pixel size type
    protected static final int X11_PIXELSIZE_SCALAR = 0x01;
    protected static final int X11_PIXELSIZE_ARRAY = 0x02;
    /**
     * Has the same bits as SCALAR and ARRAY combined (0x01 | 0x02); makeNativeValuesSupplied ORs
     * in only one of the three pixel-size values per call.
     */
    protected static final int X11_PIXELSIZE_SCALAR_NORMALIZED = 0x03;
    // point size type
    protected static final int X11_POINTSIZE_SCALAR = 0x04;
    protected static final int X11_POINTSIZE_ARRAY = 0x08;
    // wildcards
    protected static final int X11_PIXELSIZE_WILDCARD = 0x10;
    /**
     * The wildcard bits sit above all size bits, so they combine with any size flag without
     * overlap; for example, a pixel SCALAR plus the pixel wildcard gives 0x11.
     */
    protected static final int X11_POINTSIZE_WILDCARD = 0x20;
    // unknown size
    protected static final int X11_PIXELSIZE_UNDEFINED = 0x00;
    /**
     * Both undefined values are zero, so an unknown size adds no bit to the supplied-values mask.
     */
    protected static final int X11_POINTSIZE_UNDEFINED = 0x00;

    /**
     * Chunk size for each read from the font stream and the initial capacity of the collecting
     * ByteArrayOutputStream; larger files are read in several passes.
     */
    private static final int FONT_BUFSIZE = 8192;

    /**
     * Set once in the static initializer; true only when loadLibrary returned no error, in which
     * case InitializeRXFonts has also run.
     */
    private static final boolean loaded;

    static {
        // loadLibrary reports failure by returning the UnsatisfiedLinkError instead of throwing
        // it, so a missing library still lets the class initialise with loaded false.
        final UnsatisfiedLinkError err = JNILoader.loadLibrary("rxfont");
        loaded = err == null;
        if(loaded) {
            // Tell the native font library where the encoding files live.
            final File encodingsDir = PathPolicy.getInstance().getFontEncodingsDirectory();

            // Win, Nux need different sep char
            final String encodingsPath = encodingsDir.getAbsolutePath().replaceAll("\\\\","/");

            // Runs only when the library loaded; the path it receives has every backslash replaced
            // by a forward slash.
            RXFontProxy.InitializeRXFonts(encodingsPath);
        }
        else {
            // On failure only a warning with the message is logged; the error object itself is
            // logged only at debug level.
            logger.warn(err.getMessage());
            if(logger.isDebugEnabled()) {
                logger.debug(err);
            }

        }
    }

    @SuppressWarnings("SameReturnValue")
    public static boolean isLoaded() {
        // Reports the outcome of the static initializer, which cannot change after the class has
        // been loaded.
        return loaded;
    }

    /**
     * Only stores the stream; no bytes are read until an open or info call. The capability set is
     * fixed to MATRIX and CHARSUBSETTING.
     */
    public TrueTypeRenderer(IFontStream aFontStream) {
        fontStream = aFontStream;
        capabilities = EnumSet.of(BitmapCapability.MATRIX, BitmapCapability.CHARSUBSETTING);
    }

    @Override
    public boolean supportsBitmapFonts() {
        return true;
    }

    @Override
    public boolean supportsScalableFonts() {
        return true;
    }

    @Override
    public @Nullable Font openBitmap(@NotNull FontEntry entry, BitmapFormat format, FontID fontID) {
        // internalOpenBitmap returns a JNIFontResult on every path. Its code is 88 when the font
        // bytes could not be read; otherwise it is the code of the last native step attempted.
        final JNIFontResult result = internalOpenBitmap(entry, format, fontID);
        Font font = null;
        // The Font is kept only for code 85, which x11ResultToString reports as Success; any other
        // code yields null.
        if (result.getNativeReturnCode() == 85) {
            font = result.getFont();
        }
        // Releases the native FontRec held by a successful result; failed results carry a null
        // record, so delete does nothing for them. The returned Font keeps only the Java-side
        // copies.
        result.delete();
        return font;
    }

    @Override
    public @Nullable Font openScalable(@NotNull FontEntry entry, @NotNull FontScalable vals, BitmapFormat format, BitmapSources bitmapSources, @Nullable FontPathElement fpe, @NotNull FontID fontID ) {
        FontInfo fontInfo;
        Font font = null;
        // Starts at 80. If the bytes cannot be read or no FreeType instance is obtained, the
        // native open is never attempted and rc stays 80, which x11ResultToString reports as a
        // memory allocation failure.
        int rc = 80;

        // Guarded so the matrix strings are built only when debug output is enabled.
        if(logger.isDebugEnabled()) {
            logger.debug("Opening TrueType font:");
            logger.debug("    " + entry.getFontName().getName() + ", " + entry.getFileName());
            StringBuilder out = new StringBuilder();
            for (double v : vals.getPixelMatrix().getVals()) {
                out.append(v);
                out.append(", ");
            }
            logger.debug("  Pixel: {}", out);
            out.setLength(0);
            for (double v : vals.getPointMatrix().getVals()) {
                out.append(v);
                out.append(", ");
            }
            logger.debug("  Point: {}", out);
            logger.debug("  {}", vals.getXlfdName());
            logger.debug("  Width: {}", vals.getWidth());
            logger.debug("  X: {}", vals.getX());
            logger.debug("  Y: {}", vals.getY());
        }


        // -1 marks that GetFreeTypeInstance was never called; the value is passed unchanged to
        // freeNativeResources at the end.
        int freeTypeInitResult = -1;
        FreeTypeInstance freeTypeInstance = new FreeTypeInstance();
        FontRec nativeFontRec = new FontRec();
        final FontName fontName = entry.getFontName();

        ScalableFontRec nativeScalableVals = new ScalableFontRec();
        final FSRangeList rangeList = vals.getRanges();
        // Sized from the requested ranges, or zero length when none were given.
        // makeNativeScalableVals fills each slot by index, so this length must match the list it
        // reads.
        fsRange[] nativeRanges = new fsRange[rangeList == null ? 0 : rangeList.size()];
        final String fontFileName = fontStream.getFontFileName();
        final ByteBuffer fontBits = getFontBits();

        // With no bytes, no native call is made and the method returns null after releasing the
        // still-empty records.
        if(fontBits != null) {
            makeNativeScalableVals(nativeScalableVals, nativeRanges, vals);

            // OpenScalableFont runs only after a zero result here; otherwise rc keeps its initial
            // 80 and the else branch below logs it.
            freeTypeInitResult = RXFontProxy.GetFreeTypeInstance(freeTypeInstance);
            if( freeTypeInitResult == 0 ) {

                // The byte count comes from limit(), which equals the file size after the flip in
                // getFontBits; the native call fills nativeFontRec.
                rc = RXFontProxy.OpenScalableFont(
                                            freeTypeInstance,
                                            fontName.getName(),
                                            fontName.getNDashes(),
                                            fontFileName,
                                            fontBits.limit(),
                                            fontBits,
                                            format.getBitmapFormat(),
                                            format.getBitmapFormatMask(),
                                            nativeScalableVals,
                                            nativeRanges.length,
                                            nativeRanges,
                                            nativeFontRec);
            }
            if (rc == 85) {
                final FontInfoRec nativeFontInfo = nativeFontRec.getInfo();

                fontInfo = buildFontInfo(nativeFontInfo, entry);
                // Derived from the row and column range in the native header, and used to size the
                // three collections below.
                final int charCount = calcCharacterCount(nativeFontInfo);

                final ArrayList<XCharInfo> metrics = new ArrayList<XCharInfo>(charCount);
                final ArrayList<CharInfo> glyphs = new ArrayList<CharInfo>(charCount);
                final SparseArray encoding = new SparseArray(charCount, 128);
                // Overwrites rc with the character retrieval result, so a font that opened but
                // failed here yields null, and nativeFontRec is released with that code.
                rc = retrieveFontCharacters(entry, nativeFontRec, charCount, format, metrics, glyphs, encoding);

                if(rc == 85) {
                    font = new Font(entry.getFontName().getName(), fontID, fontInfo, format, glyphs, metrics, encoding);
                    // When a font path element is given, the Font is rewrapped with a FontOrigin
                    // carrying the scalable values, so the scaled instance records its collection,
                    // file and original name.
                    if(fpe != null) {
                        FontOrigin scaledOrigin = new FontOrigin(fpe.getFontCollectionId(), font.getFontName(), entry.getFileName(), entry.getFontName().getName(), fontID);
                        scaledOrigin.setScalableVals(vals);

                        font = new Font(font, scaledOrigin);
                    }
                }
            }
            else {
                logFontError("Failed to open scalable font", entry, rc);
            }
        }
        // Both native objects are released on every path that reaches here, each given the result
        // code of the call that filled it.
        nativeFontRec.freeNativeResources(rc );
        freeTypeInstance.freeNativeResources(freeTypeInitResult);
        return font;
    }

    @Override
    @NotNull public ListFontsWithInfoResult getInfoBitmap(BitmapEntry entry) {
        // Stays 80 when the bytes cannot be read, so that case is also logged and reported as
        // BadFontName.
        int rc = 80;
        FontInfoRec nativeFontInfo = new FontInfoRec();
        ListFontsWithInfoResult infoResult = new ListFontsWithInfoResult();
        final FontName fontName = entry.getFontName();
        final String fontFileName = fontStream.getFontFileName();

        // Set before any native call, so the requested name is present even in a failed result.
        infoResult.name = fontName;
        final ByteBuffer fontBits = getFontBits();
        if (fontBits != null ) {
            rc = RXFontProxy.GetInfoBitmapFont(fontName.getName(),
                    fontName.getNDashes(),
                    fontFileName,
                    fontBits.limit(),
                    fontBits,
                nativeFontInfo );
        }
        // Any code other than 85 is reported as BadFontName whatever its cause; the logged message
        // still shows the mapped reason.
        if (rc != 85 ) {
            logFontError("Failed to retrieve info for font", entry, rc );
            infoResult.result = FontResult.BadFontName;
        }
        else {
            infoResult.fontInfo = buildFontInfo(nativeFontInfo, entry);
            infoResult.result = FontResult.Successful;
        }
        // Released only after buildFontInfo has copied the header and properties into Java
        // objects.
        nativeFontInfo.freeNativeResources(rc);
        return infoResult;
    }

    @Override
    public ListFontsWithInfoResult getInfoScalable(
                                FontEntry  entry,
                                FontName fontName,
                                FontScalable vals,
                                BitmapFormat format,
                                BitmapSources bitmapSources,
                                FontPathElement fpe
                                )
    {
        int rc = 80;
        FontInfoRec nativeFontInfo = new FontInfoRec();

        int freeTypeInitResult = -1;
        FreeTypeInstance freeTypeInstance = new FreeTypeInstance();

        ListFontsWithInfoResult infoResult = new ListFontsWithInfoResult();

        ScalableFontRec nativeScalableVals = new ScalableFontRec();
        final FSRangeList rangeList = vals.getRanges();
        fsRange[] nativeRanges = new fsRange[rangeList == null ? 0 : rangeList.size()];
        final String fontFileName = fontStream.getFontFileName();

        final ByteBuffer fontBits = getFontBits();
        // When the bytes cannot be read, this method returns without setting result, name or
        // fontInfo, and nothing is logged.
        if (fontBits != null) {
            makeNativeScalableVals(nativeScalableVals, nativeRanges, vals);

            freeTypeInitResult = RXFontProxy.GetFreeTypeInstance(freeTypeInstance);
            // As in openScalable, a nonzero result skips the native query and leaves rc at 80 for
            // the error branch.
            if (freeTypeInitResult == 0) {
                rc = RXFontProxy.GetInfoScalableFont(
                        freeTypeInstance,
                        fontName.getName(),
                        fontName.getNDashes(),
                        fontFileName,
                        fontBits.limit(),
                        fontBits,
                        nativeScalableVals,
                        nativeRanges.length,
                        nativeRanges,
                        nativeFontInfo);
            }
            if (rc != 85) {
                logFontError("Failed to retrieve info for scalable font", entry, rc);
                infoResult.result = FontResult.BadFontName;
            } else {
                infoResult.fontInfo = buildFontInfo(nativeFontInfo, entry);
                infoResult.result = FontResult.Successful;
                // Unlike getInfoBitmap, the name is set only on success.
                infoResult.name = fontName;
            }
        }
        nativeFontInfo.freeNativeResources(rc);
        freeTypeInstance.freeNativeResources(freeTypeInitResult);
        return infoResult;
    }

    @Override
    public Set<BitmapCapability> getCapabilities() {
        return capabilities;
    }

    /**
     * Pairs a built Font with the native FontRec it came from and the native result code, so the
     * record can be released after the caller has checked the outcome. The no-argument form
     * carries no font, no record and code 88.
     */
    @SuppressWarnings("unused")
    static private class JNIFontResult {
        private final Font font;
        private final FontRec nativeFont;
        private final int nativeReturnCode;
        private boolean deleted;

        @SuppressWarnings("MagicConstant")
        JNIFontResult() {
            font = null;
            nativeFont = null;
            nativeReturnCode = 88;
            deleted = false;
        }
        JNIFontResult(Font font, FontRec nativeFont, int nativeReturnCode) {
            this.font = font;
            this.nativeFont = nativeFont;
            this.nativeReturnCode = nativeReturnCode;
            deleted = false;
        }

        /**
         * Frees the record at most once. Synchronized so two concurrent deletes cannot both pass
         * the deleted check. Results without a record do nothing.
         */
        synchronized public void delete() {
            if (nativeFont != null && !deleted) {
                nativeFont.freeNativeResources(nativeReturnCode);
                deleted = true;
            }
        }

        public Font getFont() {
            return font;
        }

        public FontRec getNativeFont() {
            return nativeFont;
        }

        public int getNativeReturnCode() { return nativeReturnCode; }
    }
    @SuppressWarnings("unused")
    @Nullable
    protected JNIFontResult internalOpenBitmap(FontEntry entry, BitmapFormat format, @NotNull FontID fontID) {
        // This default, with code 88, is returned unchanged when the stream cannot be read.
        JNIFontResult result = new JNIFontResult();
        FontRec nativeFontResult = new FontRec();
        final FontName fontName = entry.getFontName();
        final String fontFileName = fontStream.getFontFileName();

        final ByteBuffer fontBits = getFontBits();
        if (fontBits != null) {
            int rc = RXFontProxy.OpenBitmapFont(fontName.getName(),
                    fontName.getNDashes(),
                    fontFileName,
                    fontBits.limit(),
                    fontBits,
                    format.getBitmapFormat(),
                    format.getBitmapFormatMask(),
                    nativeFontResult);
            // Replaced after each native step so the result carries the code of the most recent
            // step; the FontRec is attached only once a Font exists.
            result = new JNIFontResult(null, null, rc);

            if (rc == 85) {
                final FontInfoRec nativeFontInfo = nativeFontResult.getInfo();
                final FontInfo      fontInfo = buildFontInfo(nativeFontInfo, entry);
                final int charCount = calcCharacterCount(nativeFontInfo);

                final ArrayList<XCharInfo> metrics = new ArrayList<XCharInfo>(charCount);
                final ArrayList<CharInfo> glyphs = new ArrayList<CharInfo>(charCount);
                final SparseArray encoding = new SparseArray(charCount, 128);
                rc = retrieveFontCharacters(entry, nativeFontResult, charCount, format, metrics, glyphs, encoding);
                result = new JNIFontResult(null, null, rc);

                if(rc == 85) {
                    final Font font = new Font(entry.getFontName().getName(), fontID, fontInfo, format, glyphs, metrics, encoding);
                    // This is the only point where the result owns nativeFontResult; openBitmap
                    // later frees it through delete.
                    result = new JNIFontResult(font, nativeFontResult, rc);
                }
            }
            else {
                logFontError("Failed to open bitmap font", entry, rc);
            }
        }
        return result;
    }

    /**
     * Fetches metrics and glyph bits for aCharCount native positions in one call. It then appends
     * only characters with non-empty ink metrics to the two lists and records in encoding where
     * each one landed. For example, if positions 0 and 1 have empty ink and position 2 does not,
     * position 2 maps to offset 0. The two lists grow in step, so one offset indexes both. Returns
     * the native code; on failure nothing is appended.
     */
    protected int retrieveFontCharacters(FontEntry aFontEntry,
            FontRec aNativeFontResult,
            int aCharCount,
            BitmapFormat aBitmapFormat,
            ArrayList<XCharInfo> aInkMetricsList,
            ArrayList<CharInfo> aGlyphsList,
            SparseArray encoding)
    {
        final long startTime = Time.milliTime();

        // The glyph byte arrays are left null here; the native call supplies each one.
        final xCharInfo[] nativeInkMetrics = new xCharInfo[aCharCount];
        final xCharInfo[] nativeFontMetrics = new xCharInfo[aCharCount];
        final byte[][] nativeGlyphBits = new byte[aCharCount][];


        // Allocate the instances before the native call fills them.
        for (int i = 0; i < aCharCount; i++) {
            nativeInkMetrics[i] = new xCharInfo();
            nativeFontMetrics[i] = new xCharInfo();
        }
        // The requested format's scanline pad, in bytes, is the only format detail passed to the
        // native call.
        final int padBytes = aBitmapFormat.getScanlinePad().getPadBytes();
        final int rc = RXFontProxy.GetFontCharacters(aNativeFontResult, padBytes, aCharCount, nativeInkMetrics, nativeFontMetrics, nativeGlyphBits);
        if(rc != 85) {
            logFontError("Failed to retrieve font characters for font", aFontEntry, rc);
        }
        else {
            // Keep only characters with non-empty ink metrics
            for (int i = 0; i < aCharCount; i++) {
                XCharInfo inkMetric = XCharInfo.factory(
                        nativeInkMetrics[i].getLeftSideBearing(),
                        nativeInkMetrics[i].getRightSideBearing(),
                        nativeInkMetrics[i].getCharacterWidth(),
                        nativeInkMetrics[i].getAscent(),
                        nativeInkMetrics[i].getDescent(),
                        nativeInkMetrics[i].getAttributes());
                if (!inkMetric.isEmpty()) {
                    XCharInfo metrics = XCharInfo.factory(
                            nativeFontMetrics[i].getLeftSideBearing(),
                            nativeFontMetrics[i].getRightSideBearing(),
                            nativeFontMetrics[i].getCharacterWidth(),
                            nativeFontMetrics[i].getAscent(),
                            nativeFontMetrics[i].getDescent(),
                            nativeFontMetrics[i].getAttributes());

                    // Share the ink metric instance when the values are equal.
                    if (metrics.equals(inkMetric)) {
                        metrics = inkMetric;
                    }
                    CharInfo glyph = CharInfo.factory(metrics);
                    glyph.setBits(nativeGlyphBits[i]);
                    // Map the X11 encoding to its position in the list of character info's.
                    final Integer offset = aGlyphsList.size();
                    aGlyphsList.add(glyph);
                    aInkMetricsList.add(inkMetric);
                    // The key is the native position i; positions with empty ink get no entry at
                    // all.
                    encoding.set( i, offset);
                }
                // The native wrappers for every position are deleted, whether kept or not, once
                // their values have been copied.
                nativeInkMetrics[i].delete();
                nativeFontMetrics[i].delete();

                // Help the gc
                nativeGlyphBits[i] = null;
            }
        }

        // Trimming drops the spare capacity left by sizing for charCount when empty characters
        // were skipped; it also runs after a failure.
        aInkMetricsList.trimToSize();
        aGlyphsList.trimToSize();

        if(logger.isDebugEnabled()) {
            final long totalTime = Time.milliTime() - startTime;
            logger.debug(totalTime + " milliseconds to retrieve " + aCharCount + " font characters from " + aFontEntry.getFileName());
        }
        return rc;
    }

    /**
     * Copies the native header field by field into a FontInfoBuilder. Flags count as true only
     * when they are exactly 1. Draw direction codes 1, 2 and 3 map to right-to-left, bottom-to-top
     * and top-to-bottom; any other value, including 0, maps to left-to-right. Row and column
     * bounds are narrowed to short.
     */
    @Nullable
    protected FontInfo buildFontInfo(FontInfoRec aNativeFontInfo, FontEntry aFontEntry) {
        final FontInfoBuilder fontInfoBuilder = new FontInfoBuilder();

        fontInfoBuilder.setAllExist( aNativeFontInfo.getAllExist() == 1L );
        fontInfoBuilder.setCachable( aNativeFontInfo.getCachable() == 1L );
        fontInfoBuilder.setDefaultChar( new XChar ( aNativeFontInfo.getDefaultCh() ));
        final long drawDirection = aNativeFontInfo.getDrawDirection();
        fontInfoBuilder.setDrawDirection(drawDirection == 1L ? DrawDirection.RightToLeft :
                                         drawDirection == 2L ? DrawDirection.BottomToTop :
                                         drawDirection == 3L ? DrawDirection.TopToBottom : DrawDirection.LeftToRight);
        fontInfoBuilder.setFirstCol( (short) aNativeFontInfo.getFirstCol());
        fontInfoBuilder.setFirstRow( (short) aNativeFontInfo.getFirstRow());
        fontInfoBuilder.setFontAscent( aNativeFontInfo.getFontAscent() );
        fontInfoBuilder.setFontDescent( aNativeFontInfo.getFontDescent() );
        fontInfoBuilder.setInkMaxBounds( makeXCharInfo( aNativeFontInfo.getInk_maxbounds()));
        fontInfoBuilder.setInkMinBounds( makeXCharInfo( aNativeFontInfo.getInk_minbounds()));
        fontInfoBuilder.setLastCol( (short) aNativeFontInfo.getLastCol() );
        fontInfoBuilder.setLastRow( (short) aNativeFontInfo.getLastRow() );
        fontInfoBuilder.setMaxBounds( makeXCharInfo( aNativeFontInfo.getMaxbounds()));
        fontInfoBuilder.setMinBounds( makeXCharInfo( aNativeFontInfo.getMinbounds()));
        fontInfoBuilder.setNprops( aNativeFontInfo.getNprops() );

        // Properties need a separate native call; if it fails, the array still has nprops slots,
        // all null.
        fontInfoBuilder.setProps(retrieveProperties(aNativeFontInfo, aFontEntry));
        return fontInfoBuilder.build();
    }

    /**
     * Allocates one FontPropResult per property before GetFontProperties fills them. Each result
     * then becomes a FontProp holding a string or an integer, chosen by the string flag; only an
     * exact 1 selects the string form. A zero property count yields an empty array.
     */
    private IFontProperty[] retrieveProperties(FontInfoRec aNativeFontInfo, FontEntry aFontEntry) {
        final IFontProperty[] fontProperties = new IFontProperty[aNativeFontInfo.getNprops()];
        final FontPropResult[] propResults = new FontPropResult[aNativeFontInfo.getNprops()];
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < fontProperties.length; i++) {
            // See note in retrieveFontCharacters about allocating first.
            propResults[i] = new FontPropResult();
        }
        final int rc = RXFontProxy.GetFontProperties(aNativeFontInfo, propResults);
        if(rc != 85) {
            logFontError("Failed to retrieve font properties for font", aFontEntry, rc);
        }
        else {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < fontProperties.length; i++) {
                final FontPropResult_value propValue = propResults[i].getValue();
                if (propResults[i].getIsStringProp() == 1) {
                    fontProperties[i] = new FontProp(propResults[i].getName(), propValue.getStrValue());
                }
                else {
                    fontProperties[i] = new FontProp(propResults[i].getName(), propValue.getIntValue());
                }
                propResults[i].delete();
            }
        }
        return fontProperties;
    }

    /**
     * Copies the pixel and point matrices, pixel and point values, X, Y, width and XLFD name into
     * the native record. The range loop relies on aNativeRanges being sized from the same range
     * list, so a nonzero length implies getRanges is non-null and long enough. Range bytes are
     * narrowed to short.
     */
    protected void makeNativeScalableVals(ScalableFontRec aNativeScalableVals, fsRange[] aNativeRanges, FontScalable aScalableVals) {
        aNativeScalableVals.setPixel_matrix(aScalableVals.getPixelMatrix().getVals());
        aNativeScalableVals.setPoint_matrix( aScalableVals.getPointMatrix().getVals());
        aNativeScalableVals.setPixel( aScalableVals.getPixel() );
        aNativeScalableVals.setPoint( aScalableVals.getPoint());
        aNativeScalableVals.setX( aScalableVals.getX());
        aNativeScalableVals.setY( aScalableVals.getY());
        aNativeScalableVals.setWidth( aScalableVals.getWidth());
        aNativeScalableVals.setXlfdName( aScalableVals.getXlfdName());
        if(aNativeRanges.length > 0) {
            final List<FSRange> fsRanges = aScalableVals.getRanges().getList();
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < aNativeRanges.length; i++) {
                aNativeRanges[i] = new fsRange();
                aNativeRanges[i].setMax_char_high((short) fsRanges.get(i).maxCharHigh);
                aNativeRanges[i].setMax_char_low((short) fsRanges.get(i).maxCharLow);
                aNativeRanges[i].setMin_char_high((short) fsRanges.get(i).minCharHigh);
                aNativeRanges[i].setMin_char_low((short) fsRanges.get(i).minCharLow);
            }
        }
        // The supplied-values mask is set last, computed from the same FontScalable.
        aNativeScalableVals.setValues_supplied(makeNativeValuesSupplied( aScalableVals ));
    }

    /**
     * Builds the bitmask that tells the native side which scalable values were given. For example,
     * a scalar pixel size with a wildcard point size and a character subset gives 0x01 | 0x20 |
     * 0x40 = 0x61. A pixel-size attribute not named in the switch adds no bit, and only ARRAY and
     * SCALAR add a point-size bit.
     */
    private int makeNativeValuesSupplied(FontScalable aScalableVals) {
        int suppliedVals = 0;
        if(aScalableVals.getValuesSupplied().charSubsetSpecified) {
            suppliedVals |= X11_CHARSUBSET_SPECIFIED;
        }
        switch(aScalableVals.getPixelMatrix().getPixelSizeAttribute()) {
            case ARRAY:
                suppliedVals |= X11_PIXELSIZE_ARRAY;
                break;
            case SCALAR:
                suppliedVals |= X11_PIXELSIZE_SCALAR;
                break;
            case SCALAR_NORMALIZED:
                suppliedVals |= X11_PIXELSIZE_SCALAR_NORMALIZED;
                break;
        }
        if(aScalableVals.getPixelMatrix().getWildcard()) {
            suppliedVals |= X11_PIXELSIZE_WILDCARD;
        }
        switch(aScalableVals.getPointMatrix().getPointSizeAttribute()) {
            case ARRAY: suppliedVals |= X11_POINTSIZE_ARRAY;
                        break;
            case SCALAR: suppliedVals |= X11_POINTSIZE_SCALAR;
                        break;
        }
        if(aScalableVals.getPointMatrix().getWildcard()) {
            suppliedVals |= X11_POINTSIZE_WILDCARD;
        }

        return suppliedVals;
    }

    /**
     * Converts one native metric record into an XCharInfo, reading the fields in the same order as
     * the inline conversions in retrieveFontCharacters.
     */
    private XCharInfo makeXCharInfo(xCharInfo aNativexCharInfo) {
        return XCharInfo.factory(
                aNativexCharInfo.getLeftSideBearing(),
                aNativexCharInfo.getRightSideBearing(),
                aNativexCharInfo.getCharacterWidth(),
                aNativexCharInfo.getAscent(),
                aNativexCharInfo.getDescent(),
                aNativexCharInfo.getAttributes());
    }

    /**
     * Counts the cells of the row-by-column grid the header describes. A font with rows 0 to 1 and
     * columns 0 to 255 gives 2 * 256 = 512. A font with lastRow 0 and columns 32 to 126 gives 95.
     * When lastRow is 0 the grid is treated as one row and firstRow is not used.
     */
    protected int calcCharacterCount(FontInfoRec aNativeFontInfo) {
        final int firstCol = aNativeFontInfo.getFirstCol();
        final int firstRow = aNativeFontInfo.getFirstRow();
        final int lastCol = aNativeFontInfo.getLastCol();
        final int lastRow = aNativeFontInfo.getLastRow();
        final int charCount;

        if (lastRow != 0) {
            charCount = (lastRow - firstRow + 1) * (lastCol - firstCol + 1);
        } else {    // single row, lastCol describes the last col
            charCount = lastCol - firstCol + 1;
        }
        return charCount;
    }

    /**
     * Reads the whole stream into a direct ByteBuffer, the form passed to the native calls. It
     * then flips the buffer so position is 0 and limit equals the byte count. Returns null only
     * when reading throws an IOException, and closes the stream either way. Each call asks
     * fontStream for a new input stream and rereads it.
     */
    @Nullable
    protected ByteBuffer getFontBits() {
        ByteBuffer fontBits = null;
        final byte[] buf = new byte[FONT_BUFSIZE];
        InputStream is = null;

        try {
            is = fontStream.getInputStream();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(FONT_BUFSIZE);
            int numRead = is.read(buf);

            while (numRead != -1) {
                baos.write(buf, 0, numRead);
                numRead = is.read(buf);
            }

            // Sized exactly to the bytes read, so capacity and limit match after the flip.
            fontBits = ByteBuffer.allocateDirect(baos.size());

            fontBits.put(baos.toByteArray());
            fontBits.flip();
        } catch (IOException e) {
            logger.error("Failed to obtain font bits from " + fontStream, e);
        }
        finally {
            Closer.close(is);
        }

        return fontBits;
    }

    /**
     * Logs at error level as: message "font name" (file name) - error: reason, with the reason
     * taken from x11ResultToString.
     */
    protected void logFontError(String aErrorMessage, FontEntry aFontEntry, int aX11ResultCode) {
        @SuppressWarnings("StringBufferReplaceableByString") StringBuilder msg = new StringBuilder(aErrorMessage);
        msg.append(" \"");
        msg.append(aFontEntry.getFontName().getName());
        msg.append("\" (");
        msg.append(aFontEntry.getFileName());
        msg.append(") - error: ");
        msg.append( x11ResultToString( aX11ResultCode ));
        logger.error(msg.toString());
    }
    /**
     * Maps seven codes to fixed text; any other value yields Unknown error. 85 is the success code
     * that every caller in this class tests for.
     */
    protected String x11ResultToString(int aX11ResultCode) {
        if(aX11ResultCode == 80) {
            return "Could not allocate memory for font";
        }
        else if(aX11ResultCode == 87) {
            return "Bad character range";
        }
        else if(aX11ResultCode == 7) {
            return "Not a valid font";
        }
        else if(aX11ResultCode == 88) {
            return "Invalid font format";
        }
        else if(aX11ResultCode == 83) {
            return "Invalid font name";
        }
        else if(aX11ResultCode == 86) {
            return "Invalid font path";
        }
        else if(aX11ResultCode == 85) {
            return "Success";
        }
        else {
            return "Unknown error";
        }
    }
}
