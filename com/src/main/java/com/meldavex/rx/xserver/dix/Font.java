package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.CharInfoListAsXCharInfoList;
import com.meldavex.rx.xserver.dix.font.ExtentInfo;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.FontInfoBuilder;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.font.XChar;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.XString;
import com.meldavex.rx.xserver.dix.font.XString16;
import com.meldavex.rx.xserver.dix.font.chariterators.CharIterator;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.reader.SparseArray;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Represents a single font. A font is a set of bitmaps mapping to a set of characters.</p>
 * <p>The representation of a font in this server is different from the X11 reference server. In
 * the X11 reference server, the bitmap data is stored separately from the character data and the
 * references between them are resolved at query time. This is not how this representation works -
 * instead the bitmap data has been repacked such that there is a one-to-one mapping between a character
 * and its bitmap.</p>
 *
 * <p>What all this means is that if you query a font, the data received back has this mapping to it.
 * If the font needs to be handed to programs which expect the X11 display font format, then the font
 * needs to be converted back again.</p>
 *
 * <p>This is further confused by the fact that we need to be able to tell the font's origin, but this 
 * must not affect the equals method, so the end result is that equals and hashCode cannot be used
 * reliably on the font.</p>
 */
public class Font implements IHasXID, IResourceObject, Serializable {
    /**
     * The zero length byte array - recycled as an optimization.
     */
    @NotNull
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * A unique identifier for this font.
     */
    @NotNull
    private final FontID fontID;

    /**
     * The name of this font.
     */
    @NotNull
    private final String fontName;

    /**
     * The font information for this font.
     */
    @NotNull
    private final FontInfo fontInfo;

    /**
     * Describes how the bitmap data is formatted.
     */
    @NotNull
    private final BitmapFormat bitmapFormat;

    /**
     * The character data for the font. Each entry in the glyphs array represents a single character.
     */
    @NotNull
    private final List<CharInfo> glyphs;

    /**
     * The ink metrics for this font.
     */
    @Nullable
    public final List<XCharInfo> inkMetrics;

    /**
     * Optional mapping from a character index to an index in the glyphs list.
     */
    @Nullable
    public final SparseArray encoding;

    /**
     * The default glyph.
     */
    @Nullable
    public final CharInfo defaultGlyph;

    /**
     * The name of the font provider for this font.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private final String fpeName;

    /**
     * The font's origin.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private FontOrigin fontOrigin;


    /**
     * Constructor which allows all the fields to be set.
     * @param fontName a String object for the font name.
     * @param fontID The font's ID.
     * @param fontInfo The font's properties.
     * @param bitmapFormat The bitmap format used by the font's glyphs.
     * @param glyphs The glyphs for the font.
     * @param inkMetrics The optional ink metrics.
     * @param encoding The optional encoding.
     */
    public Font(@NotNull String fontName, @NotNull FontID fontID, @NotNull FontInfo fontInfo,
                @NotNull BitmapFormat bitmapFormat, @Nullable List<CharInfo> glyphs,
                @Nullable List<XCharInfo> inkMetrics, @Nullable SparseArray encoding) {
        // Without an encoding the glyphs must cover the whole row by column range densely; e.g.
        // row 0 only and columns 32 to 126 require 95 glyphs.
        if (glyphs == null)
            throw new IllegalArgumentException("The glyphs list cannot be null");
        if (inkMetrics != null && glyphs.size() != inkMetrics.size())
            throw new IllegalArgumentException("The inkMetrics list doesn't match the size of the glyphs array");
        if (encoding == null) {
            int nRows = fontInfo.getLastRow() - fontInfo.getFirstRow() + 1;
            int nCols = fontInfo.getLastCol() - fontInfo.getFirstCol() + 1;
            int nChars = nRows * nCols;
            if (glyphs.size() != nChars) {
                throw new IllegalArgumentException("Number of glyphs doesn't match the number of characters in the font");
            }
        }

        this.fontName = fontName;
        // packGlyphs runs before the fields are set and rewrites entries of the passed glyph list;
        // the stored properties are the packed ones when ink metrics are given.
        this.fontInfo = packGlyphs(bitmapFormat, glyphs, inkMetrics, fontInfo);
        this.bitmapFormat = bitmapFormat;
        this.fontID = fontID;
        this.glyphs = glyphs;
        this.inkMetrics = inkMetrics;
        this.encoding = encoding;
        // Must follow the assignments above because it reads fontInfo, glyphs and encoding.
        this.defaultGlyph = calcDefaultGlyph();

        this.fpeName = null;
        this.fontOrigin = null;
    }

    @Nullable
    private CharInfo calcDefaultGlyph() {
        final XChar defaultChar = this.fontInfo.getDefaultCh();
        // Integer.MAX_VALUE is handled as "no default character", both when none is set and when
        // the index comes back as that value.
        final int defaultCharIndex = defaultChar == null ? Integer.MAX_VALUE : defaultChar.getCharIndex(this.fontInfo);
        CharInfo result;

        if (defaultCharIndex == Integer.MAX_VALUE) {
            result = null;
        } else if (this.encoding == null) {
            // Direct indexing relies on the dense glyph layout checked in the constructor.
            result = this.glyphs.get(defaultCharIndex);
        } else {
            final Integer glyphIndex = this.encoding.get(defaultCharIndex);
            // A default character absent from the encoding leaves the font with no default glyph.
            result = glyphIndex == null ? null : this.glyphs.get(glyphIndex);
        }
        return result;
    }

    /**
     * <p>Copy constructor for the {@link Font} class. When copying, the
     * font may have a new {@link FontID}. The copy will have a new {@link FontID}
     * but its {@link BitmapFormat} will not be changed.</p>
     * <p>
     * The fpeName field is copied from *copyFont*.</p>
     *
     * @param newFontID The ID for the new Font object.
     * @param copyFont  The {@link com.meldavex.rx.xserver.dix.Font} object that will be copied.
     */
    public Font(FontID newFontID, @NotNull final Font copyFont) {
        this(newFontID, copyFont.fpeName, copyFont);
    }

    /**
     * <p>Copy constructor for the {@link Font} class. When copying, the
     * font may have a new {@link FontID}.</p>
     * <p>
     * The copy then will have a new {@link FontID}; all other
     * objects in the font are shared with *copyFont*.</p>
     * <p>The fpeName field will not be copied and it will be initialized based on *newFpeName*.</p>
     *
     * @param newFontID           The ID for the new Font object.
     * @param newFpeName          The name of the {@link com.meldavex.rx.xserver.dix.font.fpe.AbstractFontProvider}.
     * @param copyFont            The {@link com.meldavex.rx.xserver.dix.Font} object that will be copied.
     */
    public Font(@NotNull final FontID newFontID, @Nullable final String newFpeName,
                @NotNull final Font copyFont) {
        super();
        this.fontID = newFontID;
        this.fontName = copyFont.fontName;
        this.fontInfo = copyFont.fontInfo;
        this.bitmapFormat = copyFont.bitmapFormat;
        // Glyphs, metrics and encoding are shared by reference, so later changes to them affect
        // both fonts.
        this.glyphs = copyFont.glyphs;
        this.inkMetrics = copyFont.inkMetrics;
        this.encoding = copyFont.encoding;
        this.defaultGlyph = copyFont.defaultGlyph;
        this.fontOrigin = copyFont.fontOrigin;
        this.fpeName = newFpeName;
    }

    public Font(@NotNull FontID newFontID, IAtomFactory atomFactory, @NotNull Font copyFont) {
        this.fontID = newFontID;
        this.fontName = copyFont.fontName;
        // Only the properties are rebuilt through the atom factory; all other data is shared with
        // the source font.
        this.fontInfo = new FontInfo(atomFactory, copyFont.fontInfo);
        this.bitmapFormat = copyFont.bitmapFormat;
        this.glyphs = copyFont.glyphs;
        this.inkMetrics = copyFont.inkMetrics;
        this.encoding = copyFont.encoding;
        this.defaultGlyph = copyFont.defaultGlyph;
        this.fpeName = copyFont.fpeName;
        this.fontOrigin = copyFont.fontOrigin;
    }

    public Font(@NotNull final Font aFontToCopy, @Nullable final FontOrigin aOrigin) {
        // Keeps the source ID and fpe name and replaces only the origin; since the origin is left
        // out of equals and hashCode, the copy still equals the source.
        this(aFontToCopy.getFontID(), aFontToCopy);
        this.fontOrigin = aOrigin;
    }

    @NotNull
    public BitmapFormat getBitmapFormat() {
        return this.bitmapFormat;
    }

    @Nullable
    public SparseArray getEncoding() {
        return this.encoding;
    }

    /**
     * Returns the font's ID.
     * @return the font's ID.
     */
    @NotNull
    public FontID getFontID() {
        return this.fontID;
    }

    /**
     * Returns the font's properties.
     * @return the font's properties.
     */
    @NotNull
    public FontInfo getFontInfo() {
        return this.fontInfo;
    }

    /**
     * Returns the font's name as a String.
     * @return the font's name as a String.
     */
    @NotNull
    public String getFontName() {
        return this.fontName;
    }

    /**
     * Returns the list of glyphs.
     * @return the list of glyphs.
     */
    @NotNull
    public List<CharInfo> getGlyphs() {
        return this.glyphs;
    }

    /**
     * Returns the FPE family name as a String.
     * @return the FPE family name as a String.
     */
     @Nullable
    public String getFpeName() {
        return this.fpeName;
    }

    /**
     * Returns the font's origin.
     * @return the font's origin.
     */
    @Nullable
    public FontOrigin getOrigin() {
        return this.fontOrigin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Font font = (Font) obj;
        // fpeName and fontOrigin are left out, matching the annotated fields; hashCode must use
        // the same fields.
        return bitmapFormat.equals(font.bitmapFormat) &&
                (defaultGlyph != null ?
                        defaultGlyph.equals(font.defaultGlyph) : font.defaultGlyph == null) &&
                (encoding != null ? encoding.equals(font.encoding) : font.encoding == null) &&
                fontID.equals(font.fontID) &&
                fontInfo.equals(font.fontInfo) &&
                fontName.equals(font.fontName) &&
                glyphs.equals(font.glyphs) &&
                (inkMetrics != null ? inkMetrics.equals(font.inkMetrics) : font.inkMetrics == null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result;
        result = fontID.hashCode();
        result = 31 * result + fontName.hashCode();
        result = 31 * result + fontInfo.hashCode();
        result = 31 * result + bitmapFormat.hashCode();
        result = 31 * result + glyphs.hashCode();
        result = 31 * result + (inkMetrics != null ? inkMetrics.hashCode() : 0);
        result = 31 * result + (encoding != null ? encoding.hashCode() : 0);
        result = 31 * result + (defaultGlyph != null ? defaultGlyph.hashCode() : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return getFontName() + " [fpe=" + getFpeName() + "]";
    }

    @Override
    public XID getXID() {
        return this.fontID;
    }

    public short getAscent() {
        return this.fontInfo.getFontAscent();
    }

    public short getDescent() {
        return this.fontInfo.getFontDescent();
    }

    public short getFirstCol() {
        return this.fontInfo.getFirstCol();
    }

    public short getFirstRow() {
        return this.fontInfo.getFirstRow();
    }

    @NotNull
    public List<CharInfo> getGlyphList(@NotNull XString chars) {
        List<CharInfo> results = new ArrayList<CharInfo>(chars.getLength());
        final CharIterator iterator = chars.getCharIterator(fontInfo);
        while (iterator.hasNext()) {
            final int charIndex = iterator.next();
            final CharInfo charInfo = getGlyphForCharIndex(charIndex);
            // Characters with neither a glyph nor a default glyph are dropped, so the result can
            // be shorter than the input.
            if (charInfo != null) {
              results.add(charInfo);
            }
        }
        return results;
    }

    @Nullable
    private CharInfo getGlyphForCharIndex(int charIndex) {
        CharInfo charInfo;

        if (charIndex == Integer.MAX_VALUE) {
            charInfo = this.defaultGlyph;
        } else if (this.encoding == null) {
            final CharInfo glyphInfo = this.glyphs.get(charIndex);
            // Without an encoding, a glyph with empty bitmap metrics counts as absent and the
            // default glyph stands in.
            charInfo = glyphInfo.getBitmapMetrics().isEmpty() ? this.defaultGlyph : glyphInfo;
        } else {
            final Integer glyphIndex = this.encoding.get(charIndex);
            // With an encoding, unmapped indices fall back to the default glyph, which may itself
            // be null.
            charInfo = glyphIndex == null ? this.defaultGlyph : this.glyphs.get(glyphIndex);
        }
        return charInfo;
    }

    public short getLastCol() {
        return this.fontInfo.getLastCol();
    }

    public short getLastRow() {
        return this.fontInfo.getLastRow();
    }

    /**
     * Returns the ExtentInfo object for a list of glyphs.
     *
     * @param charInfo a List object containing several CharInfo objects.
     * @return the ExtentInfo object for *charInfo*.
     */
    @NotNull
    public ExtentInfo queryGlyphExtents (List<CharInfo> charInfo) {
        return queryGlyphExtents(new CharInfoListAsXCharInfoList(charInfo), false);
    }

    @NotNull
    public ExtentInfo queryTextExtents(@NotNull XString chars) {
        // Missing characters take the default character's ink metrics; a null here becomes
        // EMPTY_CHARACTER, which the extent scan skips.
        XCharInfo defaultCharMetrics = getDefaultCharInkMetrics();
        List<XCharInfo> metrics = getInkMetricList(chars, defaultCharMetrics);
        return queryGlyphExtents(metrics, false);
    }

    @Nullable
    private XCharInfo getDefaultCharInkMetrics() {
        XString xString = new XString16(this.fontInfo.getDefaultCh());
        final List<XCharInfo> defaultMetrics = getInkMetricList(xString, null);
        // Anything other than one non-empty metric means there is no usable default.
        return defaultMetrics.size() == 1 && !defaultMetrics.get(0).isEmpty() ? defaultMetrics.get(0) : null;
    }

    @NotNull
    public List<XCharInfo> getInkMetricList() {
        byte[] chars = getAllChars(this.fontInfo.getFirstRow(), this.fontInfo.getLastRow(),
                this.fontInfo.getFirstCol(), this.fontInfo.getLastCol());
        final List<XCharInfo> inkMetricList = getInkMetricList(new XString16(chars), null);

        return inkMetricList;
    }

    @NotNull
    static byte[] getAllChars(short firstRow, short lastRow, short firstColumn, short lastColumn) {
        final int nRows = lastRow - firstRow + 1;
        final int nColumns = lastColumn - firstColumn + 1;
        final int nChars = nRows * nColumns;

        int offset = 0;
        final byte[] chars = new byte[nChars << 1];

        // A single row of 0 is treated as one linear 16-bit range, each code written high byte
        // first; e.g. columns 0x20 to 0x22 give 00 20 00 21 00 22.
        if (firstRow == 0 && lastRow == 0) {
            for (int charIndex = 0; charIndex < nChars; charIndex++)  {
                final int value = firstColumn + charIndex;
                chars[offset++] = (byte) (value >> 8);   // Most significant byte
                chars[offset++] = (byte) (value & Mask.BYTE_MASK); // Least significant byte
            }
        } else {
            // Multi-row fonts emit a row byte then a column byte, row by row, two bytes per
            // character.
            for (int row = firstRow; row <= lastRow; row++) {
                for (int column = firstColumn; column <= lastColumn; column++) {
                    chars[offset++] = (byte) row;
                    chars[offset++] = (byte) column;
                }
            }
        }
        return chars;
    }

    /**
     * @param chars the characters to query for. 
     * @param nonExistentMetric the XCharInfo to use for non-existent characters. 
     * @return a non-null list of XCharInfo objects for each character in the list.
     */
    @NotNull
    public List<XCharInfo> getInkMetricList(@NotNull XString chars, @Nullable XCharInfo nonExistentMetric) {
        // Unlike getGlyphList, this yields one entry for every character iterated, substituting
        // the fallback.
        final XCharInfo defaultMetric = nonExistentMetric == null ? XCharInfo.EMPTY_CHARACTER : nonExistentMetric;
        List<XCharInfo> results = new ArrayList<XCharInfo>(chars.getLength());
        final CharIterator iterator = chars.getCharIterator(fontInfo);
        while (iterator.hasNext()) {
            final int charIndex = iterator.next();
            results.add(getInkMetricForCharIndex(charIndex, defaultMetric));
        }
        return results;
    }

    private XCharInfo getInkMetricForCharIndex(int charIndex, XCharInfo defaultMetric) {
        XCharInfo result;

        if (charIndex == Integer.MAX_VALUE) {
            result = defaultMetric;
        } else {
            if (this.encoding == null) {
              final XCharInfo metricsForIndex = getInkMetrics(charIndex);
              assert metricsForIndex != null;
              result = metricsForIndex.isEmpty() ? defaultMetric : metricsForIndex;
            } else {
              final Integer glyphIndex = this.encoding.get(charIndex);
              result = glyphIndex == null ? defaultMetric : getInkMetrics(glyphIndex);
            }
        }
        // A null lookup, such as a missing glyph, also falls back.
        return result == null ? defaultMetric : result;
    }

    @Nullable
    private XCharInfo getInkMetrics(int glyphIndex) {
        // Ink metrics win over bitmap metrics when present; both are indexed by glyph index and
        // the constructor ensures equal sizes.
        if (this.inkMetrics != null) {
            return this.inkMetrics.get(glyphIndex);
        }

        CharInfo glyph = this.glyphs.get(glyphIndex);
        return glyph == null ? null : glyph.getBitmapMetrics();
    }

    /**
     * Returns the X server internal ExtentInfo structure for the non-empty characters in *metrics*.
     *
     * @param metrics a List object containing metrics for each character.
     * @param constantMetrics unused.
     * @return a ExtentInfo corresponding to the metrics to be returned in the
     *         QueryGlyphExtents or QueryTextExtents request reply.
     */
    @NotNull
    private ExtentInfo queryGlyphExtents(@NotNull List<XCharInfo> metrics, boolean constantMetrics) {
        int overallAscent = 0;
        int overallDescent = 0;
        int overallLeft = 0;
        int overallRight = 0;
        int overallWidth = 0;

        int index;

        // Locates the first non-empty character.
        for (index = 0; index < metrics.size(); index++) {
            final XCharInfo metric = metrics.get(index);

            if (metric.isEmpty()) {
                continue;
            }

            overallAscent = metric.getAscent();
            overallDescent = metric.getDescent();
            overallLeft = metric.getLeftSideBearing();
            overallRight = metric.getRightSideBearing();
            overallWidth = metric.getCharacterWidth();

            // Advances past the seed entry because break skips the loop increment, so the seed is
            // not counted twice.
            index++;
            break;
        }

        // Scans the rest of the non-empty characters.
        for (; index < metrics.size(); index++) {
            final XCharInfo metric = metrics.get(index);

            if (metric.isEmpty()) {
                continue;
            }

            overallAscent = Math.max(overallAscent, metric.getAscent());
            overallDescent = Math.max(overallDescent, metric.getDescent());

            // Bearings are measured from the running pen position; e.g. two glyphs of width 5 with
            // bearings 0 and 5 give width 10, left 0 and right 10.
            overallLeft = Math.min(overallLeft, overallWidth + metric.getLeftSideBearing());
            overallRight = Math.max(overallRight, overallWidth + metric.getRightSideBearing());

            overallWidth += metric.getCharacterWidth();
        }

        ExtentInfo result  = new ExtentInfo(this, fontInfo.getDrawDirection(), fontInfo.getFontAscent(),
                fontInfo.getFontDescent(), overallAscent,  overallDescent,
                overallWidth, overallLeft, overallRight);
        return result;
    }

    /**
     * Scanline pad for bitmap rows
     * @param  bits     The number of bits per row
     * @param  nbytes   The number of bytes per pad
     * @return The padded number of bytes per row
     */
    private static int glWidthBytesPadded(int bits, int nbytes) {
        // Rounds the pixel width up to whole bytes, then down to the pad unit; e.g. 10 bits gives
        // 2 bytes at pad 1, 2 at pad 2 and 4 at pad 4. Any other pad value yields 0.
        if (nbytes == 1) {
            /* pad to bytesPerPixel */
            return ((bits + 7) >> 3);
        } else if (nbytes == 2) {
            /* pad to bytesPerPixel */
            return (((bits + 15) >> 3) & ~1);
        } else if (nbytes == 4) {
            /* pad to bits that are a multiple of 32  */
            return  (((bits + 31) >> 3) & ~3);
        } else if (nbytes == 8) {
            /* pad to bits that are a multiple of 64 */
            return  (((bits + 63) >> 3) & ~7);
        }
        return 0;
    }


    /**
     * Returns the scanline size of a glyph
     * @param  xCharInfo The XCharInfo metrics object of the glyph
     * @param  nbytes    The scanline pad byte
     * @return The size scanline width in bytes of the bitmap glyph
     */
    private static int glyphSize(@NotNull XCharInfo xCharInfo, int nbytes) {
        // Glyph width in pixels is right bearing minus left bearing.
        return glWidthBytesPadded((xCharInfo.getRightSideBearing() - xCharInfo.getLeftSideBearing()), nbytes);
    }

    /**
     * Shifts left an msb order byte by n bits.
     * @param  byteVal The byte to shift
     * @param  count   The number of bits to shift left
     * @return A byte with its copied msb bits and the rest of remaining bits zeroed
     */
    private static byte msbBitLeft(int byteVal, int count) {
        // Masking with 0xFF drops sign extension, and the cast keeps the low 8 bits, e.g. 0x81
        // shifted by 1 becomes 0x02.
        return (byte)((byteVal & 0xFF) << count);
    }

    /**
     * Shifts right an msb order byte by n bits.
     * @param  byteVal The byte to shift
     * @param  count   The number of bits to shift right
     * @return A byte with its copied msb bits and the rest of remaining bits zeroed
     */
    private static byte msbBitRight(int byteVal, int count) {
        // Masking before the unsigned shift keeps a negative byte from pulling in one bits, e.g.
        // 0x81 shifted by 1 becomes 0x40.
        return (byte)((byteVal & 0xFF) >>> count);
    }

    /**
     * Pack Font Glyphs
     * A glyph has a char metrics header to define its properties
     * and a scanline defined by bytes which may be padded to pixel,
     * half word, word, or word-64 boundaries.
     * The glyph and its metrics need to fit in the minimum footprint,
     * meaning bounding box of the metrics describes the smallest
     * visual rectangle of the glyph and its offsets.
     * An X glyph encoding have no such guarantee unless it was
     * normalized to fit and pad the real XChar/CharMapping/CharInfo
     * bounding box to font global bounding box.
     * Instead, it retains to define a non-zero left bearing/descent by
     * using character or inter-character spacing in the overall font bounding
     * box, defining more flankside bearing/vertical spacing than necessary.
     * Some of the scalable short fall in regard of wasting space is
     * solved with pixel scanline padding if requested but still the
     * footprint of the raw glyphs is far from optimal.
     * Here we pack the glyph and its metrics more optimum without wasted
     * space. This allows readjusting the font bounding box to fit the
     * tightest visible ink metrics; i.e. what you see is what you get.
     * @param  bitmapFormat The bitmap pad value if any restraint
     * @param  glyphs       The un-packed glyphs
     * @param  inkMetrics   The glyph metrics array whose bounding box
     *                      reflects the smallest visual ink rectangle
     * @param  fontInfo     The original read-only font s properties
     * @return The compacted font properties
     */
    @NotNull
    private static FontInfo packGlyphs(@NotNull BitmapFormat bitmapFormat, @NotNull List<CharInfo> glyphs, @Nullable List<XCharInfo> inkMetrics, @NotNull FontInfo fontInfo) {

        // Without ink metrics nothing is repacked and the properties are returned unchanged.
        if (inkMetrics == null) return fontInfo;

        final int nchars = glyphs.size();
        final int glyphPad = bitmapFormat.getScanlinePad().getPadBytes();
        for (int i = 0; i < nchars; i++) {
            final CharInfo bitc = glyphs.get(i);
            final XCharInfo bitm = bitc.getBitmapMetrics();
            final XCharInfo inkm = inkMetrics.get(i);
            // Every repacked glyph has exactly ascent + descent rows taken from the ink metrics.
            final int height = inkm.getAscent() + inkm.getDescent();

            final int srcbpr = glyphSize(bitm, glyphPad);
            final int dstbpr = glyphSize(inkm, glyphPad);

            final int length = getPackedByteLength(bitc, inkm, dstbpr);
            final byte[] dst = length == 0 ? EMPTY_BYTE_ARRAY : new byte[length];

            int dstp = 0;
            // Start at the first ink row: rows above the ink box are skipped whole, e.g. bitmap
            // ascent 10, ink ascent 7, source stride 2 gives byte offset 6.
            int srcp = (bitm.getAscent() - inkm.getAscent()) * srcbpr;

            // Pixel distance from the bitmap's left edge to the ink's left edge, split into whole
            // bytes (>> 3) and leftover bits (& 7); e.g. 11 pixels gives 1 byte and 3 bits.
            int srcOff = inkm.getLeftSideBearing() - bitm.getLeftSideBearing();
            int srcLeftBytes = srcOff >> 3;
            int width;
            int srcExtra;
            int dstExtra;

            srcOff &= 7;
            // Bytes copied per row are bounded by both what remains of the source row after the
            // skipped bytes and the destination row width.
            width = Math.min(srcbpr - srcLeftBytes, dstbpr);
            srcExtra = srcbpr - width - srcLeftBytes;
            dstExtra = dstbpr - width;

            if (srcOff == 0) {
                // Fast path: same stride and no horizontal offset means the ink rows are
                // contiguous in the source, so a single arraycopy of height rows suffices.
                if ((srcbpr == dstbpr) && (srcLeftBytes == 0)) {
                    final int r = height * srcbpr;

                    System.arraycopy(bitc.getBits(), srcp, dst, dstp, r);

                    dstp += r;
                } else {
                    // Byte-aligned but offset or differently sized rows: copy row by row, skipping
                    // leading source bytes and trailing bytes on both sides.
                    for (int r = height; r > 0; r--) {
                        srcp += srcLeftBytes;

                        for (int w = width; w > 0; w--) {
                            dst[dstp++] = bitc.getBits()[srcp++];
                        }

                        dstp += dstExtra;
                        srcp += srcExtra;
                    }
                }
            } else { // srcOff != 0
                // Unaligned case: each destination byte joins the low bits of the previous source
                // byte, shifted left, with the high bits of the next source byte, shifted right.
                int rshift;
                int lshift;

                if (srcOff < 0) {
                    rshift = srcOff;
                    lshift = 8 - rshift;
                } else { // srcOff > 0
                    lshift = srcOff;
                    rshift = 8 - lshift;

                    // One source byte per row is read ahead before the inner loop, so either one
                    // fewer full byte is written or one fewer extra source byte is skipped; both
                    // keep each row advancing by exactly srcbpr and dstbpr bytes.
                    if (srcExtra <= dstExtra)
                    {
                        dstExtra++;
                        width--;
                    } else {
                        srcExtra--;
                    }
                }

                for (int r = inkm.getAscent() + inkm.getDescent(); r > 0; r--) {
                    srcp += srcLeftBytes;

                    byte bits2 = 0;
                    if (srcOff > 0) {
                        bits2 = bitc.getBits()[srcp++];
                    }

                    for (int w = width; w > 0; w--) {
                        final byte bits1 = bitc.getBits()[srcp++];
                        dst[dstp++] = (byte)(msbBitRight(bits1, rshift) | msbBitLeft(bits2, lshift));
                        bits2 = bits1;
                    }

                    if (dstExtra > 0) {
                        // The leftover bits of the last source byte go into the first padding byte
                        // of the destination row, which is only written when that row has room.
                        dst[dstp] = msbBitLeft(bits2, lshift);
                    }

                    dstp += dstExtra;
                    srcp += srcExtra;
                }
            }
            final CharInfo newCharInfo = CharInfo.factory(inkm);
            newCharInfo.setBits(dst);
            // Replaces the caller's list entry in place, so the list passed to the constructor is
            // modified and must support set.
            glyphs.set(i, newCharInfo);
        }

        // Bitmaps now match the ink boxes, so the font's min and max bounds are replaced by the
        // ink bounds.
        final FontInfoBuilder fontInfoBuilder = new FontInfoBuilder(fontInfo);
        fontInfoBuilder.setMinBounds(fontInfo.getInkMinBounds());
        fontInfoBuilder.setMaxBounds(fontInfo.getInkMaxBounds());
        final FontInfo info = fontInfoBuilder.build();

        return info;
    }

    /**
     * Calculates the byte length of the glyph stride with pad in bytes
     * @param  bitc The CharInfo object with un-packed bitmap body
     * @param  inkm The metrics of the glyph where the CharInfo lives in
     * @param  stride The stride of the glyph sanline in bytes
     * @return The size of the stride and bits to init the final buffer with
     */
    private static int getPackedByteLength(@Nullable CharInfo bitc, @NotNull XCharInfo inkm, int stride) {
        // A missing glyph, or one with no bits and zero width, gets a zero-length buffer, which is
        // then the shared empty array.
        if (bitc == null
                || (bitc.getBits() == null && bitc.getBitmapMetrics().getCharacterWidth() == 0)) {
            return 0;
        }
        // Rows times padded stride, e.g. ascent 7, descent 2 and a 4-byte stride give 36 bytes.
        return (inkm.getAscent() + inkm.getDescent()) * stride;
    }

}
