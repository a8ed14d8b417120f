/*
 * Parses PCF bitmap font data into a Font or a FontInfo. execute loads the whole input stream into
 * a ByteBuffer shared by every read helper, runs the given callable and then drops the buffer, so
 * parsing only works while a callable runs inside execute. Every parse starts by reading the table
 * of contents and the properties table. Each later table is reached by seeking the shared buffer
 * to that table's offset and reading values in the byte order its format word selects. Glyph
 * metrics are read before bitmaps and ink metrics, whose counts are checked against them, and
 * bitmaps are converted to the requested bit order, byte order and scanline pad before being
 * attached to each CharInfo.
 */
package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.util.Closer;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.FontInfoBuilder;
import com.meldavex.rx.xserver.dix.font.FontProp;
import com.meldavex.rx.xserver.dix.font.IFontProperty;
import com.meldavex.rx.xserver.dix.font.XChar;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.UtilBitmap;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.BitmapFontFormatException;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static java.nio.ByteOrder.BIG_ENDIAN;
import static java.nio.ByteOrder.LITTLE_ENDIAN;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PCFReader extends BitmapFontReader {
    private static final Logger logger = LogManager.getLogger();

    private static final int BYTE_MASK = 0xFF;

    /**
     * Expected first word of the file as read by pcfGetLSB32; since that read is little-endian,
     * the file's first four bytes are 0x01, 'f', 'c', 'p'.
     */
    private static final int PCF_FILE_VERSION = ('p' << 24) | ('c' << 16) | ('f' << 8) | 1;
    /**
     * Only the upper 24 bits of a format word distinguish table layouts; the low byte holds the
     * pad, byte order, bit order and scan unit fields masked below.
     */
    private static final int PCF_FORMAT_MASK = 0xFFFFFF00;
    private static final int PCF_DEFAULT_FORMAT = 0x00000000;
    /**
     * Both constants use the same bit; which meaning applies depends on whether an accelerator
     * table or a metrics table is being read.
     */
    private static final int PCF_ACCEL_W_INKBOUNDS = 0x00000100;
    private static final int PCF_COMPRESSED_METRICS = 0x00000100;


    /**
     * Low-byte fields of a table format word: bits 0-1 glyph pad index, bit 2 byte order, bit 3
     * bit order, bits 4-5 scan unit index.
     */
    private static final int PCF_GLYPH_PAD_MASK = (3 << 0);
    private static final int PCF_BYTE_MASK  = (1 << 2);
    private static final int PCF_BIT_MASK   = (1 << 3);
    private static final int PCF_SCAN_UNIT_MASK = (3 << 4);


    /**
     * A set bit order flag means most significant bit first, reported as BIG_ENDIAN so it can be
     * compared with the target format's order.
     */
    private static ByteOrder pcfBitOrder(int bitOrder) {
        return (bitOrder & PCF_BIT_MASK) != 0 ? BIG_ENDIAN : LITTLE_ENDIAN;
    }

    /**
     * Converts the two-bit pad index to bytes; e.g. a format with low bits 2 gives 1 << 2 = 4-byte
     * row padding.
     */
    private static int pcfGlyphPad(int padIndex) {
        return (1 << pcfGlyphPadIndex(padIndex));
    }

    private static int pcfGlyphPadIndex(int pad) {
        return (pad & PCF_GLYPH_PAD_MASK);
    }

    /**
     * Scan unit in bytes; e.g. format 0x20 gives index (0x20 & 0x30) >> 4 = 2, so 1 << 2 = 4
     * bytes.
     */
    private static int pcfScanUnit(int scanUnit) {
        return (1 << pcfScanUnitIndex(scanUnit));
    }

    private static int pcfScanUnitIndex(int scanUnit) {
        return ((scanUnit & PCF_SCAN_UNIT_MASK) >> 4);
    }

    /**
     * Maps a pad size in bytes to an index into the four stored bitmap sizes: 2 gives 1, 4 gives
     * 2, and any other value, including 1, gives 0.
     */
    private static int pcfSizeToIndex(int twoToPower) {
        int power;

        switch(twoToPower) {
        case 2:
            power = 1;
            break;
        case 4:
            power = 2;
            break;
        default:
            power = 0;
        }

        return power;
    }


    /**
     * One table-of-contents entry: the table type bit, its format word, and its byte size and
     * absolute offset within the buffer.
     */
    private static final class PCFTable {
        private int type;
        private int format;
        private int size;
        private int offset;
    }

    /**
     * Format word and size of the table found by pcfSeekToType.
     */
    private static final class PCFSeekToTypeResult {
        private int format;
        private int size;
    }

    /**
     * Table type codes as stored in the table of contents; each is a distinct bit, matched by
     * equality in pcfSeekToType and pcfHasType.
     */
    private static final int PCF_PROPERTIES       = (1 << 0);
    private static final int PCF_ACCELERATORS     = (1 << 1);
    private static final int PCF_METRICS          = (1 << 2);
    private static final int PCF_BITMAPS          = (1 << 3);
    private static final int PCF_INK_METRICS      = (1 << 4);
    private static final int PCF_BDF_ENCODINGS    = (1 << 5);
    private static final int PCF_BDF_ACCELERATORS = (1 << 8);


    /**
     * Number of encoding slots computed by getEncoding from the column and row range; getEncodings
     * and parseFontInfo loop that many times.
     */
    private int nEncoding = 0;
    @Nullable
    private SparseArray encoding = null;
    /**
     * Filled by pcfReadTOC; pcfSeekToType and pcfHasType assert it is set.
     */
    @Nullable
    private PCFTable[] tables = null;
    private FontInfoBuilder fontInfo = null;
    /**
     * Whole font file contents, set only for the duration of execute; every pcfGet helper reads
     * from its current position.
     */
    private ByteBuffer buffer = null;
    /**
     * One CharInfo per glyph, filled by getMetrics; readBitmapInfo and getInkMetrics rely on its
     * size, and readBitmapInfo attaches each glyph's bits to it.
     */
    private List<CharInfo> metrics = null;
    private byte[] bitmaps = null;
    private List<XCharInfo> inkMetrics = null;


    public PCFReader(IFontStream fontStream) {
        super(fontStream);
    }

    /**
     * Reads the stream to its end in 8 KB chunks so the whole file is in memory before parsing,
     * since tables are reached by absolute offsets rather than in order. Any failure, I/O or
     * otherwise, is logged with the font file name and gives a null result.
     */
    @Override
    @Nullable
    protected synchronized Object execute(Callable callable) {
        InputStream is = null;
        try {
            is = getInputStream();
            byte[] buf = new byte[8192];
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(8192);
            int numRead = is.read(buf);
            while(numRead != -1) {
                byteStream.write(buf, 0, numRead);
                numRead = is.read(buf);
            }
            buffer = ByteBuffer.wrap(byteStream.toByteArray());
            return callable.call();
        } catch (IOException e) {
            logger.warn("Could not read PCF font:"+fontStream.getFontFileName(), e);
            return null;
        } catch (Exception e) {
            logger.warn("Could not read PCF font:"+fontStream.getFontFileName(), e);
            return null;
        } finally {
            Closer.close(is);
            // Cleared after every call, success or not, so the file bytes are not retained and the
            // helpers cannot read outside execute.
            buffer = null;
        }
    }

    /**
     * Hook for subclasses that wrap the raw font stream, such as decompressors; this default only
     * adds buffering.
     */
    protected InputStream getInputStream() throws IOException {
        return new BufferedInputStream(fontStream.getInputStream());
    }

    @Override
    @NotNull
    protected synchronized Font parseFont(BitmapFormat format, FontID fontID) throws BitmapFontFormatException {
        // Table of contents and properties come first, because every later step seeks through the
        // tables array that this fills.
        readCommonPortion();

        // When BDF accelerators exist the plain accelerator table is not read here; the BDF one is
        // read last, after the encodings, so its values are the ones left in fontInfo.
        boolean hasBDFAccelerators = pcfHasType(PCF_BDF_ACCELERATORS);
        if(!hasBDFAccelerators) {
            pcfGetAccel(PCF_ACCELERATORS);
        }

        // Metrics must precede bitmaps and ink metrics, which compare their counts with
        // metrics.size().
        getMetrics();

        readBitmapInfo(format);
        getInkMetrics();
        getEncodings();

        if(hasBDFAccelerators) {
            pcfGetAccel(PCF_BDF_ACCELERATORS);
        }

        // The font name is the string value of the FONT property; it stays null if no such
        // property exists.
        String fontAtom = "FONT";
        String fontname = null;
        for (IFontProperty prop : fontInfo.getProps()) {
            if (prop.getName().equals(fontAtom)) {
                fontname = prop.getStringValue();
                break;
            }
        }

        return new Font(fontname, fontID, fontInfo.build(),
                                 format, metrics, inkMetrics, encoding);
    }

    /**
     * Entries equal to -1 mark absent glyphs: they clear allExist and leave that slot of encoding
     * unset. Other entries are stored masked to unsigned, so 0x8000 stays 32768 instead of
     * becoming negative.
     */
    private void getEncodings()
        throws BitmapFontFormatException {
        final int format = getEncoding();
        fontInfo.setAllExist(true);
        for(int i = 0; i < nEncoding; i++) {
            short encodingOffset = pcfGetINT16(format);
            if(encodingOffset == -1) {
                fontInfo.setAllExist(false);
            } else {
                assert encoding != null;
                encoding.set(i, encodingOffset & 0xFFFF);
            }
        }
    }

    /**
     * The ink metrics table is optional; when it is absent nothing is read and inkMetrics is left
     * as it was.
     */
    private void getInkMetrics()
        throws BitmapFontFormatException {
        if(pcfSeekToType(PCF_INK_METRICS) != null) {
            final int format = pcfGetLSB32();
            if(!(isFormatMatch(format, PCF_DEFAULT_FORMAT) || isFormatMatch(format, PCF_COMPRESSED_METRICS))) {
                throw new BitmapFontFormatException("format mismatch");
            }
            int nInkMetrics;
            // Uncompressed tables give a 32-bit count, compressed ones a 16-bit count read as
            // unsigned.
            if(isFormatMatch(format, PCF_DEFAULT_FORMAT)) {
                nInkMetrics = pcfGetINT32(format);
            } else {
                nInkMetrics = pcfGetINT16(format) & 0xFFFF;
            }

            if(nInkMetrics != metrics.size()) {
                throw new BitmapFontFormatException("nInkMetrics mismatched n metrics");
            }

            inkMetrics = new ArrayList<>(nInkMetrics);
            for(int i = 0; i < nInkMetrics; i++) {
                if(isFormatMatch(format, PCF_DEFAULT_FORMAT)) {
                    inkMetrics.add(pcfGetMetric(format));
                } else {
                    inkMetrics.add(pcfGetCompressedMetric());
                }
            }
        }
    }

    private void readBitmapInfo(BitmapFormat bitmapFormat)
        throws BitmapFontFormatException {
        pcfSeekToRequiredType(PCF_BITMAPS);
        final int format = pcfGetLSB32();
        if(!isFormatMatch(format, PCF_DEFAULT_FORMAT)) {
            throw new BitmapFontFormatException("format mismatch");
        }

        final int nBitmaps = pcfGetINT32(format);

        if(nBitmaps != metrics.size()) {
            throw new BitmapFontFormatException("nBitmaps != nMetrics");
        }

        final int[] offsets = new int[nBitmaps];
        for(int i = 0; i < nBitmaps; i++) {
            offsets[i] = pcfGetINT32(format);
        }

        // The table stores four total sizes, one per glyph pad index 0 to 3; the entry for the
        // file's own pad sizes the bytes that follow, and the entry for the target pad sizes any
        // repadded copy.
        final int[] bitmapSizes = new int[4];
        for(int i = 0; i < 4; i++) {
            bitmapSizes[i] = pcfGetINT32(format);
        }

        final int sizeBitmaps = bitmapSizes[pcfGlyphPadIndex(format)];
        // Rejects a size larger than the bytes left in the buffer before allocating.
        checkCount(sizeBitmaps, 1);

        bitmaps = new byte[sizeBitmaps];
        buffer.get(bitmaps, 0, sizeBitmaps);

        /* Transform bit order if needed in accordance with bitmap format */
        if (pcfBitOrder(format) !=
            bitmapFormat.getBitOrder().getOrder()) {
            UtilBitmap.bitOrderInvert(bitmaps, sizeBitmaps);
        }

        /*
         * Transform byte and bit order together if they are different.  Note bit
         * order was fixed above, so they end up the same if inconsistent
         */
        if ((pcfByteOrder(format) == pcfBitOrder(format)) !=
            (bitmapFormat.getBitOrder() ==
             bitmapFormat.getByteOrder())) {
            // Example: file bytes little-endian with bits MSB-first, target both MSB-first; the
            // source pairing differs from the target's, so bytes are swapped within each scan unit
            // taken from the file's format.
            int scanUnitBytes;
            /* scan unit bytes is dictated by the source format */
            if(bitmapFormat.getBitOrder() == bitmapFormat.getByteOrder()) {
                scanUnitBytes = pcfScanUnit(format);
            } else { /* otherwise it's dictated by the target format */
                scanUnitBytes = bitmapFormat.getScanlineUnit().getUnitBytes();
            }


            // A one-byte unit needs no swap; any size other than 2 or 4 leaves the bytes as they
            // are.
            switch (scanUnitBytes) {
            case 1:
                break;
            case 2:
                UtilBitmap.twoByteSwap(bitmaps, sizeBitmaps);
                break;
            case 4:
                UtilBitmap.fourByteSwap(bitmaps, sizeBitmaps);
                break;
            }
        }

        /* repad the font to the target scanline pad if different */
        if (pcfGlyphPad(format) != bitmapFormat.getScanlinePad().getPadBytes()) {
            /* Pad of the bitmap used as input to code below */
            final int sizePadBitmaps = bitmapSizes[pcfSizeToIndex(bitmapFormat.getScanlinePad().getPadBytes())];
            // Sized by the total the file records for the target pad.
            final byte[] padBitmaps = new byte[sizePadBitmaps];
            int old;
            int newIndex = 0;

            for(int i = 0; i < nBitmaps; i++) {
                old = offsets[i];
                final XCharInfo metric = metrics.get(i).getBitmapMetrics();
                // Offsets are rewritten to positions in padBitmaps, advancing by what repadBitmap
                // returns, so the slicing loop below reads the repadded array.
                offsets[i] = newIndex;
                newIndex += UtilBitmap.repadBitmap(bitmaps, padBitmaps,
                                                   old, newIndex,
                                                   pcfGlyphPad(format),
                                                   bitmapFormat.getScanlinePad().getPadBytes(),
                                                   metric.glyphWidthInPixels(),
                                                   metric.glyphHeightInPixels());
            }

            bitmaps = padBitmaps;
        }

        // Break out begin set bitmap info for each character.
        for(int i = 0; i < nBitmaps; i++) {
            // Each glyph spans from its offset to the next glyph's offset, the last one to the end
            // of the array; e.g. offsets 0, 8, 20 in a 32-byte array give 8, 12 and 12 bytes.
            int nextOffset = i == nBitmaps-1 ? bitmaps.length : offsets[i+1];
            byte[] newBits = new byte[nextOffset-offsets[i]];
            System.arraycopy(bitmaps, offsets[i], newBits, 0, newBits.length);
            metrics.get(i).setBits(newBits);
        }
    }

    private void getMetrics()
        throws BitmapFontFormatException {
        pcfSeekToRequiredType(PCF_METRICS);
        final int format = pcfGetLSB32();
        if(!(isFormatMatch(format, PCF_DEFAULT_FORMAT) || isFormatMatch(format, PCF_COMPRESSED_METRICS))) {
            throw new BitmapFontFormatException("format mismatch");
        }
        int nMetrics;
        if(isFormatMatch(format, PCF_DEFAULT_FORMAT)) {
            nMetrics = pcfGetINT32(format);
            // Uncompressed metrics take 12 bytes (six 16-bit fields) and compressed ones 5 bytes,
            // which bounds the count by the bytes left.
            checkCount(nMetrics, 12);
        } else {
            nMetrics = pcfGetINT16(format) & 0xFFFF;
            checkCount(nMetrics, 5);
        }
        metrics = new ArrayList<>(nMetrics);
        for(int i = 0; i < nMetrics; i++) {
            final XCharInfo xci;
            if(isFormatMatch(format, PCF_DEFAULT_FORMAT)) {
                xci = pcfGetMetric(format);
            } else {
                xci = pcfGetCompressedMetric();
            }
            //noinspection ConstantConditions
            metrics.add(CharInfo.factory(xci));
        }
    }

    /**
     * Also replaces fontInfo with a fresh builder, so each parse starts from empty font info.
     */
    private void readCommonPortion()
        throws BitmapFontFormatException {
        fontInfo = new FontInfoBuilder();

        pcfReadTOC();
        pcfGetProperties();
    }

    /**
     * Reads only what font info needs: one accelerator table, preferring the BDF one, and the
     * encoding table, scanned solely to set allExist. Glyph metrics and bitmaps are not read, and
     * the encoding offsets are not stored.
     */
    @Override
    @NotNull
    protected synchronized FontInfo parseFontInfo()
        throws BitmapFontFormatException {
        readCommonPortion();

        boolean hasBDFAccelerators = pcfHasType(PCF_BDF_ACCELERATORS);
        if(!hasBDFAccelerators) {
            pcfGetAccel(PCF_ACCELERATORS);
        } else {
            pcfGetAccel(PCF_BDF_ACCELERATORS);
        }

        final int format = getEncoding();
        fontInfo.setAllExist(true);
        for(int i = 0; i < nEncoding; i++) {
            short encodingOffset = pcfGetINT16(format);
            if(encodingOffset == -1) {
                fontInfo.setAllExist(false);
            }
        }

        fontInfo.fontComputeInfoAccelerators();

        final FontInfo info = fontInfo.build();
        return info;

    }

    /**
     * Compressed metrics are five unsigned bytes biased by 0x80, e.g. 0x85 gives 5 and 0x7F gives
     * -1; the sixth field is zero. Java evaluates arguments left to right, so bytes are taken in
     * file order.
     */
    private XCharInfo pcfGetCompressedMetric() {
        return XCharInfo.factory(pcfGetINT8() - 0x80,
                                 pcfGetINT8() - 0x80,
                                 pcfGetINT8() - 0x80,
                                 pcfGetINT8() - 0x80,
                                 pcfGetINT8() - 0x80, (short)0);
    }

    /**
     * Returns the next byte as an unsigned value from 0 to 255.
     */
    private int pcfGetINT8() {
        return buffer.get()&BYTE_MASK;
    }

    private static final int PCF_LSB_SHIFT = 8;

    private static ByteOrder pcfByteOrder(int byteOrder) {
        return (byteOrder & PCF_BYTE_MASK) != 0 ? BIG_ENDIAN : LITTLE_ENDIAN;
    }

    /**
     * Little-endian read used for the header, the table of contents and every table's format word,
     * whatever byte order that format word then selects; e.g. bytes 01 02 03 04 give 0x04030201.
     */
    private int pcfGetLSB32() {
        int i = buffer.get()&BYTE_MASK;
        i |= (buffer.get()&BYTE_MASK)<<PCF_LSB_SHIFT;
        i |= (buffer.get()&BYTE_MASK)<<(2*PCF_LSB_SHIFT);
        i |= (buffer.get()&BYTE_MASK)<<(3*PCF_LSB_SHIFT);
        return i;
    }


    /**
     * Reads from offset 0: version word, table count, then four little-endian words per entry.
     * Running out of bytes is reported as a format error.
     */
    private void pcfReadTOC()
        throws BitmapFontFormatException {
        try {
            buffer.position(0);
            int version = pcfGetLSB32();
            if(version != PCF_FILE_VERSION) {
                throw new BitmapFontFormatException("illegal PCF file version, was 0x"+Integer.toHexString(version)+", expected 0x"+Integer.toHexString(PCF_FILE_VERSION));
            }
            int count = pcfGetLSB32();
            // Each entry takes 16 bytes, so the count cannot exceed the remaining bytes divided by
            // 16.
            checkCount(count, 16);
            tables = new PCFTable[count];
            for(int i = 0; i < count; i++) {
                tables[i] = new PCFTable();
                tables[i].type = pcfGetLSB32();
                tables[i].format = pcfGetLSB32();
                tables[i].size = pcfGetLSB32();
                tables[i].offset = pcfGetLSB32();
            }
        } catch(BufferUnderflowException bue){
            throw new BitmapFontFormatException("unexpected EOF in PCF file", bue);
        }
    }

    // Must call pcfReadTOC first
    private void pcfGetProperties()
        throws BitmapFontFormatException {

        int nProps;
        int[] nameOffsets;
        int[] values;
        boolean[] isStringProp;
        {
            // Each property entry is a name offset, a one-byte string flag and a value, 9 bytes in
            // all, hence the count check below; the offsets index into the string pool that
            // follows the entries.
            pcfSeekToRequiredType(PCF_PROPERTIES);
            final int format = pcfGetLSB32();
            if(!isFormatMatch(format, PCF_DEFAULT_FORMAT)) {
                throw new BitmapFontFormatException("pcfGetProperties: format mismatch: "+format+" to default "+PCF_DEFAULT_FORMAT);
            }
            nProps = pcfGetINT32(format);
            checkCount(nProps, 9);
            nameOffsets = new int[nProps];
            values = new int[nProps];
            isStringProp = new boolean[nProps];
            for(int i = 0; i < nProps; i++) {
                nameOffsets[i] = pcfGetINT32(format);
                isStringProp[i] = (byte)pcfGetINT8() != 0;
                values[i] = pcfGetINT32(format);
            }
            // Skip 0, 1, 2, or 3 bytes.
            if((nProps&3)!=0) {
                // Entries take 9 bytes each and 9n mod 4 equals n mod 4, so this realigns to 4
                // bytes; e.g. 5 properties end 45 bytes in and skip 3.
                final int i = 4 - (nProps&3);
                buffer.position(buffer.position()+i);
            }

            // Pool of zero-terminated strings holding property names and string values.
            int stringSize = pcfGetINT32(format);
            checkCount(stringSize, 1);
            byte[] stringData = new byte[stringSize];
            buffer.get(stringData, 0, stringSize);
            // Decoded with the platform default charset.
            String strings = new String(stringData);

            final FontProp[] props = new FontProp[nProps];

            for(int i = 0; i < nProps; i++) {
                // Names and string values run from their offset up to the next zero byte.
                String nameAtom = strings.substring(nameOffsets[i]);
                nameAtom = nameAtom.substring(0, nameAtom.indexOf(0));
                if(isStringProp[i]) {
                    String valueAtom = strings.substring(values[i]);
                    valueAtom = valueAtom.substring(0, valueAtom.indexOf(0));
                    props[i] = new FontProp(nameAtom, valueAtom);
                } else {
                    // Non-string properties keep the raw integer value.
                    props[i] = new FontProp(nameAtom, values[i]);
                }
            }

            fontInfo.setNprops(nProps);
            fontInfo.setProps(props);
        }
    }

    /**
     * Same as pcfSeekToType, but a missing table is a format error.
     */
    private PCFSeekToTypeResult pcfSeekToRequiredType(int type)
        throws BitmapFontFormatException {
        final PCFSeekToTypeResult result = pcfSeekToType(type);
        if(result == null) {
            throw new BitmapFontFormatException("pcfSeekToType: missing type " + type + " in tables");
        } else {
            return result;
        }
    }

    /**
     * Positions the buffer at the table of the given type and returns its format and size,
     * or null if there is no such table.
     **/
    @Nullable
    private PCFSeekToTypeResult pcfSeekToType(int type) {
        // The first entry with a matching type wins; if none matches, the buffer position is not
        // changed.
        PCFSeekToTypeResult result = null;
        assert tables != null;
        for(int i = 0; i < tables.length; i++) {
            if(tables[i].type == type) {
                buffer.position(tables[i].offset);
                result = new PCFSeekToTypeResult();
                result.format = tables[i].format;
                result.size = tables[i].size;
                break;
            }
        }
        return result;
    }

    /**
     * Dividing the remaining bytes instead of multiplying by count avoids int overflow; e.g. count
     * 100 at 12 bytes each with 1000 bytes left fails, since 1000 / 12 is 83.
     */
    private void checkCount(int count, int bytesPerEntry)
        throws BitmapFontFormatException {
        if(count < 0 || count > buffer.remaining() / bytesPerEntry) {
            throw new BitmapFontFormatException("count out of range in PCF file: "+count);
        }
    }

    /**
     * Compares only the layout bits above the low byte, so differing byte order or pad settings
     * still match.
     */
    private boolean isFormatMatch(int fmt1, int fmt2) {
        return (fmt1 & PCF_FORMAT_MASK) == (fmt2 & PCF_FORMAT_MASK);
    }

    /**
     * Byte order comes from bit 2 of the table's format word.
     */
    private int pcfGetINT32(int format) {
        int i;
        if(pcfByteOrder(format) == BIG_ENDIAN) {
            i = (buffer.get()&BYTE_MASK)<<(3*PCF_LSB_SHIFT);
            i |= (buffer.get()&BYTE_MASK)<<(2*PCF_LSB_SHIFT);
            i |= (buffer.get()&BYTE_MASK)<<PCF_LSB_SHIFT;
            i |= buffer.get()&BYTE_MASK;
        } else {
            i = pcfGetLSB32();
        }
        return i;
    }



    private boolean pcfHasType(int type) {
        assert tables != null;
        for(PCFTable table : tables) {
            if(table.type==type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both accelerator table types share this layout. Six leading bytes are skipped, the draw
     * direction byte must index a DrawDirection constant, and the overlap fields are read only to
     * advance the buffer.
     */
    private void pcfGetAccel(int type)
        throws BitmapFontFormatException {

        {
            pcfSeekToRequiredType(type);
            int format = pcfGetLSB32();
            if(!(isFormatMatch(format, PCF_DEFAULT_FORMAT) || isFormatMatch(format, PCF_ACCEL_W_INKBOUNDS))) {
                throw new BitmapFontFormatException("Format mismatch: format "+format+" matched neither default format nor inkbounds");
            }

            // Get CARD8's
            buffer.get();
            buffer.get();
            buffer.get();
            buffer.get();
            buffer.get();
            buffer.get();
            int drawDirection = pcfGetINT8();
            if(drawDirection >= DrawDirection.values().length) {
                throw new BitmapFontFormatException("DrawDirection out of bounds: "+drawDirection);
            }
            fontInfo.setDrawDirection(DrawDirection.values()[drawDirection]);
            fontInfo.setCachable(true);
            pcfGetINT8(); //noOverlap
            // Ascent and descent are stored as 32-bit values and truncated to short.
            fontInfo.setFontAscent((short) pcfGetINT32(format));
            fontInfo.setFontDescent((short) pcfGetINT32(format));
            pcfGetINT32(format); //maxOverlap
            fontInfo.setMinBounds(pcfGetMetric(format));
            fontInfo.setMaxBounds(pcfGetMetric(format));

            // Without the inkbounds layout, ink bounds are copied from the logical bounds.
            if(isFormatMatch(format, PCF_ACCEL_W_INKBOUNDS)) {
                fontInfo.setInkMinBounds(pcfGetMetric(format));
                fontInfo.setInkMaxBounds(pcfGetMetric(format));
            } else {
                fontInfo.setInkMinBounds(fontInfo.getMinBounds());
                fontInfo.setInkMaxBounds(fontInfo.getMaxBounds());
            }
        }
    }

    /**
     * Six 16-bit fields in the table's byte order, 12 bytes per metric.
     */
    private XCharInfo pcfGetMetric(int format) {
        return
            XCharInfo.factory(pcfGetINT16(format),
                                 pcfGetINT16(format),
                                 pcfGetINT16(format),
                                 pcfGetINT16(format),
                                 pcfGetINT16(format),
                                 pcfGetINT16(format)
        );
    }


    /**
     * Big-endian example: bytes FF FF give 0xFFFF, cast to short -1, which getEncodings treats as
     * a missing glyph.
     */
    private short pcfGetINT16(int format)
    {
        int i;
        if (pcfByteOrder(format) == BIG_ENDIAN) {
            i = (buffer.get()&BYTE_MASK)<<PCF_LSB_SHIFT;
            i |= buffer.get()&BYTE_MASK;
        } else {
            i = buffer.get()&BYTE_MASK;
            i |= (buffer.get()&BYTE_MASK)<<PCF_LSB_SHIFT;
        }
        return (short) i;
    }

    /**
     * Reads the encoding header into fontInfo and leaves the buffer at the first encoding entry,
     * returning the format word used to read those entries.
     */
    private int getEncoding()
        throws BitmapFontFormatException {
        pcfSeekToRequiredType(PCF_BDF_ENCODINGS);
        final int format = pcfGetLSB32();
        if(!isFormatMatch(format, PCF_DEFAULT_FORMAT)) {
            throw new BitmapFontFormatException("format mismatch");
        }
        fontInfo.setFirstCol(pcfGetINT16(format));
        fontInfo.setLastCol(pcfGetINT16(format));
        fontInfo.setFirstRow(pcfGetINT16(format));
        fontInfo.setLastRow(pcfGetINT16(format));
        fontInfo.setDefaultChar(new XChar(pcfGetINT16(format)));

        // One slot per column and row pair; e.g. columns 0x20 to 0x7E in a single row 0 give 95 *
        // 1 = 95.
        nEncoding = (fontInfo.getLastCol()-fontInfo.getFirstCol()+1) *
            (fontInfo.getLastRow()-fontInfo.getFirstRow()+1);

        encoding = new SparseArray(nEncoding, 128);
        return format;
    }
}
