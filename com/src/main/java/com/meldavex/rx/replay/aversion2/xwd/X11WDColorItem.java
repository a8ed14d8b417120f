package com.meldavex.rx.replay.aversion2.xwd;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.dix.colormap.IndexedEntry;
import com.meldavex.rx.xserver.dix.colormap.XRGB;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents one indexed entry in an X11WD colormap.
 */
public class X11WDColorItem extends IndexedEntry
{
    /**
     * The item is accepted only when flags equals 7, the three low bits set.
     */
    public static final int ALL_COLORS = 0x0007;    //0b00000111;

    /**
     * 4 bytes pixel + 3 × 2 bytes color + 1 byte flags + 1 byte padding = 12.
     */
    public static final int SIZE = 12;

    /**
     * Build the color map item from the next buffer of the given factory.
     *
     * @param factory factory from which to extract byte buffers
     * @return The color map item extracted from the buffer.
     */
    @NotNull
    public static X11WDColorItem build(
        final IXByteBufferFactory factory)
        throws IOException
    {
        final XByteBuffer buffer = factory.buildBuffer(SIZE, "ColorItem");

        // Fields are read in file order: pixel, red, green, blue, flags.
        final UInt pixel = UInt.get(buffer);

        final XRGB color = new XRGB(
                                buffer.getCARD16(),
                                buffer.getCARD16(),
                                buffer.getCARD16());

        final short flags = buffer.getCARD8();

        // Any other flags value, including a partial color set, makes the item rejected.
        if (flags != ALL_COLORS) {
            throw new IllegalArgumentException("Not all colors are used (unsupported); pixel=" + pixel + ", color=" + color.toString() + ", flags=" + flags);
        }

        return new X11WDColorItem(pixel.value, color);
    }

    //build a color item
    public static X11WDColorItem build(int pixel, int red, int green, int blue)
    {
        //UInt is to sign-off pixel as unsigned int
        return new X11WDColorItem(
                        new UInt(pixel).value,
                        new XRGB(red, green, blue));
    }

    private X11WDColorItem(int pixel, XRGB color)
    {
        super(pixel, color);
    }

    public XByteBuffer toXByteBuffer()
    {
        // Writes the same 12-byte layout that build reads, always with all flags set.
        XByteBuffer buff = XWDBufferFactory.create(SIZE);
        buff.putCARD32asInt(this.pixel);
        buff.putCARD16(this.color.getRed());
        buff.putCARD16(this.color.getGreen());
        buff.putCARD16(this.color.getBlue());
        buff.putByte(ALL_COLORS);
        buff.putByte(0);  //padding
        // Flipped so the bytes are read out starting at the pixel field.
        buff.flip();
        return buff;
    }

    public void write(final WritableByteChannel channel) throws IOException
    {
        XByteBuffer buff = this.toXByteBuffer();
        buff.get(channel);
    }
}
