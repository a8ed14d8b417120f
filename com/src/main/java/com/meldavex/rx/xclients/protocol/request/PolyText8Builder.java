package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawPolyText8Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws 8-bit familiar Xserver strings to the specified drawable
 * in the specified graphics context. The x and y coordinates denote
 * the origin of the first string in the drawable.
 * <p/>
 * Additional strings and fonts can be drawn with the PolyText8 request.
 * This request can cause X Font character images to be loaded into the
 * server's cache.
 */
public class PolyText8Builder extends BuilderBase {
    /**
     * A first byte of 255 in an item marks a font switch instead of text, which is why text items
     * stop at 254 characters.
     */
    private static final int FONT_SHIFT_INDICATOR = 0xFF;

    private final List<Byte> data = new ArrayList<Byte>();
    public final RawDRAWABLE drawable;
    public final RawGCONTEXT gc;
    public int x;
    public int y;
    public byte[] buf;

    public PolyText8Builder(final XServerClient client, final int drawableID, final int gcID) {
        super(client);
        drawable = new RawDRAWABLE(drawableID);
        gc = new RawGCONTEXT(gcID);
        x = 0;
        y = 0;
    }

    // Note that the buffer will not be padded until this is done.
    public void send() {
        buf = new byte[data.size() + XByteBuffer.pad(data.size())];
        int i = 0;
        for (Byte b : data) {
            buf[i] = b;
            i++;
        }
        final RawPolyText8Request request = new RawPolyText8Request(client.getClientIndex(), client.getNextSequenceNumber(),
                drawable, gc, x, y, buf);
        client.sendRequest(request);
    }

    // As per X spec, the TEXTITEM8 is a union ... first byte of the record
    // denotes the action to perform based on value.
    // 0-254: Add the specified text with the current font.
    // 255 : Interpret the next four bytes as a FONT resource ID

    public PolyText8Builder setX(final int value) {
        x = value;
        return this;
    }

    public PolyText8Builder setY(final int value) {
        y = value;
        return this;
    }

    /**
     * Writes the 255 marker and then the font ID most significant byte first, whatever the client
     * byte order. For example, 0x00400001 becomes FF 00 40 00 01.
     */
    public PolyText8Builder setNextFont(final int fontID) {
        data.add((byte) FONT_SHIFT_INDICATOR);
        data.add((byte) (fontID >> 24));
        data.add((byte) (fontID >> 16));
        data.add((byte) (fontID >> 8));
        data.add((byte) fontID);
        return this;
    }

    /**
     * Each item is a length byte, a delta byte and the text bytes; setNextText(2, "hi") adds 02 02
     * 'h' 'i'. delta keeps only its low eight bits.
     */
    public PolyText8Builder setNextText(final int delta, final String text) {
        if (text.length() >= 255) {
            throw new IllegalArgumentException("Each TEXTELT8 entry cannot exceed 254 characters in text length");
        }

        // see docs for general layout
        data.add((byte) text.length());
        data.add((byte) delta);

        for (int i = 0; i < text.length(); i++) {
            // Bytes come from the platform default charset.
            data.add(text.getBytes()[i]);
        }
        return this;
    }
}
