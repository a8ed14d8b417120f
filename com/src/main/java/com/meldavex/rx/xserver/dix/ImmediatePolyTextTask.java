/*
 * Walks a poly-text item list from a request buffer and draws each text element through the GC,
 * moving x along as it goes. An item is either a font change (a 0xff tag followed by a four-byte
 * big-endian font id) or a text element: a count byte, a signed x delta byte, then count
 * characters of charSize bytes each. offset and x are instance fields that run advances, so
 * drawing position carries from one element to the next and malformed input ends as a BadFont or
 * BadLength ErrorException.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.XString;
import com.meldavex.rx.xserver.dix.font.XString16;
import com.meldavex.rx.xserver.dix.font.XString8;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.List;

public class ImmediatePolyTextTask {
    private final Client client;
    private final Drawable drawable;
    private final GC gc;
    private final byte[] buffer;
    private int offset;
    private int x;
    private final int y;
    /**
     * A value of 1 selects 8-bit strings; any other value selects 16-bit strings.
     */
    private final int charSize;

    /**
     * Because this tag is checked first, a text element can never have a count of 255 in this
     * loop.
     */
    private static final byte FONTCHANGETAG = (byte) 0xff;
    /**
     * One count byte plus one x delta byte.
     */
    private static final int TEXTELTHEADER = 2;


    public ImmediatePolyTextTask(Client client, Drawable drawable, GC gc, byte[] buffer,
                                 int charSize, int x, int y) {
        this.client = client;
        this.drawable = drawable;
        this.gc = gc;
        this.buffer = buffer;
        this.offset = 0;
        this.x = x;
        this.y = y;
        this.charSize = charSize;
    }

    public void run() throws ErrorException {
        try {
            // The loop only starts an item while at least three bytes remain; with a 10-byte
            // buffer it stops once offset reaches 8, so one or two trailing bytes are ignored.
            while ((offset + TEXTELTHEADER) < buffer.length) {
                if (buffer[offset] == FONTCHANGETAG) {
                    offset++;
                    // The id is assembled most significant byte first. A font change cut short by
                    // the end of the buffer runs off the array and is turned into BadLength by the
                    // catch.
                    int fid = byteAsInt(buffer[offset++]) << 24
                            | byteAsInt(buffer[offset++]) << 16
                            | byteAsInt(buffer[offset++]) << 8
                            | byteAsInt(buffer[offset++]);

                    Font font = client.lookupFont(new FontID(fid));
                    if (font == null) {
                        throw new ErrorException("The FontID specified in a TextItem is invalid",
                                ErrorCode.BadFont, fid);
                    }
                    // The GC is only changed and revalidated when the font actually differs, so
                    // repeating the current font costs nothing.
                    if (font.getFontID() != gc.getFont().getFontID()) {
                        gc.changeFont(font);
                        gc.validateGC(drawable);
                    }
                    continue;
                }
                // Otherwise the current byte is read as a text element header. Running past the
                // end here is reported as BadLength by the catch below.
                int nChars = byteAsInt(buffer[offset]);
                // For example, at offset 0 with nChars 3 and charSize 2 the element needs 0 + 2 +
                // 6 = 8 bytes, so a buffer shorter than 8 fails here.
                if (((offset + TEXTELTHEADER + (nChars * charSize))) > buffer.length) {
                    throw new ErrorException("The length specified in a TextItem is invalid: " + nChars,
                            ErrorCode.BadLength);
                }
                offset++;

                // The delta is added as a signed byte, so 0xfe moves x two pixels left.
                x += buffer[offset++];
                if (nChars > 0) {
                    Font font = gc.getFont();
                    XString xString;
                    if (charSize == 1) {
                        xString = new XString8(buffer, offset, (nChars * charSize));
                    } else {
                        xString = new XString16(buffer, offset, (nChars * charSize));
                    }

                    List<CharInfo> chInfo = font.getGlyphList(xString);
                    // polyText returns the x after the drawn glyphs, which becomes the start for
                    // the next element's delta.
                    x = gc.polyText(drawable, x, y, chInfo);
                    offset += (nChars * charSize);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ErrorException(e.getLocalizedMessage(), ErrorCode.BadLength);
        }
    }

    /**
     * Used for the count and font id bytes, which are combined with Mask.BYTE_MASK instead of
     * being used as raw signed bytes like the x delta.
     */
    static int byteAsInt(byte value) {
        return ((int) value) & Mask.BYTE_MASK;
    }
}
