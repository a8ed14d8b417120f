package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.util.Closer;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.FontInfoBuilder;
import com.meldavex.rx.xserver.dix.font.FontProp;
import com.meldavex.rx.xserver.dix.font.XChar;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormatBuilder;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.ScanlinePadFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.ScanlineUnitFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.UtilBitmap;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.BitmapFontFormatException;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.protocol.Order;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Utility Class for reading Bitmap Distribution Format(Bdf) font files.
 */
public class BDFReader extends BitmapFontReader {
    private static final Logger logger = LogManager.getLogger();
    // all of these declare commands from a BDF file
    private static final String STARTCHAR = "STARTCHAR";
    private static final String STARTCHAR_SPACE = STARTCHAR + " ";
    private static final String START_PROPERTIES = "STARTPROPERTIES";
    private static final String END_PROPERTIES = "ENDPROPERTIES";
    private static final String ENDCHAR = "ENDCHAR";
    protected static final String COMMENT = "COMMENT";
    private static final String ATTRIBUTES = "ATTRIBUTES";

    /**
     * Only two-byte encodings fit the 256 by 256 row and column table.
     */
    private static final int MAX_ENCODING = 0xFFFF;

    /**
     * We hardwire the number of extra properties which Xrx will generate if
     * they are not supplied in the font.
     */
    private static final int BDF_GEN_PROPS = 6;

    /**
     * Default weight of a font as specified by the bdf standard. This is used
     * as the value of the normally unknown weight field of an XLFD font
     * description
     */
    private static final int DEFAULT_WEIGHT = 10;

    /**
     * This is used only to bound the property count against int overflow.
     */
    private static final int SIZE_FONTPROP_REC = 8;

    private enum SpecialAtom {
        FONT_ASCENT, FONT_DESCENT, DEFAULT_CHAR, POINT_SIZE, RESOLUTION, X_HEIGHT, WEIGHT, QUAD_WIDTH, FONT,
        RESOLUTION_X, RESOLUTION_Y,
    }

    /**
     * A new instance holds one parseFont call's header values and remembered special properties.
     */
    private static class BDF_STATE {
        private String fontName; // name of the font
        private float pointSize;
        private int resolutionX, resolutionY;
        private int digitCount; // count of '0' to '9' subtotals
        private int digitWidths; // sum of '0' to '9' widths for QUAD_WIDTH
        private int exHeight; // pixel height of 'x'
        private FontProp fontProp; // font name property
        private FontProp pointSizeProp;
        private FontProp resolutionXProp;
        private FontProp resolutionYProp;
        private FontProp resolutionProp;
        private FontProp xHeightProp;
        private FontProp weightProp;
        private FontProp quadWidthProp;
        private boolean haveFontAscent, haveFontDescent;
    }

    // The data model we are reading into
    @Nullable private LineParser parser = null;
    /**
     * These are kept characters only; the encoding table stores indices into this list.
     */
    @Nullable private List<CharInfo> metrics = null;
    private SparseArray encoding = null;
    /**
     * These counters are reset at the start of each bdfReadCharacters call.
     */
    private int nIgnored;      // Number of ignored (empty) characters
    private int numEncodedGlyphs;         // number of encoded (non-empty) glyphs

    public BDFReader(IFontStream fontStream) {
        super(fontStream);
    }

    @Override
    protected synchronized Object execute(Callable callable) {
        LineNumberReader reader = null;
        Object result;
        try {
            reader = new LineNumberReader(getReader());
            parser = new LineParser(reader);
            result = callable.call();
        }
        catch (FileNotFoundException e) {
            // This is caught before Exception so a missing file gets its own message.
            logger.warn("Could not find font:" + fontStream.getFontFileName(), e);
            result = null;

        }
        catch (Exception e) {
            logger.warn("Could not read font:" + fontStream.getFontFileName(), e);
            result = null;
        } finally {
            Closer.close(reader);
        }
        return result;
    }

    protected InputStreamReader getReader() throws IOException {
        return new InputStreamReader(new BufferedInputStream(fontStream.getInputStream()));
    }

    @Override
    @NotNull protected FontInfo parseFontInfo() throws BitmapFontFormatException {
        // Parse the whole font with a fixed byte-padded bitmap format and
        //  keep only its font info.
        BitmapFormatBuilder bitmapFormatBuilder = new BitmapFormatBuilder();
        // A one-byte scanline unit means the byte-order swap in bdfReadBitmap never changes
        // anything for this parse.
        bitmapFormatBuilder.setByteOrder(Order.LSBFirst);
        bitmapFormatBuilder.setBitOrder(Order.MSBFirst);
        bitmapFormatBuilder.setScanlinePad(ScanlinePadFormat.ScanlinePad8);
        bitmapFormatBuilder.setScanlineUnit(ScanlineUnitFormat.ScanlineUnit8);
        BitmapFormat bitmapFormat = bitmapFormatBuilder.build();
        // FontID 0 is used because only the font info is returned from this parse.
        @NotNull Font font = parseFont(bitmapFormat, new FontID(0));
        FontInfo fontInfo = font.getFontInfo();
        return fontInfo;
    }


    /**
     * Parses the BDF file as a Xrx Font structure, returning a
     * font structure for use with the rest of the X servers 'fontDix' and
     * 'fontRenderDix' modules. At this level of API, BDF, or this sub-class of
     * BitmapFontReader, is transparent.<br>
     *
     * The purpose of this method is to handle 2 major types of records, 0) font
     * information records that are generically available and do not require
     * the reading of a bitmap, and 1) font information records that require
     * reading of the bitmap. It also initializes what extra records will be
     * needed by the rest of the Xrx X server such as MAX_BOUNDS, MIN_BOUNDS,
     * and ALL_EXIST. This last sections is for the initialization of the
     * font.<br>
     * <p>
     * The structure of a bdf file is<br>
     *
     * <pre>
     * BdfInfo {
     *   BdfInfoRecord infoRec;
     *   BdfCharInfoRecord charInfoRecs[];
     * }
     *
     * BdfInfoRecord {
     *   String coreInfoRec;
     *   String propRecs[];
     * }
     *
     * BdfCharInfoRecord {
     *   String charMetricRec;
     *   BitmapRecords imageRecs;
     * }
     *
     * BitmapRecords {
     *   BITMAPDATA1; // Type dependent; See format spec.
     *   BITMAPDATA2;
     *   BITMAPDATA3;
     *   ...
     * }
     * </pre>
     *
     * <pre>
     * Glossary:
     * char     - character
     * glyph    - the image of the character in the font system
     * metrics  - non-graphic information about characters and fonts
     * encoding - the correspondence of a positive integer and a character
     * </pre>
     *
     * @param format The bitmap format to store the glyphs in.
     * @param fontID The id of the font to create.
     */
    @Override
    @NotNull
    protected synchronized Font parseFont(BitmapFormat format, FontID fontID) throws BitmapFontFormatException {
        BDF_STATE state = new BDF_STATE();
        FontInfoBuilder info = new FontInfoBuilder();
        bdfReadHeader(state);
        bdfReadProperties(info, state);
        // Note the encoding table is being built up as we read
        //  characters.
        //  On return, we know about min and max bounds, # chars defined,
        //    byteorder, etc.
        bdfReadCharacters(info, state, format);
        info.setCachable(true);
        info.computeFontBounds(metrics);
        // Handle the case where this might be a terminal font.
        if (info.couldBeTerminal()) {
            // We could be terminal now.
            bdfPadToTerminal(info, format);
            // Bounds are recomputed because every glyph was just reshaped to the terminal cell.
            info.computeFontBounds(metrics);
        }
        // Accelerator fields -- note that this needs all max and
        //  min bounds set up
        info.fontComputeInfoAccelerators();
        // Process Ink metrics
        List<XCharInfo> inkMetrics = null;
        // Ink metrics are built only when all characters share the same bounds; otherwise
        // computeFontInkBounds receives null.
        if (info.getMinBounds().equals(info.getMaxBounds())) {
            inkMetrics = info.addInkMetrics(format, metrics);
        }
        info.computeFontInkBounds( inkMetrics );
        // Must run after computeFontInkBounds, because the X_HEIGHT and QUAD_WIDTH fallbacks read
        // the ink min and max bounds.
        generateSpecialProperties(info, state);
        return new Font(state.fontName, fontID, info.build(), format, metrics, inkMetrics, encoding);
    }

    /* Replace the -1 placeholders of the generated X_HEIGHT, QUAD_WIDTH and
     * WEIGHT properties with computed values.
     */
    private void generateSpecialProperties(FontInfoBuilder info, BDF_STATE state) {
        generateXHeightProp(state, info);
        generateQuadWidthProp(state, info);
        generateWeightProp(state, info);
    }

    private void generateWeightProp(BDF_STATE state, FontInfoBuilder info) {
        if (state.weightProp != null) {
            // Only the -1 placeholder is replaced, so a WEIGHT taken from the file keeps its
            // value.
            if (state.weightProp.getIntValue() == -1) {
                state.weightProp = new FontProp(state.weightProp.getName(), DEFAULT_WEIGHT);
                info.replaceProperty(state.weightProp);
            }
        }
    }

    private void generateQuadWidthProp(BDF_STATE state, FontInfoBuilder info) {
        XCharInfo min = info.getInkMinBounds();
        XCharInfo max = info.getInkMaxBounds();

        if (state.quadWidthProp != null) {
            if (state.quadWidthProp.getIntValue() == -1) {
                int value;
                if (state.digitCount != 0) {
                    // Truncating average of the digit widths; ten digits totalling 65 give 6.
                    value = (int) (state.digitWidths / (float) state.digitCount);
                }
                else {
                    // Without digits, the midpoint of the ink min and max widths is used; 4 and 9
                    // give 6.
                    value = (min.getCharacterWidth() + max.getCharacterWidth()) / 2;
                }
                state.quadWidthProp = new FontProp(state.quadWidthProp.getName(), value);
                info.replaceProperty(state.quadWidthProp);
            }
        }
    }

    private void generateXHeightProp(BDF_STATE state, FontInfoBuilder info) {
        XCharInfo min = info.getInkMinBounds();
        if (state.xHeightProp != null) {
            if (state.xHeightProp.getIntValue() == -1) {
                state.xHeightProp = new FontProp(state.xHeightProp.getName(),
                        state.exHeight != 0 ? state.exHeight : min.getAscent());
                info.replaceProperty(state.xHeightProp);
            }
        }
    }

    /* This is the first reading routine to read in a font.
     *
     * As per the standard above this routines desired action is simply to read
     * the core font
     */
    private void bdfReadHeader(BDF_STATE state) throws BitmapFontFormatException {
        assert parser != null;
        parser.getLine();
        parser.label("STARTFONT 2.1");
        parser.atEOL();

        parser.getLine();
        parser.label("FONT");
        state.fontName = parser.parseString();

        parser.getLine();
        parser.label("SIZE");
        state.pointSize = parser.parseFloat();
        state.resolutionX = parser.parseInt();
        state.resolutionY = parser.parseInt();
        parser.atEOL();
        // SIZE must give a positive point size and positive resolutions on both axes.
        if (state.pointSize < 1 || state.resolutionX < 1 || state.resolutionY < 1) {
            throw new BitmapFontFormatException("SIZE values must be > 0");
        }

        parser.getLine();
        // Only the FONTBOUNDINGBOX keyword is checked; its values are not read, and the next
        // getLine moves past them.
        parser.label("FONTBOUNDINGBOX");
    }

    /* Expected behavior: do all the reading an allocation possible, while
     * throwing out unsymboled properties and updating the special symbol
     * flags and the font required properties (eg. one of the lucky symboled
     * properties) as well as getting the 'nProps' field straight. This
     * means that when this method finishes, it needs to pass over the
     * extra generated symbol property count (BDF_GEN_PROPS) to the
     * "Number of Props" field
     */
    private void bdfReadProperties(FontInfoBuilder info, BDF_STATE state) throws BitmapFontFormatException {
        assert parser != null;
        parser.getLine();
        parser.label("STARTPROPERTIES");
        int nProps = parser.parseInt();
        // Keeps (nProps + BDF_GEN_PROPS) * SIZE_FONTPROP_REC within int range, so 268435449 is the
        // largest accepted count and any larger one is rejected before the array below is sized.
        if (nProps < 0 || nProps > Integer.MAX_VALUE / SIZE_FONTPROP_REC - BDF_GEN_PROPS) {
            throw new BitmapFontFormatException("Invalid number of properties " + nProps);
        }

        /* because of the process for determining BDF_GEN_PROPS, I _MUST_
         * allocate the prop array for every property and take the extra in
         * one lump at the end. One reason for this is we may not need any
         * of the generated properties if they are all already in the file
         * OK */
        FontProp[] props = new FontProp[nProps + BDF_GEN_PROPS];
        int nextProp = 0;
        int propsLeft = nProps;
        while (propsLeft-- > 0) {
            assert parser != null;
            parser.getLine();
            if (parser.isEOF() || parser.startsWith(END_PROPERTIES)) {
                throw new BitmapFontFormatException("\"STARTPROPERTIES " + nProps
                        + "\" followed by only " + (nProps - propsLeft - 1) + " properties");
            }

            String currentLine = parser.getCurrentLine();
            assert currentLine != null; // Should have been caught above.
            StreamTokenizer st = new StreamTokenizer(new StringReader(currentLine));
            // StreamTokenizer does not treat '_' as a word character by default, so names like
            // FONT_ASCENT would otherwise split in two.
            st.wordChars('_', '_'); // Memo Treat _ as normal in a word
            try {
                int tokenType = st.nextToken(); // Get name of property
                if (tokenType == StreamTokenizer.TT_WORD) {
                    String nameBuf = st.sval;
                    if (nameBuf.equals(COMMENT)) {
                        // propsLeft was already decremented in the loop test, so a COMMENT line
                        // inside the block still uses up one of the nProps iterations.
                        continue; // do not count comments
                    }
                    tokenType = st.nextToken(); // Get type of property
                    if (tokenType == StreamTokenizer.TT_WORD ||
                            tokenType == '"') {
                        // A quoted value arrives with token type '"' and sval without the quotes.
                        props[nextProp] = new FontProp(nameBuf, st.sval);
                    }
                    else if (tokenType == StreamTokenizer.TT_NUMBER) {
                        // Numbers are parsed as double and truncated to int.
                        props[nextProp] = new FontProp(nameBuf, (int) st.nval);
                    }
                    else {
                        throw new BitmapFontFormatException("invalid property type: " + tokenType);
                    }
                }
                else {
                    throw new BitmapFontFormatException(
                            "Missing property name at line " + parser.getLineNumber());
                }
            }
            catch (IOException e) {
                return;
            }

            // Special atoms that return true are not stored, and their slot is overwritten by the
            // next property.
            if (!isSpecialProperty(info, props[nextProp], state)) {
                // If isSpecialProperty didn't handle it, just increment the
                // number of properties we have.
                nextProp++;
            }
        }

        assert parser != null;
        parser.getLine();
        parser.label(END_PROPERTIES);

        // FONT_ASCENT and FONT_DESCENT are required; the other special
        // properties are generated if missing.
        if (!state.haveFontAscent || !state.haveFontDescent) {
            throw new BitmapFontFormatException("missing 'FONT_ASCENT' or 'FONT_DESCENT' properties");
        }

        // The generated properties go into the slots reserved past the file's own properties.
        nextProp = generateSpecialProperties(state, props, nextProp);

        if (props.length != nextProp) {
            // Trim the array to the properties actually stored.
            props = Arrays.copyOf(props, nextProp);
        }

        info.setProps(props);
        info.setNprops(nextProp);
    }

    private int generateSpecialProperties(BDF_STATE state, FontProp[] props, int nextProp) throws BitmapFontFormatException {
        if (state.pointSizeProp == null) {
            // POINT_SIZE is in tenths of a point; SIZE 12 gives 120.
            props[nextProp] = new FontProp("POINT_SIZE", (int) (state.pointSize * 10.0));
            state.pointSizeProp = props[nextProp];
            nextProp++;
        }
        if (state.fontProp == null) {
            props[nextProp] = new FontProp("FONT", state.fontName);
            state.fontProp = props[nextProp];
            nextProp++;
        }
        if (state.weightProp == null) {
            // -1 is default special symbol meaning, "use default"
            props[nextProp] = new FontProp("WEIGHT", -1);
            state.weightProp = props[nextProp];
            nextProp++;
        }
        if (state.resolutionProp == null && state.resolutionX == state.resolutionY) {
            // RESOLUTION is in hundredths of a point-per-inch unit; 75 dpi gives 7500 / 72.27,
            // truncated to 103. It is generated only when both axes match.
            props[nextProp] = new FontProp("RESOLUTION", (int) (state.resolutionX * 100.0 / 72.27));
            state.resolutionProp = props[nextProp];
            nextProp++;
        }
        if (state.resolutionXProp == null) {
            props[nextProp] = new FontProp("RESOLUTION_X", state.resolutionX);
            state.resolutionProp = props[nextProp];
            nextProp++;
        }
        if (state.resolutionYProp == null) {
            props[nextProp] = new FontProp("RESOLUTION_Y", state.resolutionY);
            state.resolutionProp = props[nextProp];
            nextProp++;
        }
        if (state.xHeightProp == null) {
            props[nextProp] = new FontProp("X_HEIGHT", -1);
            state.xHeightProp = props[nextProp];
            nextProp++;
        }
        if (state.quadWidthProp == null) {
            props[nextProp] = new FontProp("QUAD_WIDTH", -1);
            state.quadWidthProp = props[nextProp];
            nextProp++;
        }
        return nextProp;
    }

    private boolean isSpecialProperty(FontInfoBuilder info, FontProp prop, BDF_STATE bdfState) {
        SpecialAtom specialAtom;
        try {
            // The match is exact and case-sensitive; any other name stays an ordinary property.
            specialAtom = Enum.valueOf(SpecialAtom.class, prop.getName());
        }
        catch (IllegalArgumentException e) {
            return false;
        }

        switch (specialAtom) {
            // A string-valued FONT_ASCENT or FONT_DESCENT is dropped without setting the flag,
            // which later fails the required-property check.
            case FONT_ASCENT:
                if (!prop.isString()) {
                    info.setFontAscent((short) prop.getIntValue());
                    bdfState.haveFontAscent = true;
                }
                return true;
            case FONT_DESCENT:
                if (!prop.isString()) {
                    info.setFontDescent((short) prop.getIntValue());
                    bdfState.haveFontDescent = true;
                }
                return true;
            case DEFAULT_CHAR:
                if (!prop.isString()) {
                    // Only the low 16 bits are kept, so 0x10020 becomes 0x0020.
                    info.setDefaultChar(new XChar(prop.getIntValue() & 0xFFFF));
                }
                return true;

            // The rest are kept as properties and remembered for later reference
            case POINT_SIZE:
                bdfState.pointSizeProp = prop;
                return false;
            case RESOLUTION:
                bdfState.resolutionProp = prop;
                return false;
            case X_HEIGHT:
                bdfState.xHeightProp = prop;
                return false;
            case WEIGHT:
                bdfState.weightProp = prop;
                return false;
            case QUAD_WIDTH:
                bdfState.quadWidthProp = prop;
                return false;
            case FONT:
                bdfState.fontProp = prop;
                return false;
            case RESOLUTION_X:
                bdfState.resolutionXProp = prop;
                return false;
            case RESOLUTION_Y:
                bdfState.resolutionYProp = prop;
                return false;
            default:
                return false;
        }
    }


    /**
     * The bdfReadCharacters function more or less is the main reading routine.
     * The purpose here is to cycle thru the characters and fill out
     * the metric fields of the character array and build the encoding table.
     *
     * @param info The font to put the character info into.
     */
    private void bdfReadCharacters(FontInfoBuilder info, BDF_STATE state, BitmapFormat fontFormat)
            throws BitmapFontFormatException {
        nIgnored=0; // number of empty chars(ignored)
        numEncodedGlyphs=0; // number of non-empty chars
        // There is one slot per high byte; a row of 256 columns filled with -1 is allocated only
        // when a character is encoded into it.
        int[][] bdfEncoding = new int[256][];
        assert parser != null;
        parser.getLine();
        parser.label("CHARS");
        int nChars = parser.parseInt();
        if (nChars < 1) {
            throw new BitmapFontFormatException(
                    "invalid number of CHARS in BDF file at line " + parser.getLineNumber());
        }
        metrics = new ArrayList<CharInfo>(nChars);

        // Primes the current line with the first STARTCHAR that parseCharEncodings expects.
        parser.getLine();

        // The first row and column start at 256, above any byte value, and the last ones at 0, so
        // the first real encoding narrows both.
        info.setFirstRow((short) 256);
        info.setLastRow((short) 0);
        info.setFirstCol((short) 256);
        info.setLastCol((short) 0);

        parseCharEncodings(info, state, fontFormat, bdfEncoding, nChars);

        // Ignored characters still count toward the CHARS total, so kept plus ignored must equal
        // it exactly.
        if (metrics.size() + nIgnored != nChars) {
            throw new BitmapFontFormatException(
                    nChars - (metrics.size() + nIgnored) + " too few characters");
        }

        // After the loop, the current line is the one following the last character read.
        if (parser.startsWith(STARTCHAR)) {
            throw new BitmapFontFormatException("more characters than specified");
        }

        if (parser.isEOF() || !parser.startsWith("ENDFONT")) {
            throw new BitmapFontFormatException("missing 'ENDFONT'");
        }

        if (numEncodedGlyphs == 0) {
            throw new BitmapFontFormatException("No characters with valid encodings");
        }

        // Set up the BDF encoding table.
        //  Note encoding table entries will have
        //  been filled in by the code above

        int nEncoding = ((info.getLastRow() - info.getFirstRow() + 1) * (info.getLastCol() - info.getFirstCol() + 1));
        // The table covers the whole first..last row and column rectangle, including holes.
        encoding = new SparseArray(nEncoding, 128);
        info.setAllExist(true);
        int nColumns = info.getLastCol() - info.getFirstCol() + 1;
        int i = 0;
        // The index i walks the first..last row and column rectangle row by row; with rows 0..1
        // and columns 0x20..0x7E (95 wide), code 0x0141 lands at 95 + 0x21 = 128.
        for (int charRow = info.getFirstRow(); charRow <= info.getLastRow(); charRow++) {
            if (bdfEncoding[charRow] == null) {
                info.setAllExist(false);
                // A row with no encoded character still advances i by a full row width, so later
                // rows keep their positions.
                i += nColumns;
            }
            else {
                for (int charCol = info.getFirstCol(); charCol <= info.getLastCol(); charCol++) {
                    if (bdfEncoding[charRow][charCol] == -1)
                        info.setAllExist(false);
                    else {
                        // add to the non_empty encoding table
                        encoding.set(i, bdfEncoding[charRow][charCol]);
                    }
                    i++;
                }
            }
        }
    }

    private void parseCharEncodings(FontInfoBuilder info, BDF_STATE state,
                                    BitmapFormat fontFormat,
                                    int[][] bdfEncoding, int nChars) throws BitmapFontFormatException {
        assert parser != null;

        int ndx = 0; // Index number of current character
        // ndx counts only kept characters, so ignored ones do not count toward ending the loop.
        while ((ndx < nChars) && parser.startsWith(STARTCHAR)) {
            /* 1. Get Character Name */
            if (parser.isEOF()) {
                throw new BitmapFontFormatException("bad character name in BDF file");
            }

            String charName;
            // A name is required after the keyword; the rest of the line is taken verbatim as the
            // name.
            if (!parser.startsWith(STARTCHAR_SPACE)) {
                throw new BitmapFontFormatException("bad character name in BDF file");
            }
            String currentLine = parser.getCurrentLine();
            assert currentLine != null;
            charName = currentLine.substring(STARTCHAR_SPACE.length());
            parser.getLine();

            /* 2. Get Encoding Information */
            parser.label("ENCODING");
            int enc = parser.parseInt();
            // -1 marks an unencoded character; any other negative value is rejected.
            if (enc < -1) {
                throw new BitmapFontFormatException(
                        "illegal encoding value " + enc + " at line " + parser.getLineNumber());
            }

            if (!parser.isEOL()) {
                // Read alt value for non-Adobe fonts
                int enc2 = parser.parseInt();
                if (enc2 < -1) {
                    throw new BitmapFontFormatException("illegal encoding2 value " + enc2
                            + " at line " + parser.getLineNumber());
                }
                // The second encoding value is used only when the first is -1.
                if (enc == -1) {
                    enc = enc2;
                }
            }

            boolean ignore = false;
            int charRow;
            int charCol;
            if (enc == -1) {
                // This is marked as an ignored character; its metrics are
                // still parsed but its bitmap is skipped.
                nIgnored++;
                ignore = true;
                charRow = -1;
                charCol = -1;
            }
            else if (enc > MAX_ENCODING) {
                throw new BitmapFontFormatException("char " + charName + " has encoding too large ("
                        + enc + ") at line " + parser.getLineNumber());
            }
            else {
                // A two-byte encoding is split into a high-byte row and a low-byte column; 0x0141
                // gives row 1, column 0x41.
                charRow = (enc >> 8) & 0xFF;
                charCol = enc & 0xFF;
                if (charRow < info.getFirstRow()) {
                    info.setFirstRow((short) charRow);
                }
                if (charRow > info.getLastRow()) {
                    info.setLastRow((short) charRow);
                }
                if (charCol < info.getFirstCol()) {
                    info.setFirstCol((short) charCol);
                }
                if (charCol > info.getLastCol()) {
                    info.setLastCol((short) charCol);
                }

                if (bdfEncoding[charRow] == null) {
                    bdfEncoding[charRow] = new int[256];
                    Arrays.fill(bdfEncoding[charRow], -1);
                }

                // Everything looks ok, so increment the number of
                // encoded chars.
                numEncodedGlyphs++;
            }

            /*
             * 3. Get Metrics
             */
            int wx, wy, bl, bBot, bw, bh;
            parser.getLine();
            parser.label("SWIDTH");
            // The SWIDTH x value is only range-checked; wx is overwritten by DWIDTH below, and
            // that device width becomes the character width.
            wx = parser.parseInt();
            wy = parser.parseInt();
            parser.atEOL();
            if (wy != 0) {
                throw new BitmapFontFormatException("SWIDTH y value must be zero");
            }
            if (wx < 0 || wx > Short.MAX_VALUE) {
                throw new BitmapFontFormatException(
                        "character " + charName + " has out of range width, " + wx);
            }

            /* The device width */
            parser.getLine();
            parser.label("DWIDTH");
            wx = parser.parseInt();
            wy = parser.parseInt();
            parser.atEOL();

            if (wy != 0) {
                throw new BitmapFontFormatException("DWIDTH y value must be zero");
            }
            // Get the Bitmap Bounding Box
            parser.getLine();
            parser.label("BBX");
            bw = parser.parseInt();
            bh = parser.parseInt();
            bl = parser.parseInt();
            bBot = parser.parseInt();
            parser.atEOL();
            if ((bh < 0) || (bw < 0)) {
                throw new BitmapFontFormatException("character '" + charName
                        + " has a negative sized bitmap, " + bw + "x" + bh);
            }
            // Left and right bearings, ascent and descent must each fit in a short, since
            // XCharInfo holds them at that width.
            if ((bl > Short.MAX_VALUE) || (bl + bw > Short.MAX_VALUE)
                    || (bl < Short.MIN_VALUE) || (bl + bw < Short.MIN_VALUE)
                    || (bBot > Short.MAX_VALUE) || (bh + bBot > Short.MAX_VALUE)
                    || (bBot < Short.MIN_VALUE) || (bh + bBot < Short.MIN_VALUE)) {
                throw new BitmapFontFormatException("character " + charName
                        + " has out of range metrics, " + bl + " " + (bl + bw) + " "
                        + (bh + bBot) + " " + (-bBot));
            }

            // This is an optional field.
            short attributes;
            // ATTRIBUTES is optional; when present, one more line is read so the BITMAP label is
            // checked in both cases.
            parser.getLine();
            if (parser.startsWith(ATTRIBUTES)) {
                parser.label(ATTRIBUTES);
                attributes = parser.parseHexPair();
                parser.atEOL();
                parser.getLine();
            }
            else {
                attributes = 0; // no attributes
            }

            parser.label("BITMAP");

            // Accumulate digit widths for QUAD_WIDTH and the height of 'x'
            // for X_HEIGHT.
            if (charName.length() == 1) {
                if ((charName.charAt(0) >= '0') && (charName.charAt(0) <= '9')) {
                    // wx holds the DWIDTH value here, so QUAD_WIDTH averages device widths.
                    state.digitWidths += wx;
                    state.digitCount += 1;
                }
                else if (charName.charAt(0) == 'x') {
                    // The height of 'x' is its top above the baseline; bh 7 with bBot -1 gives 6,
                    // and if the top is not above the baseline the bitmap height is used.
                    state.exHeight = ((bh + bBot) > 0) ? (bh + bBot) : bh;
                }
            }

            // For a kept character, ascent is bh + bBot and descent is -bBot; BBX 8 10 0 -2 gives
            // ascent 8, descent 2, left bearing 0 and right bearing 8.
            if (!ignore) {
                // Only read the bitmap and save the metrics if the
                // character is real.

                XCharInfo xci = XCharInfo.factory(bl, bl + bw, wx,
                        bh + bBot, -bBot,
                        attributes);
                CharInfo ci = CharInfo.factory(xci);
                bdfReadBitmap(ci, fontFormat);
                assert metrics != null;
                // The encoding entry is the index the CharInfo is about to get in metrics, so it
                // must be taken before the add.
                bdfEncoding[charRow][charCol] = metrics.size(); // Update encoding before appending the CharInfo.
                metrics.add(ci);
                ndx++;
            }
            else {
                // An ignored character's metrics are parsed for validation only; its bitmap lines
                // are consumed and nothing is kept.
                bdfSkipBitmap(bh);
            }

            // Moves to the next STARTCHAR, or to the line that ends the character section.
            parser.getLine();
        }

    }

    /*
     * Read in the bitmap given the width and height. The RowBytes information
     * should be unknown and calculated so the original font is independent
     *
     * pseudo code:
     * 1. Count the number of bytes assuming each row is
     *    padded to the next 8 bit bound.
     * 2. If padding is evident, transform the scanlines so they are
     *    padded to the required bit boundary.
     */
    private void bdfReadBitmap(CharInfo charInfo, BitmapFormat fontFormat) throws BitmapFontFormatException {
        int widthBits = charInfo.glyphWidthInPixels();
        int height = charInfo.glyphHeightInPixels();

        // Count how many bytes we actually need. (12 bits => 2 bytes)
        int widthBytes = CharInfo.bytesPerRow(widthBits, fontFormat.getScanlinePad().getPadBytes());

        // And an array to hold them.
        byte[] picture = new byte[widthBytes * height];
        charInfo.setBits(picture);

        int nextByte = 0;
        // Every 2 hex characters in the file make one byte, so this is the
        // number of bytes a line holds without padding.

        int widthHexChars = CharInfo.bytesPerRow(widthBits, 1);

        for (int row = 0; row < height; row++) {
            assert parser != null;
            parser.getLine();
            if (parser.isEOF()) {
                break;
            }
            if (widthBits == 0) {
                /* Some buggy bitmap files have a zero width but a nonzero
                 * height; their lines are skipped up to ENDCHAR. */
                if (parser.startsWith(ENDCHAR)) {
                    break;
                }
                continue;
            }
            StringBuilder inBits = new StringBuilder(parser.getCurrentLine());
            /* The line length can vary per line if the number of hex
             * characters is odd.*/
            int inLineLen = inBits.length();
            if ((inLineLen & 1) != 0) {
                inBits.append('0');
            }
            inLineLen >>= 1; // See above, 2 chars per byte.
            // Now convert pairs of hex pairs to bytes.
            // Throw out overflow
            int j = 0;
            // At most widthHexChars bytes are taken from a line, so extra hex digits are dropped.
            int i = Math.min(inLineLen, widthHexChars);
            while (i > 0) {
                // Two hex digits give 0..255, which the cast stores as a signed byte; a non-hex
                // digit throws the unchecked NumberFormatException, not BitmapFontFormatException.
                picture[nextByte++] = (byte) Short.parseShort(inBits.substring(j, j + 2), 16);
                i--;
                j += 2;
            }

            /*
             * A short line is filled up with zero bytes; otherwise the
             * pad bits of the final byte are cleared with the mask.
             */
            if (inLineLen < widthHexChars) {
                // If we are _short_ some bytes, we fill it up here.
                for (i = widthHexChars - inLineLen; i > 0; i--) {
                    picture[nextByte++] = 0;
                }
            }
            else {
                // Clears the pad bits past the glyph width in the last byte; 12 bits gives 0xFF <<
                // 4, which casts to 0xF0, while a multiple of 8 casts to 0 and skips the masking.
                byte mask = (byte) (0xFF << (8 - (widthBits & 7)));
                if (mask != 0) {
                    if ((picture[nextByte - 1] & ~mask) != 0) {
                        picture[nextByte - 1] &= mask;
                    }
                }
            }

            // If we are padded out one or more bytes,  add those also.
            if (widthBytes > widthHexChars) {
                i = widthBytes - widthHexChars;
                while (i-- > 0) {
                    picture[nextByte++] = 0;
                }
            }
        }

        assert parser != null;
        // The line after the last row must be ENDCHAR; when the zero-width loop already stopped on
        // ENDCHAR, no further line is read.
        if (!parser.startsWith(ENDCHAR) || (height == 0)) {
            parser.getLine();
        }
        if (!parser.startsWith(ENDCHAR)) {
            throw new BitmapFontFormatException("missing 'ENDCHAR' at line " + parser.getLineNumber());
        }

        // A bitmap cut short by end of file leaves nextByte below rows * bytes-per-row and is
        // rejected here.
        if (nextByte != (height * widthBytes)) {
            throw new BitmapFontFormatException(
                    "bytes != rows * bytes_per_row (" + nextByte + " != " + height + " * " + widthBytes + ") at line "
                            + parser.getLineNumber());
        }

        // If the bit orders don't match, then swap bits in each byte.
        //  Internally, bits are always padded to byte boundaries.
        if (fontFormat.getBitOrder() == Order.LSBFirst) {
            UtilBitmap.bitOrderInvert(picture, nextByte);
        }

        // If bit- and byte-order don't match, swap bytes in each
        //  element.
        if (fontFormat.getBitOrder() != (fontFormat.getByteOrder())) {
            if (fontFormat.getScanlineUnit().getUnitBytes() == 2) {
                UtilBitmap.twoByteSwap(picture, nextByte);
            }
            else if (fontFormat.getScanlineUnit().getUnitBytes() == 4) {
                UtilBitmap.fourByteSwap(picture, nextByte);
            }
        }
    }

    /*
     * This routine is the rough equivalent of the bitmap reading routine, but
     * doesn't need to do any parsing. Its purpose is to skip over the bitmap
     * for characters that are not encoded
     */
    private void bdfSkipBitmap(int height) throws BitmapFontFormatException {
        int i = 0;
        do {
            assert parser != null;
            parser.getLine();
            // Stops at the first ENDCHAR or end of file; for a nonzero height, reading height + 1
            // lines without finding ENDCHAR is an error.
            if (parser.isEOF() || (parser.startsWith(ENDCHAR))) {
                return;
            }
        } while (++i <= height);
        if (i > 1) {
            throw new BitmapFontFormatException(
                    "Error in bitmap, missing 'ENDCHAR' at line " + parser.getLineNumber());
        }
    }

    /* bdfPadToTerminal
     *
     * This function reshapes every character to the common terminal
     * cell given by the minimum character width and the font ascent and
     * descent.
     *
     * pseudo code:
     * 0) _ASSUME THIS IS ONLY CALLED WHEN FONT CAN BE TERMINAL_
     * 1) Make a new bounding box for a character of the cell size.
     * 2) For each character, allocate a new bitmap of that size.
     * 3) Reshape the character into it, keep its attributes and replace
     *    the old character in the metrics list.
     */
    private void bdfPadToTerminal(FontInfoBuilder info, BitmapFormat format) {
        // The terminal cell has left bearing 0 and right bearing and width equal to the minimum
        // character width, so a minimum width of 8 puts every glyph in columns 0..8.
        XCharInfo xci = XCharInfo.factory(0,
                info.getMinBounds().getCharacterWidth(),
                info.getMinBounds().getCharacterWidth(),
                info.getFontAscent(),
                info.getFontDescent(),
                0);

        assert metrics != null;
        for (int i = 0; i < metrics.size(); i++) {
            CharInfo newCharInfo = CharInfo.factory(xci);
            // Determine how much data is needed by
            //  this character.
            int newSize = newCharInfo.bytesForGlyph(format.getScanlinePad().getPadBytes());
            // Create picture
            newCharInfo.setBits(new byte[newSize]);
            CharInfo oldCharInfo = metrics.get(i);
            oldCharInfo.fontCharReshape(format, newCharInfo);

            // Copy over the attributes (a bit kludgey)
            XCharInfo newInfo = newCharInfo.getBitmapMetrics();
            XCharInfo updatedAttrMetrics
                    = XCharInfo.factory(newInfo.getLeftSideBearing(), newInfo.getRightSideBearing(),
                    newInfo.getCharacterWidth(), newInfo.getAscent(), newInfo.getDescent(),
                    oldCharInfo.getBitmapMetrics().getAttributes());
            // The reshaped glyph's metrics came from the cell with attributes 0, so the old
            // character's attributes are put back here.
            newCharInfo = CharInfo.clone(updatedAttrMetrics, newCharInfo);
            metrics.set(i, newCharInfo);
        }
    }

}
