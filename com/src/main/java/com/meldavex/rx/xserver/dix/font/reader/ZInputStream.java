package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.xserver.dix.structures.Mask;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Decompression filter input stream.
 * <p/>
 * Uncompress LZW's on the fly.
 */
public final class ZInputStream extends InputStream {
    private final InputStream in;
    /**
     * The bytes we (de)compress
     */
    private final @NotNull byte[] inbuf;
    /**
     * buf data pointer
     */
    private       int             bufp;

    /**
     * bytes left in buf
     */
    private int left;

    /**
     * true if stream has been closed
     */
    private boolean closed;

    /**
     * Constructor; reads the .Z header from the given stream.
     */
    public ZInputStream(InputStream in, int size) throws IOException {
        this.in = in;
        // Size also sets the length of buf, which getcode fills with nBits bytes at a time. Size
        // must therefore be at least the header's maxbits (12 to 16).
        buf = new byte[size];
        inbuf = new byte[size];
        bufp = 0;
        left = 0;
        readHeader();
    }

    /**
     * Read a byte from the stream.
     *
     * @return The return stream byte, or -1 for stream end.
     */
    public int read() {
        // The decompressed buffer is drained; decode the next chunk. bufCompressedFill returns its
        // first byte and leaves the rest from index 1.
        if (left == 0)
            return bufCompressedFill();
        left--;
        // Mask because bytes are signed; the result is always 0 to 255.
        return inbuf[bufp++] & 0xff;
    }

    @Override public void close() throws IOException {
        // The closed flag keeps repeated close calls from closing the underlying stream twice.
        if (!closed) {
            super.close();
            in.close();
            closed = true;
        }
    }

    private static final int BITS          = 16;    /* setting the max number of bits to 16 */
    private static final int INIT_BITS     = 9;        /* initial number of bits/code */

    /**
     * Read .Z file header.
     */
    private void readHeader() throws IOException {
        // read magic header from input stream
        if (in.read() != magic_header[0] || in.read() != magic_header[1])
            throw new IOException("Not in .Z format");
        // read maxbits from stream
        int code;
        code = in.read();
        if (code == -1)
            throw new IOException("Unexpected EOF");
        // test maxbits
        maxbits = code & 0x1f;
        // The range 12 to 16 keeps maxbits - 12 a valid index (0 to 4) into hsize_table.
        if (maxbits > BITS || maxbits < 12)
            throw new IOException("Illegal value for maxbits: " + maxbits);
        int hsize = hsize_table[maxbits - 12];
        // The high bit of the third header byte selects block mode, in which code 256 resets the
        // tables and new entries start at 257.
        blockCompress = (code & BLOCK_MASK) != 0;
        // init LZW machine
        maxmaxcode = 1 << maxbits;
        tabSuffix = new byte[maxmaxcode];
        // Each hsize_table entry exceeds 1 << maxbits (5003 > 4096 up to 69001 > 65536), so every
        // code below maxmaxcode indexes tabPrefix.
        tabPrefix = new int[hsize];
        nBits = INIT_BITS;
        maxcode = maxCode(nBits);
        // init tables
        for (code = 255; code >= 0; --code) {
            tabPrefix[code] = 0;
            tabSuffix[code] = (byte) code;
        }
        freeEntry = blockCompress ? FIRST : 256;
        clearFlag = false;
        offset = 0;
        size = 0;
        stackp = 0;
        // The first code is always a literal byte and is emitted as is. -1 means the body is
        // empty.
        oldcode = getcode();
        finchar = (byte) oldcode;
        if (oldcode != -1)
            deStack[stackp++] = finchar;
    }

    /**
     * .Z file format constants
     */
    private static final int EOF                 = -1;
    private static final @NotNull int[] magic_header = {0x1f, 0x9d};
    private static final int BIT_MASK            = 0x1f;
    private static final int BLOCK_MASK          = 0x80;

    private static final int FIRST               = 257;
    private static final int CLEAR               = 256;
    private static final int STACK_SIZE          = 8192;
    private int    oldcode;
    private byte   finchar;
    private boolean blockCompress;

    private int     maxbits;
    private int     maxcode;
    private int     maxmaxcode;
    private int     freeEntry;
    private boolean clearFlag;
    private int     nBits;

    /**
     * Masks for the low n bits of a byte
     */
    private static final byte[] rmask = {
            (byte) 0x00, (byte) 0x01, (byte) 0x03, (byte) 0x07, (byte) 0x0f,
            (byte) 0x1f, (byte) 0x3f, (byte) 0x7f, (byte) 0xff,
    };

    /**
     * buf data.
     */
    private       byte[] buf     = new byte[BITS];
    private       int    offset;
    private       int    size;
    private final byte[] deStack = new byte[STACK_SIZE];
    private       int    stackp;
    private       byte[] tabSuffix;
    private int[] tabPrefix;
    private static final int[] hsize_table = {5003, 9001, 18013, 35023, 69001};

    /**
     * Uncompress the compressed input, and fill up the output buffer.
     */
    private int bufCompressedFill() {
        // index from which to fill inbuf
        int ibuf = 0;
        fill:
        while (ibuf < inbuf.length) {
            // if data available in deStack, fill inbuf
            while (stackp > 0 && ibuf < inbuf.length)
                inbuf[ibuf++] = deStack[--stackp];
            if (ibuf == inbuf.length || oldcode == EOF)
                break;
            /* Generate the new entries. */
            int code = getcode();
            if (code == EOF)
                break;

            // After a clear, clearFlag makes getcode drop back to 9-bit codes and start a fresh
            // group.
            if (code == CLEAR && blockCompress) {/* Reset the tables */
                for (code = 255; code >= 0; --code)
                    tabPrefix[code] = 0;
                clearFlag = true;
                freeEntry = FIRST - 1;
                code = getcode();
                if (code == EOF)
                    break;
            }

            // expand code in readed data
            int incode = code;
            if (code > freeEntry) {
                // code refers to an entry that does not exist yet: corrupt input
                stackp = 0;
                oldcode = EOF;
                break;
            }
            // Code equal to the entry not yet created: its string is the previous string plus that
            // string's first byte, so push finchar and decode oldcode.
            if (code == freeEntry) {
                deStack[stackp++] = finchar;
                code = oldcode;
            }
            // Follow the prefix chain, pushing suffixes, until a literal byte is reached.
            while (code >= 256) {
                if (stackp >= deStack.length - 1) {
                    // string longer than the stack can hold: corrupt input
                    stackp = 0;
                    oldcode = EOF;
                    break fill;
                }
                deStack[stackp++] = tabSuffix[code];
                code = tabPrefix[code];
            }
            finchar = tabSuffix[code];
            deStack[stackp++] = finchar;
            code = freeEntry;
            // Once all 1 << maxbits entries exist, the table stays fixed but decoding continues.
            if (code < maxmaxcode) {
                tabPrefix[code] = oldcode;
                tabSuffix[code] = finchar;
                freeEntry = code + 1;
            }
            // data in deStack will not be lost
            oldcode = incode;
        }
        // if no data remaining, return EOF
        if (ibuf == 0) {
            left = 0;
            return EOF;
        }
        // initialize input buffer
        bufp = 1;
        left = ibuf - 1;
        // return first input buffer byte
        return inbuf[0] & 0xff;
    }

    /**
     * Read from stream an 8 bit byte.
     */
    private int bufFileGet() {
        // I/O errors are treated as end of stream, so read never throws.
        try {
            return in.read();
        } catch (IOException e) {
            return EOF;
        }
    }

    /**
     * Read from compressed stream number of bits.
     */
    private int getcode() {
        // Codes are read in groups of nBits bytes (8 codes). A new group starts when the group is
        // used up, when the code width grows, or after a clear; the unread rest of the old group
        // is skipped.
        if (clearFlag || offset >= size || freeEntry > maxcode) {
            /*
             * If the next entry will be too big for the current code
             * size, then we must increase the size.  This implies reading
             * a new buffer full, too.
             */
            if (freeEntry > maxcode) {
                ++nBits;
                // At maxbits, maxcode becomes maxmaxcode, which freeEntry never exceeds, so the
                // width stops growing.
                if (nBits == maxbits)
                    maxcode = maxmaxcode;/* won't get any bigger now */
                else
                    maxcode = maxCode(nBits);
            }
            if (clearFlag) {
                nBits = INIT_BITS;
                maxcode = maxCode(nBits);
                clearFlag = false;
            }
            int i;
            int bp = 0;
            // fill buffer
            for (i = nBits; i > 0; --i) {
                int c = bufFileGet();
                if (c == EOF)
                    break;
                buf[bp++] = (byte) c;
            }
            // if EOF return EOF
            bp = 0;
            // No byte could be read for this group.
            if (i == nBits)
                return EOF;
            // set offset and buffer size
            size = nBits - i;
            offset = 0;
            // Usable bits end nBits - 1 before the group end, so a code is only read when all its
            // bits are present. For example, 9 full bytes at 9 bits give 72 - 8 = 64, allowing
            // offsets 0 to 63 for 8 codes.
            size = (size << 3) - (nBits - 1);
        }

        int rOff = offset;
        int bits = nBits;
        int bp   = 0;
        bp += rOff >> 3;
        rOff &= 7;
        // Codes are packed least significant bit first and span at most three bytes. For example,
        // at offset 9 with 9 bits: 7 bits come from byte 1 and 2 from byte 2.
        int code = (buf[bp++] >> rOff) & rmask[8 - rOff] & 0xff;
        bits -= (8 - rOff);
        rOff = 8 - rOff;
        if (bits >= 8) {
            code |= (buf[bp++] & 0xff) << rOff;
            rOff += 8;
            bits -= 8;
        }
        code |= (buf[bp] & rmask[bits]) << rOff;
        offset += nBits;
        return code;
    }

    /**
     * Define max code for compression code nbits
     */
    private static int maxCode(int n_bits) {
        return Mask.nBits(n_bits);
    }
}
