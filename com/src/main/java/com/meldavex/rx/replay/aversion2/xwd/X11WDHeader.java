/*
 * Parses, validates, builds and serializes the X11 XWD header, which is twenty-five 32-bit fields
 * followed by an optional null-terminated Latin-1 window name. Both constructors set every field
 * first and only then call validateHeaderSize and buildPixmapFormats, because those two read the
 * finished fields. The resulting pixmap format list holds one entry for depth 1 and one for the
 * image depth. It answers the depth-keyed stride and bits-per-pixel queries of IImageFormats.
 * toXByteBuffer writes fields in exactly the order the reading constructor consumes them, so a
 * change to one sequence must be mirrored in the other.
 */
package com.meldavex.rx.replay.aversion2.xwd;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.util.CharsetFactory;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Order;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;
import com.meldavex.rx.xserver.protocol.imageformats.PixmapFormat;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XWD header structure as defined by X11.
 */
public class X11WDHeader implements IImageFormats {
    /**
     * Fixed part of the header: 25 CARD32 values at 4 bytes each gives 100. The file version
     * counts among them even though it is not kept as a field. headerSize exceeds this only by the
     * window name bytes.
     */
    public static final int XWD_X11_HEADER_BYTES = 100;
    /**
     * The only version accepted on read, and the value always written on serialization, since the
     * version is not stored per instance.
     */
    public static final int XWD_X11_FILE_VERSION = 7;
    /**
     * Latin 1 Charset for use in validating header size.
     */
    private static final Charset LATIN_1_CHARSET = CharsetFactory.getCharset("ISO-8859-1");
    /**
     * (CARD32 32) total length of the header, including null-terminated window name
     */
    @NotNull
    public final UInt headerSize;
    /**
     * (CARD32 32) image format
     */
    @NotNull
    public final Imaging imageFormat;
    /**
     * (CARD32 32) Depth of the image (number of planes).
     */
    @NotNull
    public final UInt imageDepth;
    /**
     * (CARD32 32) Width of the pixmap in pixels
     */
    @NotNull
    public final UInt imageWidth;
    /**
     * (CARD32 32) Height of the pixmap in pixels.
     */
    @NotNull
    public final UInt imageHeight;
    /**
     * (CARD32 32) (Pixmaps only): number of pixels to ignore at the beginning of the scanline.
     */
    @NotNull
    public final UInt imageLeftPad;
    /**
     * (CARD32 32) MSBFirst or LSBFirst.
     * Refers to the order of the bytes in the vector, not the bits within the byte.
     */
    @NotNull
    public final Order imageByteOrder;
    /**
     * (CARD32 32) Unit of the scanline in bits.
     * (Bitmpas only): must be 8, 16, or 32.
     * (Pixmaps only): Must be a supported Pixmap unit; see the Pixmap Format in the X11 protocol book.
     */
    @NotNull
    public final UInt bitmapScanlineUnit;
    /**
     * (CARD32 32) MSBFirst or LSBFirst.
     * Refers to the order of the bits within each byte.
     * See the Pixmap Format in X11 protocol book.
     */
    @NotNull
    public final Order bitmapBitOrder;
    /**
     * (CARD32 32) The number of bits of padding to insert after each scanline, which shall be 8, 16, or 32.
     */
    @NotNull
    public final UInt bitmapScanlinePad;
    /**
     * (CARD32 32) Number of bits in a single sample.
     * (Pixmaps only): must be constrained with depth in a legal Pixmap format; see the Pixmap Format in the X11 protocol book.
     */
    @NotNull
    public final UInt bitsPerPixel;
    /**
     * (CARD32 32) Number of bytes in each scanline.
     */
    @NotNull
    public final UInt bytesPerLine;
    /**
     * (CARD32 32) One of StaticGray, StaticColor, TrueColor, GrayScale, PseudoColor, or DirectColor.
     */
    @NotNull
    public final VisualClass visualClass;
    /**
     * (CARD32 32) Red mask from the visual structure for the pixmap, or 0.
     */
    @NotNull
    public final UInt redMask;
    /**
     * (CARD32 32) Green mask.
     */
    @NotNull
    public final UInt greenMask;
    /**
     * (CARD32 32) Blue mask.
     */
    @NotNull
    public final UInt blueMask;
    /**
     * (CARD32 32) The "bits in the mask" from the visual structure for the pixmap.
     */
    @NotNull
    public final UInt bitsPerRGBValue;
    /**
     * (CARD32 32) CARD32, maximum colormap entries.
     * This is the colormap_entries field from the Visual structure for the pixmap.
     */
    @NotNull
    public final UInt maxColormapEntries;
    /**
     * (CARD32 32) Number of distinct colors.
     * This is the map_entries field from the Colormap structure for the pixmap.
     */
    @NotNull
    public final UInt nColors;
    /**
     * (CARD32 32) Window width.
     */
    @NotNull
    public final UInt windowWidth;
    /**
     * (CARD32 32) Window height.
     */
    @NotNull
    public final UInt windowHeight;
    /**
     * (CARD32 32) Window x position.
     */
    @NotNull
    public final UInt windowX;
    /**
     * (CARD32 32) Window y position.
     */
    @NotNull
    public final UInt windowY;
    /**
     * (CARD32 32) Window border width.
     */
    @NotNull
    public final UInt windowBorderWidth;
    /**
     * (STRING 8:var) null-terminated window name string expressed in the ISO Latin-1 encoding
     */
    @NotNull
    public final String windowName;
    /**
     * The collection of pixmap formats that are defined for this image.
     */
    @NotNull
    private final List<PixmapFormat> pixmapFormats;

    /**
     * Read a new Header instance from the buffers supplied by the factory and compute its pixmap formats.
     * @param pBufferFactory factory providing access to the underlying buffer
     * @throws IOException if an I/O error occurs
     */
    public X11WDHeader(final IXByteBufferFactory pBufferFactory) throws IOException {
        // This first buffer covers only the fixed 100 bytes; the name, if any, is requested
        // separately once headerSize is known. Every read below advances the buffer, so the order
        // of these statements is the file layout.
        XByteBuffer buffer = pBufferFactory.buildBuffer(XWD_X11_HEADER_BYTES, "header");
        headerSize = UInt.get(buffer);
        // The version is checked and then discarded; a mismatch throws before any later field is
        // read.
        validateFileVersion(buffer.getCARD32asInt());
        // Enumerated fields are read as raw ints and mapped through validators that throw
        // IllegalArgumentException for any value verifyEnum does not recognize.
        imageFormat = validateImageFormat(buffer.getCARD32asInt());
        imageDepth = UInt.get(buffer);
        imageWidth = UInt.get(buffer);
        imageHeight = UInt.get(buffer);
        imageLeftPad = UInt.get(buffer);
        imageByteOrder = validateImageByteOrder(buffer.getCARD32asInt());
        bitmapScanlineUnit = UInt.get(buffer);
        bitmapBitOrder = validateBitmapBitOrder(buffer.getCARD32asInt());
        bitmapScanlinePad = UInt.get(buffer);
        bitsPerPixel = UInt.get(buffer);
        bytesPerLine = UInt.get(buffer);
        visualClass = validateVisualClass(buffer.getCARD32asInt());
        redMask = UInt.get(buffer);
        greenMask = UInt.get(buffer);
        blueMask = UInt.get(buffer);
        bitsPerRGBValue = UInt.get(buffer);
        maxColormapEntries = UInt.get(buffer);
        nColors = UInt.get(buffer);
        windowWidth = UInt.get(buffer);
        windowHeight = UInt.get(buffer);
        windowX = UInt.get(buffer);
        windowY = UInt.get(buffer);
        windowBorderWidth = UInt.get(buffer);
        // A headerSize of 100 or less means no name. Values below 100 still fail later in
        // validateHeaderSize, which requires exactly 100 for an empty name.
        if (headerSize.value <= XWD_X11_HEADER_BYTES) {
            windowName = "";
        } else {
            // Example: the name "xterm" gives headerSize 106, so nameLength is 6 and five
            // characters are read, the sixth byte being the terminator.
            final int nameLength = headerSize.value - XWD_X11_HEADER_BYTES;
            buffer = pBufferFactory.buildBuffer(nameLength, "header name");
            windowName = buffer.getSTRING8(nameLength - 1);  // omit the null byte
        }
        // Must run after windowName is set because it recomputes the expected size from the
        // decoded name; any mismatch with the stored size throws.
        validateHeaderSize();
        // Must come last: it reads the depth, bits per pixel, width, bytes per line and bitmap
        // scanline fields assigned above.
        pixmapFormats = buildPixmapFormats();
    }

    /**
     * Throws rather than returning a flag, so the reading constructor aborts on a file of any
     * other XWD version.
     */
    private void validateFileVersion(final int fileVersion) {
        if (fileVersion != XWD_X11_FILE_VERSION) {
            throw new IllegalArgumentException(
                    "Not an X11 version XWD file, expected " + XWD_X11_FILE_VERSION + ", got " + fileVersion);
        }
    }

    @NotNull
    private Imaging validateImageFormat(final int rawImageFormat) {
        // verifyEnum yields null for an unrecognized raw value; that null becomes an exception, so
        // the field is never null.
        final Imaging imaging = Enumerations.verifyEnum(Imaging.class, rawImageFormat);
        if (imaging == null) {
            throw new IllegalArgumentException("Invalid imageFormat value: " + rawImageFormat);
        }
        return imaging;
    }

    @NotNull
    private Order validateImageByteOrder(final int raw) {
        // Same Order enumeration as validateBitmapBitOrder; only the message differs, so a bad
        // value can be traced to the right field.
        final Order order = Enumerations.verifyEnum(Order.class, raw);
        if (order == null) {
            throw new IllegalArgumentException("Invalid imageByteOrder value: " + raw);
        }
        return order;
    }

    @NotNull
    private Order validateBitmapBitOrder(final int raw) {
        final Order order = Enumerations.verifyEnum(Order.class, raw);
        if (order == null) {
            throw new IllegalArgumentException("Invalid bitmapBitOrder value: " + raw);
        }
        return order;
    }

    @NotNull
    private VisualClass validateVisualClass(final int raw) {
        final VisualClass visual = Enumerations.verifyEnum(VisualClass.class, raw);
        if (visual == null) {
            throw new IllegalArgumentException("Invalid visualClass value: " + raw);
        }
        return visual;
    }

    private void validateHeaderSize() {
        // Example: the name "xterm" requires headerSize 106, and an empty name requires exactly
        // 100. The value-based constructor derives headerSize from this same expression, so in
        // practice this rejects only headers read from a buffer.
        if (headerSize.value != XWD_X11_HEADER_BYTES + getNameLength(windowName)) {
            throw new IllegalArgumentException(
                    "Incorrect header size (" + headerSize + ") with windowName: " + windowName);
        }
    }

    /**
     * Get the number of header bytes for the given windowName.
     * @param windowName to get byte length of
     * @return name byte count including the terminating null byte, or 0 for an empty name
     */
    private static int getNameLength(final String windowName) {
        // Latin-1 encodes each character as one byte, so for a non-empty name this is its
        // character count plus one for the null terminator. An empty name takes no bytes at all,
        // not even a terminator.
        return windowName.isEmpty() ? 0 : windowName.getBytes(LATIN_1_CHARSET).length + 1;
    }

    private List<PixmapFormat> buildPixmapFormats() {
        // The depth-1 entry is always present, so bitmapStride, which asks for depth 1, always
        // finds a format.
        final List<PixmapFormat> temp = new ArrayList<>();
        // The depth-1 format uses 1 bit per pixel and takes the header's bitmap scanline pad as
        // its pad.
        temp.add(
                new PixmapFormat(
                        1, 1, bitmapScanlinePad.value, bitmapScanlineUnit.value, bitmapScanlinePad.value));
        // A depth-1 image needs no second entry; findPixmapFormat would return the first depth-1
        // match anyway.
        if (imageDepth.value != 1) {
            // A pixel must hold all its planes. For example, depth 24 with 32 bits per pixel
            // passes, while depth 24 with 16 bits per pixel throws.
            if (bitsPerPixel.value < imageDepth.value) {
                throw new IllegalArgumentException(
                        String.format("The bitsPerPixel (%d) must be greater or equal to the depth (%d)",
                                bitsPerPixel.value, imageDepth.value));
            }
            temp.add(
                    new PixmapFormat(
                            imageDepth.value,
                            bitsPerPixel.value,
                            calcScanlinePad(bitsPerPixel.value, imageWidth.value, bytesPerLine.value),
                            bitmapScanlineUnit.value,
                            bitmapScanlinePad.value));
        }
        // Unmodifiable because getPixmapFormats hands out this list directly and equals and
        // hashCode depend on it.
        return Collections.unmodifiableList(temp);
    }

    /**
     * Calculate the appropriate value for scanline pad from the image data.
     * The first valid scanline pad (in order of increasing value) that is at least the number of bits per pixel
     * and whose padding of the image width matches the padding implied by the stride is taken.
     * @param pBitsPerPixel the number of bits per pixel (for instance 8, 32, etc.)
     * @param pImageWidth the number of pixels wide of the base (top left) image
     * @param pStride the number of bytes that each scanline takes up
     * @return the number of bits that each scanline is padded to
     * @throws IllegalArgumentException if no scanline pad matches the given parameters
     */
    protected static int calcScanlinePad(final int pBitsPerPixel, final int pImageWidth, final int pStride) {
        // Pixels narrower than a byte are packed into byte-sized units, while wider pixels each
        // form their own unit.
        final int scanlineUnit = Math.max(8, pBitsPerPixel);
        // For sub-byte pixels the width is rounded up to whole bytes: 10 pixels at 1 bit gives (10
        // + 7) / 8 = 2 units, i.e. 16 bits. Otherwise each pixel is one unit, so bitsForWidth
        // becomes width times bits per pixel.
        final int scanUnitsForPixels = pBitsPerPixel < 8 ? (pImageWidth * pBitsPerPixel + scanlineUnit - 1) / scanlineUnit : pImageWidth;
        final int bitsForWidth = scanlineUnit * scanUnitsForPixels;
        // Stride is in bytes; shifting left by 3 converts it to bits so it can be compared with
        // bitsForWidth.
        final int bitStride = pStride << 3;
        final int padBits = bitStride - bitsForWidth;
        // Worked example with candidate pads 8, 16 and 32: 8 bits per pixel, width 10 and stride
        // 12 give bitsForWidth 80 and padBits 16. Pads 8 and 16 divide 80 evenly and give 0
        // padding. Pad 32 leaves 80 % 32 = 16, which needs 16 bits of padding, a match, so 32 is
        // returned.
        for (final int pad : PixmapFormat.validScanlinePad) {
            if (pad >= pBitsPerPixel) {   // skip pads smaller than a pixel
                final int padIntrusion = bitsForWidth % pad;
                // Bits needed to reach the next multiple of pad; zero when the row already ends on
                // a boundary.
                final int padBitsAtThisPad  = padIntrusion == 0 ? 0 : pad - padIntrusion;
                if (padBitsAtThisPad == padBits) {
                    return pad;
                }
            }
        }
        // Reached when the stride carries more padding than any pad would require, or when it is
        // shorter than the pixel data, since a negative padBits never matches.
        throw new IllegalArgumentException("Could not calculate a scanline pad");
    }

    /**
     * Create a header from the given values.
     * @param pImageFormat designator of the format into which the image data is broken up
     * @param pImageDepth the number of planes to the image, allowing for discrete encoding of color data
     * @param pImageWidth the width of the image at the top of the image stack
     * @param pImageHeight the height of the image at the top of the image stack
     * @param pImageLeftPad the number of pixels at the start of the scanline that should be ignored
     * @param pImageByteOrder the order of bytes as they appear in the image data array
     * @param pBitmapScanlineUnit the number of bits that scanlines' lengths are in multiples of - they are padded
     *                            to that value (in bits per the X protocol definition)
     * @param pBitmapBitOrder the order of bits within a byte (MSB first or LSB first)
     * @param pBitmapScanlinePad the actual padding applied between the scanlines
     * @param pBitsPerPixel the number of bits that a single pixel (sample) takes in the image data array
     * @param pBytesPerLine total number of bytes in a scanline
     * @param pVisualClass one of the X defines; used to chose particular visual; specific to server
     * @param pRedMask red bitmask from the visual
     * @param pGreenMask green bitmask from the visual
     * @param pBlueMask blue bitmask from the visual
     * @param pBitsPerRGBValue number of bits per Red, Green, or Blue mask
     * @param pMaxColormapEntries maximum colormap entries of the visual
     * @param pNColors number of distinct colors
     * @param pWindowWidth window width
     * @param pWindowHeight window height
     * @param pWindowX window x position
     * @param pWindowY window y position
     * @param pWindowBorderWidth window border width
     * @param pWindowName window name
    */
    @SuppressWarnings("checkstyle:parametername")
    public X11WDHeader(
            final int pImageFormat,
            final int pImageDepth,
            final int pImageWidth,
            final int pImageHeight,
            final int pImageLeftPad,
            final int pImageByteOrder,
            final int pBitmapScanlineUnit,
            final int pBitmapBitOrder,
            final int pBitmapScanlinePad,
            final int pBitsPerPixel,
            final int pBytesPerLine,
            final int pVisualClass,
            final int pRedMask,
            final int pGreenMask,
            final int pBlueMask,
            final int pBitsPerRGBValue,
            final int pMaxColormapEntries,
            final int pNColors,
            final int pWindowWidth,
            final int pWindowHeight,
            final int pWindowX,
            final int pWindowY,
            final int pWindowBorderWidth,
            @NotNull final String pWindowName
    ) {
        // headerSize is derived from the name rather than passed in, so it always agrees with
        // windowName.
        headerSize = new UInt(XWD_X11_HEADER_BYTES + getNameLength(pWindowName));
        // Raw enum codes go through the same validators as in the reading constructor, so invalid
        // codes throw IllegalArgumentException here too.
        imageFormat = validateImageFormat(pImageFormat);
        imageDepth = new UInt(pImageDepth);
        imageWidth = new UInt(pImageWidth);
        imageHeight = new UInt(pImageHeight);
        imageLeftPad = new UInt(pImageLeftPad);
        imageByteOrder = validateImageByteOrder(pImageByteOrder);
        bitmapScanlineUnit = new UInt(pBitmapScanlineUnit);
        bitmapBitOrder = validateBitmapBitOrder(pBitmapBitOrder);
        bitmapScanlinePad = new UInt(pBitmapScanlinePad);
        bitsPerPixel = new UInt(pBitsPerPixel);
        bytesPerLine = new UInt(pBytesPerLine);
        visualClass = validateVisualClass(pVisualClass);
        redMask = new UInt(pRedMask);
        greenMask = new UInt(pGreenMask);
        blueMask = new UInt(pBlueMask);
        bitsPerRGBValue = new UInt(pBitsPerRGBValue);
        maxColormapEntries = new UInt(pMaxColormapEntries);
        nColors = new UInt(pNColors);
        windowWidth = new UInt(pWindowWidth);
        windowHeight = new UInt(pWindowHeight);
        windowX = new UInt(pWindowX);
        windowY = new UInt(pWindowY);
        windowBorderWidth = new UInt(pWindowBorderWidth);
        windowName = pWindowName;
        // Runs after windowName is set. buildPixmapFormats follows and may still throw, either for
        // bits per pixel below depth or for a stride no pad explains.
        validateHeaderSize();
        pixmapFormats = buildPixmapFormats();
    }

    @Override
    @NotNull
    public Order getBitmapBitOrder() {
        return bitmapBitOrder;
    }

    @Override
    @NotNull
    public Order getImageByteOrder() {
        return imageByteOrder;
    }

    @Override
    @NotNull
    public List<PixmapFormat> getPixmapFormats() {
        return pixmapFormats;
    }

    @Override
    public int getBitmapScanlineUnit() {
        return bitmapScanlineUnit.value;
    }

    @Override
    public int getBitmapScanlinePad() {
        return bitmapScanlinePad.value;
    }

    /**
     * Return the number of bytes it takes to hold the given pixels for the given depth.
     * @param width the number of pixels
     * @param depth the number of planes
     * @return the number of bytes required
     */
    @Override
    public int stride(final int width, final int depth) {
        // Only depth 1 and the image depth have formats; any other depth throws
        // IllegalStateException from findPixmapFormat.
        return findPixmapFormat(depth).stride(width);
    }

    /**
     * Return the number of bytes required to store the given width in one plane of the bitmap.
     * @param width the amount to calculate for
     * @return byte count
     */
    @Override
    public int bitmapStride(final int width) {
        // Relies on the depth-1 format that buildPixmapFormats always adds.
        return stride(width, 1);
    }

    @Override
    public int bitsPerPixel(final int depth) {
        return findPixmapFormat(depth).getBitsPerPixel();
    }

    /**
     * Find the pixmap format instance that corresponds to the given depth.
     * @param depth for which to find instance; an unknown depth is treated as an error
     * @return instance for the given depth
     */
    private PixmapFormat findPixmapFormat(final int depth) {
        // Linear search over at most two entries; the first format with a matching depth wins.
        for (final PixmapFormat format : pixmapFormats) {
            if (format.getDepth() == depth) {
                return format;
            }
        }
        throw new IllegalStateException("This depth is not defined for this XWD image: " + depth);
    }

    /**
     * Allocate the required buffer and serialize the contents.
     * @return buffer with all contents
     */
    public XByteBuffer toXByteBuffer() {
        // Sized exactly to headerSize, i.e. 100 plus the name and its terminator, and set
        // big-endian by the factory.
        final XByteBuffer buffer = XWDBufferFactory.create(headerSize.value);
        headerSize.put(buffer);
        // The version constant fills the slot the reading constructor checks and discards.
        buffer.putCARD32asInt(XWD_X11_FILE_VERSION);
        // Enumerations are written as their ordinal, so reading them back passes that ordinal to
        // verifyEnum.
        buffer.putCARD32asInt(imageFormat.ordinal());
        imageDepth.put(buffer);
        imageWidth.put(buffer);
        imageHeight.put(buffer);
        imageLeftPad.put(buffer);
        buffer.putCARD32asInt(imageByteOrder.ordinal());
        bitmapScanlineUnit.put(buffer);
        buffer.putCARD32asInt(bitmapBitOrder.ordinal());
        bitmapScanlinePad.put(buffer);
        bitsPerPixel.put(buffer);
        bytesPerLine.put(buffer);
        buffer.putCARD32asInt(visualClass.ordinal());
        redMask.put(buffer);
        greenMask.put(buffer);
        blueMask.put(buffer);
        bitsPerRGBValue.put(buffer);
        maxColormapEntries.put(buffer);
        nColors.put(buffer);
        windowWidth.put(buffer);
        windowHeight.put(buffer);
        windowX.put(buffer);
        windowY.put(buffer);
        windowBorderWidth.put(buffer);
        // An empty name writes nothing, not even a null byte, matching getNameLength returning 0.
        if (!windowName.isEmpty()) {
            // The name goes out without a terminator; the explicit zero byte that follows supplies
            // it and fills the extra byte counted in headerSize.
            buffer.putSTRING8(windowName, false);
            buffer.putByte((byte) 0);
        }
        // Switches the buffer from writing to reading, so a consumer sees the contents from
        // position 0.
        buffer.flip();
        return buffer;
    }

    /**
     * Write a segment of data to the given channel.
     * @param pChannel for the write operation
     * @throws IOException if an error occurs during write
     */
    public void write(final WritableByteChannel pChannel) throws IOException {
        // Builds a new serialized buffer on every call; nothing is cached between writes.
        toXByteBuffer().get(pChannel);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final X11WDHeader that = (X11WDHeader) obj;
        // Enum fields compare by identity. pixmapFormats is derived from other fields but is still
        // compared.
        return bitmapBitOrder == that.bitmapBitOrder
                && imageByteOrder == that.imageByteOrder
                && imageFormat == that.imageFormat
                && visualClass == that.visualClass
                && bitmapScanlinePad.equals(that.bitmapScanlinePad)
                && bitmapScanlineUnit.equals(that.bitmapScanlineUnit)
                && bitsPerPixel.equals(that.bitsPerPixel)
                && bitsPerRGBValue.equals(that.bitsPerRGBValue)
                && blueMask.equals(that.blueMask)
                && bytesPerLine.equals(that.bytesPerLine)
                && greenMask.equals(that.greenMask)
                && headerSize.equals(that.headerSize)
                && imageDepth.equals(that.imageDepth)
                && imageHeight.equals(that.imageHeight)
                && imageLeftPad.equals(that.imageLeftPad)
                && imageWidth.equals(that.imageWidth)
                && maxColormapEntries.equals(that.maxColormapEntries)
                && nColors.equals(that.nColors)
                && pixmapFormats.equals(that.pixmapFormats)
                && redMask.equals(that.redMask)
                && windowBorderWidth.equals(that.windowBorderWidth)
                && windowHeight.equals(that.windowHeight)
                && windowName.equals(that.windowName)
                && windowWidth.equals(that.windowWidth)
                && windowX.equals(that.windowX)
                && windowY.equals(that.windowY);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the multiplier 31, so equal headers produce
        // equal hashes.
        int result = headerSize.hashCode();
        result = 31 * result + imageFormat.hashCode();
        result = 31 * result + imageDepth.hashCode();
        result = 31 * result + imageWidth.hashCode();
        result = 31 * result + imageHeight.hashCode();
        result = 31 * result + imageLeftPad.hashCode();
        result = 31 * result + imageByteOrder.hashCode();
        result = 31 * result + bitmapScanlineUnit.hashCode();
        result = 31 * result + bitmapBitOrder.hashCode();
        result = 31 * result + bitmapScanlinePad.hashCode();
        result = 31 * result + bitsPerPixel.hashCode();
        result = 31 * result + bytesPerLine.hashCode();
        result = 31 * result + visualClass.hashCode();
        result = 31 * result + redMask.hashCode();
        result = 31 * result + greenMask.hashCode();
        result = 31 * result + blueMask.hashCode();
        result = 31 * result + bitsPerRGBValue.hashCode();
        result = 31 * result + maxColormapEntries.hashCode();
        result = 31 * result + nColors.hashCode();
        result = 31 * result + windowWidth.hashCode();
        result = 31 * result + windowHeight.hashCode();
        result = 31 * result + windowX.hashCode();
        result = 31 * result + windowY.hashCode();
        result = 31 * result + windowBorderWidth.hashCode();
        result = 31 * result + windowName.hashCode();
        result = 31 * result + pixmapFormats.hashCode();
        return result;
    }

    public PixelSpec getSampleModelData() {
        // For direct visuals the RGB masks describe the pixel layout. At depth 32, 0xFF000000 is
        // passed ahead of them as an extra mask; at any other depth 0 is passed.
        if (visualClass.isDirect()) {
            return PixelSpec.factory(
                    imageDepth.value,
                    imageDepth.value == 32 ? 0xFF000000 : 0,
                    redMask.value,
                    greenMask.value,
                    blueMask.value
            );
        }
        // All other visual classes are described by depth alone, and the stored masks are ignored.
        return PixelSpec.factory(imageDepth.value);
    }
}
