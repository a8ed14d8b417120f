package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.compressor.jdxpc.TextCompressorBase.TextCompressor;
import com.meldavex.rx.session.compressor.GLXRenderCmdEncoder;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.libjpegturbo.turbojpeg.TJCompressor;
import org.libjpegturbo.turbojpeg.TJException;

public final class XEncodeBuffer extends EncodeBuffer
{
    private static final Logger logger = LogManager.getLogger();
    private static final int LOSSY_COMPRESSION_THRESHOLD = 0xC000; // images larger than this many bytes are tried with JPEG
    
    private static final byte[] tinyBuffer = new byte[1];
    private final byte[] jpegBuf = new byte[0x100000];

    // This is the setting for the imageQuality property.
    private int compressionImageQuality;

    /**
     * Instantiate an XEncodeBuffer with the default image quality settings.
     */
    public XEncodeBuffer()
    {
    	super();
    }

    /**
     * Instantiate an XEncodeBuffer with the given image quality setting.
     *
     * @param imageQuality The setting passed to CompressionImageQuality.getSettings when images are compressed.
     */
    public XEncodeBuffer(int imageQuality)
    {
       // Without this constructor compressionImageQuality stays 0, and that is the value passed to
       // CompressionImageQuality.getSettings.
       super();
       this.compressionImageQuality = imageQuality;
    }

    //region INT8            
    /**
     * INT8 = BYTE
     */
    public void encodeINT8(byte value)
    {
        writeLowOrderNBits(value, 8);
    }

    public void encodeINT8(byte value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeINT8(byte value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeINT8(byte value, ByteCache cache, int bits)
    {
        cache.encodeWithCache(this, value, bits);
    }

    public void encodeINT8(byte value, ByteCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, value, bits, blockSize);
    }

    public void encodeLISTofINT8(byte[] array)
    {
        for (byte value : array)
        {
            writeLowOrderNBits(value, 8);
        }
    }

    public void encodeLISTofINT8(byte[] array, int bits, int blockSize)
    {
        for (byte value : array)
        {
            blockEncode(value, bits, blockSize);
        }
    }
    
    public void encodeLISTofINT8(byte[] array, ByteCache cache, int bits, int blockSize)
    {
        for (byte value : array)
        {
            cache.encodeWithCache(this, value, bits, blockSize);
        }
    }
    //endregion

    //region INT8             
    /**
     * INT8 = BYTE
     */
    public void encodeINT8asInt(int value)
    {
        writeLowOrderNBits(value, 8);
    }

    public void encodeINT8asInt(int value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeINT8asInt(int value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeINT8asInt(int value, ByteCache cache, int bits)
    {
        // The cast keeps the low 8 bits. Example: 200 reaches the cache as -56, the same bit
        // pattern.
        cache.encodeWithCache(this, (byte)value, bits);
    }

    public void encodeINT8asInt(int value, ByteCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, (byte)value, bits, blockSize);
    }

    //endregion

    //region INT16
    public void encodeINT16(short value)
    {
        writeLowOrderNBits(value, 16);
    }

    public void encodeINT16(short value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeINT16(short value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeINT16(short value, ShortCache cache, int bits)
    {
        cache.encodeWithCache(this, value, bits);
    }

    public void encodeINT16(short value, ShortCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, value, bits, blockSize);
    }

    public void encodeLISTofINT16(short[] array)
    {
        for (short value : array)
        {
            writeLowOrderNBits(value, 16);
        }
    }

    public void encodeLISTofINT16(short[] array, int bits, int blockSize)
    {
        for (short value : array)
        {
            blockEncode(value, bits, blockSize);
        }
    }

    public void encodeLISTofINT16(short[] array, ShortCache cache, int bits, int blockSize)
    {
        for (short value : array)
        {
            cache.encodeWithCache(this, value, bits, blockSize);
        }
    }

    /**
     * Encode the LISTofPoint for POLY_LINE and related.  Items are encoded as INT16 deltas from the previous point.
     * @param array List of pairs of numbers (points)
     * @param requestCache RequestCache.
     */
    public void encodeLISTofINT16(short[] array, RequestCache requestCache)
    {
        // A leading 1 bit selects the 3-value pattern form; 0 selects the per-point delta form.
        // The decoder must branch on this bit the same way.
        if (matchPointPattern1(array))
        {
            writeLowOrderNBits(1, 1);
            requestCache.polyLineCacheX[0].encodeWithCache(this, (int)array[0], 16);     //encode first x
            requestCache.polyLineCacheY[0].encodeWithCache(this, (int)array[1], 16);     //encode first y
            // array[4] - array[2] is the same width matchPointPattern1 recorded, so first x, first
            // y and width are enough to rebuild all 9 points.
            requestCache.polyLineCacheX[1].encodeWithCache(this, array[4] - array[2], 16);  //encode width
        }
        else
        {
            writeLowOrderNBits(0, 1);

            // Index 0 caches serve only the first point, whose delta from the starting (0,0)
            // equals its absolute coordinates. All later points use index 1 caches, which only see
            // true deltas.
            int looperPredadjust = 0;
            int prevX = 0;
            int prevY = 0;
            LISTofPOINT LISTofPOINT = new LISTofPOINT(array);
            for (LISTofPOINT.PointIterator pointIterator = LISTofPOINT.getIterator(false); pointIterator.isCurrentPointValid(); pointIterator.advanceToNextPoint())
            {
                int currentX = pointIterator.getX();
                int diffX = currentX - prevX;
                prevX = currentX;
                requestCache.polyLineCacheX[looperPredadjust].encodeWithCache(this, diffX, 16);

                int currentY = pointIterator.getY();
                int diffY = currentY - prevY;
                prevY = currentY;
                requestCache.polyLineCacheY[looperPredadjust].encodeWithCache(this, diffY, 16);

                looperPredadjust = 1;
            }
        }
    }

    // Coordinate deltas of a fixed 9-point shape.  MAX_VALUE marks a free width, MIN_VALUE its negation.
    public static final int[] pattern1Deltas = new int[]{12, 5,
            Integer.MAX_VALUE, 0,               //encode width
            11, -5,
            0, -7,
            -11, -5,
            Integer.MIN_VALUE, 0,
            -12, 5,
            0, 7
    };

    /**
     * Matches only an 18-short array, i.e. 9 points, whose successive x and y deltas equal
     * pattern1Deltas. Index i compares array[i + 2] - array[i], so even i are x deltas and odd i
     * are y deltas. Example with start (100,50) and width 30: (100,50) (112,55) (142,55) (153,50)
     * (153,43) (142,38) (112,38) (100,43) (100,50).
     */
    private boolean matchPointPattern1(short[] array)
    {
        if (array.length == 18)
        {
            int widthDelta = 0;
            for (int i = 0; i < pattern1Deltas.length; ++i)
            {
                if (pattern1Deltas[i] == Integer.MAX_VALUE) //  remember the width
                {
                    // The free width is taken from the third point's x minus the second point's x;
                    // a later MIN_VALUE entry must be exactly its negation, so the shape closes.
                    widthDelta = array[i + 2] - array[i];
                }
                else if (pattern1Deltas[i] == Integer.MIN_VALUE)
                {
                    if (array[i + 2] - array[i] != -widthDelta) //match negative of previous width
                    {
                        return false;
                    }
                }
                else if (array[i + 2] - array[i] != pattern1Deltas[i])
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Encode LIST_OF_POINT array to INT16 bit stream.
     *
     * @param array List of pairs of numbers (points)
     * @param cmode coordinate mode 0-absolute, otherwise relative
     * @param requestCache We stash point values for subsequent requests.
     */
    public void encodeLISTofINT16(short[] array, int cmode, RequestCache requestCache)
    {
        boolean isRelative = (cmode != 0);

        int looperPredadjust = 0;

        LISTofPOINT LISTofPOINT = new LISTofPOINT(array);
        for (LISTofPOINT.PointIterator pointIterator = LISTofPOINT.getIterator(false); pointIterator.isCurrentPointValid(); pointIterator.advanceToNextPoint())
        {
            if (isRelative)
            {
                requestCache.fillPolyXRelCache[looperPredadjust].encodeWithCache(this, pointIterator.getX(), 16);
                requestCache.fillPolyYRelCache[looperPredadjust].encodeWithCache(this, pointIterator.getY(), 16);
            }
            else    //absolute - check against recent points first
            {
                // Absolute points are first looked up in the 8-entry ring of recent points. A hit
                // costs 1 flag bit plus a 3-bit index, 0 to 7, instead of two cached coordinates.
                int recentPointIndex = 0;
                for (; recentPointIndex < 8; ++recentPointIndex)
                {
                    if (pointIterator.getX() == requestCache.fillPolyRecentX[recentPointIndex] && pointIterator.getY() == requestCache.fillPolyRecentY[recentPointIndex])
                    {
                        break;
                    }
                }

                if (recentPointIndex < 8)
                {
                    writeLowOrderNBits(1, 1);   //mark as requested recent point
                    writeLowOrderNBits(recentPointIndex, 3);
                }
                else
                {
                    writeLowOrderNBits(0, 1);  //mark as explicit coordinates

                    requestCache.fillPolyXAbsCache[looperPredadjust].encodeWithCache(this, pointIterator.getX(), 16);
                    requestCache.fillPolyYAbsCache[looperPredadjust].encodeWithCache(this, pointIterator.getY(), 16);

                    // Only explicitly sent points enter the ring, overwriting the oldest slot.
                    // Hits are not re-inserted, so the decoder must update its ring in exactly
                    // this order or later indexes point at different coordinates.
                    requestCache.fillPolyRecentX[requestCache.fillPolyIndex] = pointIterator.getX();
                    requestCache.fillPolyRecentY[requestCache.fillPolyIndex] = pointIterator.getY();
                    ++requestCache.fillPolyIndex;
                    // Wraps after slot 7, keeping the index within the 3 bits written above.
                    if (requestCache.fillPolyIndex == 8)
                    {
                        requestCache.fillPolyIndex = 0;
                    }

                }
            }
            if (looperPredadjust + 1 < 10)  //  points past the tenth all share the last cache
            {
                // looperPredadjust stops at 9, so every fillPoly cache array indexed with it needs
                // at least 10 entries.
                ++looperPredadjust;
            }
        }
    }

    /**
     * Encode LIST_OF_RECTANGLE to INT16 bit stream.
     * Each rectangle is given by x, y, width and height.
     * @param array array to be encoded
     * @param rawRECTANGLE RawRECTANGLE containing the x,y, width, and height description.
     * @param requestCache We stash point values for subsequent requests.
     * @param rectangleCaches The names of the four rectangle caches
     */
    public void encodeLISTofINT16(short[] array, RawRECTANGLE rawRECTANGLE, RequestCache requestCache, String[] rectangleCaches)
    {
        int arrayIndex = 0;
        while(arrayIndex < array.length)
        {
            // Encode x and y of rectangle.
            XEncodeBuffer xEncodeBuffer = this;
            // The array is consumed four shorts at a time as x, y, width, height, so its length
            // must be a multiple of 4.
            xEncodeBuffer.encodeINT16(array[arrayIndex++], requestCache.getShortCache(rectangleCaches[0], 8), 16);
            xEncodeBuffer.encodeINT16(array[arrayIndex++], requestCache.getShortCache(rectangleCaches[1], 8), 16);

            // Encode width and height of rectangle.
            xEncodeBuffer.encodeCARD16(array[arrayIndex++], requestCache.getShortCache(rectangleCaches[2], 8), 16);
            xEncodeBuffer.encodeCARD16(array[arrayIndex++], requestCache.getShortCache(rectangleCaches[3], 8), 16);
        }
    }

    //endregion

    //region INT16
    public void encodeINT16asInt(int value)
    {
        writeLowOrderNBits(value, 16);
    }

    public void encodeINT16asInt(int value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeINT16asInt(int value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeINT16asInt(int value, ShortCache cache, int bits)
    {
        cache.encodeWithCache(this, (short)value, bits);
    }

    public void encodeINT16asInt(int value, ShortCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, (short)value, bits, blockSize);
    }

    //endregion

    //region INT32            

    public void encodeINT32(int value)
    {
        writeLowOrderNBits(value, 32);
    }

    public void encodeINT32(int value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeINT32(int value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeINT32(int value, IntCache cache, int bits)
    {
        cache.encodeWithCache(this, value, bits);
    }

    public void encodeINT32(int value, IntCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, value, bits, blockSize);
    }

    /**
     * INT64 calls writeLongBits just like INT32 calls writeLowOrderNBits
     * @param value The Long value.
     */
    public void encodeINT64(long value)
    {
        writeLongBits(value, 64);
    }

    /**
     * LISTofINT32 aka LISTofINT, writes each int in 32 bits.
     * @param array the ints of the listofint.
     */
    public void encodeLISTofINT32(int[] array)
    {
        for (int value : array)
        {
            writeLowOrderNBits(value, 32);
        }
    }

    public void encodeLISTofINT32(int[] array, int bits, int blockSize)
    {
        for (int value : array)
        {
            blockEncode(value, bits, blockSize);
        }
    }

    public void encodeLISTofINT32(int[] array, IntCache cache, int bits, int blockSize)
    {
        for (int value : array)
        {
            cache.encodeWithCache(this, value, bits, blockSize);
        }
    }
    //endregion

    //region CARD8            

    public void encodeCARD8(short value)
    {
        writeLowOrderNBits(value, 8);
    }

    public void encodeCARD8(short value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeCARD8(short value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeCARD8(short value, ByteCache cache, int bits)
    {
        cache.encodeWithCache(this, (byte)value, bits);
    }

    public void encodeCARD8(short value, ByteCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, (byte)value, bits, blockSize);
    }

    public void encodeLISTofCARD8(short[] array)
    {
        for (short value : array)
        {
            writeLowOrderNBits(value, 8);
        }
    }

    public void encodeLISTofCARD8(short[] array, int bits, int blockSize)
    {
        for (short value : array)
        {
            blockEncode(value, bits, blockSize);
        }
    }

    public void encodeLISTofCARD8(short[] array, ByteCache cache, int bits, int blockSize)
    {
        for (short value : array)
        {
            cache.encodeWithCache(this, (byte)value, bits, blockSize);
        }
    }
    //endregion

    //region CARD8AsByte
    public void encodeCARD8asByte(byte value)
    {
        writeLowOrderNBits(value, 8);
    }

    public void encodeCARD8asByte(byte value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeCARD8asByte(byte value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeCARD8asByte(byte value, ByteCache cache, int bits)
    {
        cache.encodeWithCache(this, value, bits);
    }

    public void encodeCARD8asByte(byte value, ByteCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, value, bits, blockSize);
    }

    public void encodeLISTofCARD8asByte(byte[] array)
    {
        for (byte value : array)
        {
            writeLowOrderNBits(value, 8);
        }
    }

    public void encodeLISTofCARD8asByte(byte[] array, int bits, int blockSize)
    {
        for (byte value : array)
        {
            blockEncode(value, bits, blockSize);
        }
    }
    
    public void encodeLISTofCARD8asByte(byte[] array, ByteCache cache, int bits, int blockSize)
    {
        for (byte value : array)
        {
            cache.encodeWithCache(this, value, bits, blockSize);
        }
    }
    //endregion

    //region CARD8asInt
    public void encodeCARD8asInt(int value)
    {
        writeLowOrderNBits(value, 8);
    }

    public void encodeCARD8asInt(int value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeCARD8asInt(int value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeCARD8asInt(int value, ByteCache cache, int bits)
    {
        cache.encodeWithCache(this, (byte)value, bits);
    }

    public void encodeCARD8asInt(int value, ByteCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, (byte)value, bits, blockSize);
    }

    public void encodeLISTofCARD8asInt(int[] array)
    {
        for (int value : array)
        {
            writeLowOrderNBits(value, 8);
        }
    }

    public void encodeLISTofCARD8asInt(int[] array, int bits, int blockSize)
    {
        for (int value : array)
        {
            blockEncode(value, bits, blockSize);
        }
    }

    public void encodeLISTofCARD8asInt(int[] array, ByteCache cache, int bits, int blockSize)
    {
        for (int value : array)
        {
            cache.encodeWithCache(this, (byte)value, bits, blockSize);
        }
    }

    //endregion

    //region CARD16
    public void encodeCARD16(int value)
    {
        writeLowOrderNBits(value, 16);
    }

    public void encodeCARD16(int value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeCARD16(int value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeCARD16(int value, ShortCache cache, int bits)
    {
        // The cast keeps the low 16 bits. Example: 65535 reaches the cache as -1.
        cache.encodeWithCache(this, (short)value, bits);
    }

    public void encodeCARD16(int value, ShortCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, (short)value, bits, blockSize);
    }

    public void encodeLISTofCARD16(int[] array)
    {
        for (int value : array)
        {
            writeLowOrderNBits(value, 16);
        }
    }

    public void encodeLISTofCARD16(int[] array, int bits, int blockSize)
    {
        for (int value : array)
        {
            blockEncode(value, bits, blockSize);
        }
    }

    public void encodeLISTofCARD16(int[] array, ShortCache cache, int bits, int blockSize)
    {
        for (int value : array)
        {
            cache.encodeWithCache(this, (short)value, bits, blockSize);
        }
    }
    //endregion

    //region CARD16asShort
    public void encodeCARD16asShort(short value)
    {
        writeLowOrderNBits(value, 16);
    }

    public void encodeCARD16asShort(short value, int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeCARD16asShort(short value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeCARD16asShort(short value, ShortCache cache, int bits)
    {
        cache.encodeWithCache(this, value, bits);
    }

    public void encodeCARD16asShort(short value, ShortCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, value, bits, blockSize);
    }

    public void encodeLISTofCARD16asShort(short[] array)
    {
        for (short value : array)
        {
            writeLowOrderNBits(value, 16);
        }
    }

    public void encodeLISTofCARD16asShort(short[] array, int bits, int blockSize)
    {
        for (short value : array)
        {
            blockEncode(value, bits, blockSize);
        }
    }

    public void encodeLISTofCARD16asShort(short[] array, ShortCache cache)
    {
        for (short value : array)
        {
            cache.encodeWithCache(this, value, 16);
        }
    }

    public void encodeLISTofCARD16asShort(short[] array, ShortCache cache, int bits, int blockSize)
    {
        for (short value : array)
        {
            cache.encodeWithCache(this, value, bits, blockSize);
        }
    }
    //endregion

    //region CARD32
    public void encodeCARD32(long value)
    {
        // Only the low 32 bits of the long are kept. Example: 0xFFFFFFFFL becomes the int -1 with
        // the same bit pattern.
        writeLowOrderNBits((int) value, 32);
    }

    public void encodeCARD32(long value, int bits)
    {
        writeLowOrderNBits((int) value, bits);
    }

    public void encodeCARD32(long value, int bits, int blockSize)
    {
        blockEncode((int) value, bits, blockSize);
    }

    public void encodeCARD32(long value, IntCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, (int) value, bits, blockSize);
    }

    public void encodeCARD32asInt(int value)
    {
        writeLowOrderNBits(value, 32);
    }

    public void encodeCARD32asInt(int value,  int bits)
    {
        writeLowOrderNBits(value, bits);
    }

    public void encodeCARD32asInt(int value, int bits, int blockSize)
    {
        blockEncode(value, bits, blockSize);
    }

    public void encodeCARD32asInt(int value, IntCache cache, int bits)
    {
        cache.encodeWithCache(this, value, bits);
    }

    public void encodeCARD32asInt(int value, IntCache cache, int bits, int blockSize)
    {
        cache.encodeWithCache(this, value, bits, blockSize);
    }

    public void encodeLISTofCARD32asInt(int[] integerList)
    {
        for (int value : integerList)
        {
           writeLowOrderNBits(value, 32);
        }
    }

    public void encodeLISTofCARD32asInt(int[] integerList, int bits, int blockSize)
    {
        for (int value : integerList)
        {
            blockEncode(value, bits, blockSize);
        }
    }

    public void encodeLISTofCARD32asInt(int[] integerList, IntCache cache)
    {
        for (int value : integerList)
        {
            cache.encodeWithCache(this, value, 32);
        }
    }

    public void encodeLISTofCARD32asInt(int[] integerList, IntCache cache, int bits, int blockSize)
    {
        for (int value : integerList)
        {
            cache.encodeWithCache(this, value, bits, blockSize);
        }
    }

    //endregion

    //region FLOAT32
    /**
     * FLOAT32 calls writeFloatBits just like CARD32 calls writeLowOrderNBits
     * @param value The FLOAT32 value
     */
    public void encodeFLOAT32(float value)
    {
        writeFloatBits(value);
    }

    /////////////////////////////////////////
    // LIST_OF methods                     //
    /////////////////////////////////////////
    /**
     * LISTofFLOAT32 calls writeFloatBits for each value.
     * @param array the FLOAT of the LISTofFloat32 wrapped by this encode method.
     */
    public void encodeLISTofFLOAT32(float[] array)
    {
        for (float value : array)
        {
            writeFloatBits(value);
        }
    }
    //endregion

    //region FLOAT64
    /**
     * FLOAT64 calls writeDoubleBits just like CARD32 calls writeLowOrderNBits
     * @param value the DOUBLE wrapped by this encode method.
     */
    public void encodeFLOAT64(double value)
    {
        writeDoubleBits(value);
    }

    /**
     * LISTofFLOAT64 calls writeDoubleBits for each value.
     * @param array the DOUBLE value wrapped by this encode method.
     */
    public void encodeLISTofFLOAT64(double[] array)
    {
        for (double value : array)
        {
            writeDoubleBits(value);
        }
    }

    //endregion

    //region ENUM             
    /**
     * All of the various ENUM values call writeEnum.
     * @param value The ENUM value
     * @param enumClass The Class of the enum categorical list of values.
     */
    public void encodeENUMasByte(byte value, Class<? extends Enum> enumClass)
    {
        writeEnum(enumClass, value);
    }

    /**
     * All of the various ENUM values call writeEnum.
     * @param value The ENUM value
     * @param enumClass The Class of the enum categorical list of values.
     */
    public void encodeENUMasShort(short value, Class<? extends Enum> enumClass)
    {
        writeEnum(enumClass, value);
    }

    /**
     * All of the various ENUM values call writeEnum.
     * @param value The ENUM value
     * @param enumClass The Class of the enum categorical list of values.
     */
    public void encodeENUMasInt(int value, Class<? extends Enum> enumClass)
    {
        writeEnum(enumClass, value);
    }

    //endregion

    //region Strings
    /**
     * Encodes a string byte by byte without a text compressor.
     * @param data The string being taking into this encode methods.
     */
    public void encodeString(String data)
    {
        // No length is written here, so the decoder must already know how many characters follow.
        encodeString(data, null);
    }

    public void encodeString(String data, CommonCache cache, TextCompressor textCompressor)
    {
        encodeString(data, cache, textCompressor, false);
    }

    public void encodeString(String data, @Nullable TextCompressor textCompressor)
    {
        encodeString(data, textCompressor, false);
    }


    /**
     * Encodes a string either as the key of a matching atom from the cache or as its text.
     * If requested, the length is block-encoded first, or -1 if the String is null.
     */
    private void encodeString(String data, @Nullable CommonCache cache, TextCompressor textCompressor, boolean encodeLength)
    {
        Atom result = null;

        if (cache != null)
        {
            result = cache.atomFactory.getAtomByValue(data);
        }

        if (result != null)
        {
            writeLowOrderNBits(1, 1);
            blockEncode(result.getKey(), 32, 8);
        }
        else
        {
            writeLowOrderNBits(0, 1);
            encodeString(data, textCompressor, encodeLength);
        }
    }

    private void encodeString(String textToEncode, TextCompressor textCompressor, boolean encodeLength)
    {
        if (encodeLength)
        {
            if (textToEncode == null)
            {
                // -1 is the length marker for a null string, so null and empty strings decode
                // differently. It is only available when encodeLength is true.
                blockEncode(-1, 32, 7);
                return;
            }

            blockEncode(textToEncode.length(), 32, 7);
        }

        if (textCompressor != null)
        {
            // Reset per string so each string is compressed from the same starting state the
            // decoder uses.
            textCompressor.reset();
            for (byte c : textToEncode.getBytes(StandardCharsets.ISO_8859_1))
            {
                textCompressor.encodeChar(c, this);
            }
        }
        else
        {

            for (byte c : textToEncode.getBytes(StandardCharsets.ISO_8859_1))
            {
                writeLowOrderNBits(c, 8);
            }
        }
    }
    //endregion

    /**
     * Encodes the client index through the client index cache in 16 bits.
     * @param clientIndex The client index number.
     */
    public void encodeClientIndex(int clientIndex)
    {
        clientIndexCache.encodeWithCache(this, clientIndex, 16);
    }

    public void encodeSequenceNumber(long sequenceNumber, DifferentialIntCache differentialIntCache)
    {
        // Only the low 16 bits are sent, masked before the cast. Example: 0x12345 is sent as
        // 0x2345.
        differentialIntCache.encodeWithCache(this, (int)(sequenceNumber & 0xFFFF), 16);
    }

    public void encodeOpCode(int opCode, OpCodeCache opCodeCache)
    {
        opCodeCache.encode(this, opCode);
    }

    public void encodeMinorOpCode(int minorOpCode)
    {
        // These bit widths and block sizes are part of the stream format, and the decoder must use
        // the same ones.
        blockEncode(minorOpCode,8, 4);
    }

    public void encodeLength(int length)
    {
        blockEncode(length, 32, 5);
    }

    public void encodeSuperCacheIndex(int index)
    {
        blockEncode(index, 32, 9);
    }

    public void encodeLISTofINT8(byte[] polyText8Data, TextCompressor polyText8TextCompressor)
    {
        polyText8TextCompressor.reset();
        for (byte c : polyText8Data)
        {
            polyText8TextCompressor.encodeChar(c, this);
        }
    }


    public void encodeLISTofINT8(byte[] polyText8Data, TextCompressor polyText8TextCompressor, IntCache polyText8FontCache, ByteCache polyText8DeltaCache)
    {
        int arrayIndex = 0;

        // Each item is preceded by a 1 bit and the list ends with a 0 bit. A single byte left at
        // the end is never read as the start of an item.
        while (arrayIndex < polyText8Data.length - 1)
        {
            int noTimes = polyText8Data[arrayIndex++] & 0x00FF;

            writeLowOrderNBits(1, 1);
            writeLowOrderNBits(noTimes, 8);

            // A count of 255 is not a text length: it announces a font change, and the next 4
            // bytes are read big-endian. Example: FF 00 40 00 01 gives font id 0x00400001.
            if ((noTimes & 0x00FF) == 0x00FF)
            {
                // A length of 255 announces a font change followed by a 4-byte font id.
                int fontId = ((polyText8Data[arrayIndex++] << 24) | ((polyText8Data[arrayIndex++] & 0x00FF) << 16) | ((polyText8Data[arrayIndex++] & 0x00FF) << 8) | (polyText8Data[arrayIndex++] & 0x00FF));
                // Only 29 bits of the font id are written, which holds any X11 resource id because
                // their top three bits are zero.
                polyText8FontCache.encodeWithCache(this, fontId, 29);
            }
            else
            {
                // Text items carry a delta byte before their characters. The compressor is reset
                // per item, so each run starts from the same state on both ends.
                polyText8DeltaCache.encodeWithCache(this, polyText8Data[arrayIndex++], 8);
                polyText8TextCompressor.reset();
                while (noTimes-- > 0)
                {
                    polyText8TextCompressor.encodeChar(polyText8Data[arrayIndex++], this);
                }
            }
        }

        writeLowOrderNBits(0, 1);
    }

    public void encodeLISTofCARD32asInt(int[] pixels, RequestCache requestCache)
    {
        // The predictor carries over between requests: this call starts from the first pixel
        // stored by the previous call. This call's first pixel is stored before the loop. An empty
        // array leaves the stored value unchanged.
        int predictor = requestCache.queryColorsLastPixel;
        if(pixels.length > 0)
        {
            requestCache.queryColorsLastPixel = pixels[0];
        }

        for (int pixel : pixels)
        {
            if (pixel == predictor)
            {   //  pixel follows the previous one
                writeLowOrderNBits(1, 1);
            }
            else
            {
                writeLowOrderNBits(0, 1);
                blockEncode(pixel, 32, 9);
            }
            // Each pixel predicts its successor as pixel + 1. A run such as 5, 6, 7 costs one bit
            // per pixel once the first is predicted.
            predictor = pixel + 1;
        }
    }


    public void encodeLISTofINT8(byte[] array, CommonCache cache)
    {
         encodeLISTofINT8(array, cache, -1, -1);
    }

    /**
     * Width and height are only used for JPEG. With width of -1, as from the two-argument
     * overload, the image always goes through the GZIP-or-raw path.
     */
    public void encodeLISTofINT8(byte[] image, CommonCache cache, int width, int height)
    {
        int imageLength = image.length;
        // Raw size in bits, compared against the GZIP size in bits below. Example: 1000 bytes give
        // 8000 bits.
        int noCompressionSize = imageLength << 3;
        GZIPByteArrayOutputStream gzipImage =  null;

        // Try for lossy compression if image is over a particular size.
        if(width > 0 && imageLength > LOSSY_COMPRESSION_THRESHOLD)
        {
            TJCompressor tjc = null;
            try
            {
                CompressionImageQuality imageQualitySettings = CompressionImageQuality.getSettings(compressionImageQuality);

                tjc = new TJCompressor();
                tjc.setSubsamp(imageQualitySettings.getSubSample());
                tjc.setJPEGQuality(imageQualitySettings.getJpegQuality());

                // Nothing has been written to the bitstream before compress and close succeed. An
                // exception anywhere up to there falls back to lossless with the stream unchanged.
                tjc.setSourceImage(image, width, 0, height, 8);
                // The compressed image must fit jpegBuf, 0x100000 = 1,048,576 bytes. jpegBuf is
                // one buffer per instance, so one instance cannot compress two images at the same
                // time.
                tjc.compress(jpegBuf, 0);
                int jpegBufSize = tjc.getCompressedSize();
                // Set the source back to a tiny image before close().
                tjc.setSourceImage(tinyBuffer, 1, 0, 1, 8);
                tjc.close();

                // Encode out the compressed image to the bitstream.
                writeEnum(CompressionTechnique.class, CompressionTechnique.JPEG.ordinal());
                blockEncode(jpegBufSize, 32, 10);

                blockEncode(image.length, 32, 10);
                for(int i = 0; i < jpegBufSize; i++)
                {
                    writeLowOrderNBits(jpegBuf[i], 8);
                }
                return;
            }
            catch (Exception e)
            {
                if(logger.isDebugEnabled())
                {
                    logger.debug("Failed to apply compression for image of size (B): " + imageLength, e);
                }
            }
            finally
            {
                if(tjc != null)
                {
                    // make sure source image isn't set to the caller's image when closing
                    try
                    {
                        tjc.setSourceImage(tinyBuffer, 1, 0, 1, 8);
                        tjc.close();
                    }
                    catch (TJException e1)
                    {
                    }
                }
            }
        }

        // Lossless only, if image is too small, has no width or lossy throws an exception
        gzipImage = new GZIPByteArrayOutputStream(image, image.length);
        int imageSize = gzipImage.getSizeInBits();

        // GZIP is chosen only when strictly smaller than the raw bits; a tie goes uncompressed.
        if (noCompressionSize > imageSize)
        {
            writeEnum(CompressionTechnique.class, CompressionTechnique.GZIP.ordinal());
            gzipImage.encodeByteArray(this);
        }
        else
        {
            writeEnum(CompressionTechnique.class, CompressionTechnique.NoCompression.ordinal());

            for (byte byteValue : image)
            {
                writeLowOrderNBits(byteValue, 8);
            }
        }
    }

    /**
     * Encoding of an array of Bytes where zeroes strongly prevail (for example reply image)
     * @param byteArray array to encode
     * @param markerStateClass not used
     */
    public void encodeLISTofINT8(byte[] byteArray, Class markerStateClass)
    {
        // A zero byte costs 1 bit and any other byte 9 bits. Example: 100 bytes with 90 zeros take
        // 90 + 10 * 9 = 180 bits instead of 800.
        for (byte byteValue : byteArray)
        {
            if (byteValue == 0)
            {
                writeLowOrderNBits(1, 1);
            }
            else
            {
                writeLowOrderNBits(0, 1);
                writeLowOrderNBits(byteValue, Byte.SIZE);
            }
        }
    }

    public void encodeLISTofCARD32asInt(int[] keyCodes, IntCache keysymCache, ByteCache predictorCache)
    {
        byte previousKeysym = 0;
        for (int keySym : keyCodes)
        {
            if (keySym == XKeySym.XK_NoSymbol.value)
            {
                writeLowOrderNBits(1, 1);
            }
            else
            {
                writeLowOrderNBits(0, 1);

                // Caches handle the top 24bits, i.e. everything except the base char.
                int first3Bytes = keySym >>> 8;

                keysymCache.encodeWithCache(this, first3Bytes, 24);

                byte base = (byte) keySym;

                // The low byte is sent as its difference from the previous non-NoSymbol low byte,
                // wrapping modulo 256. Example: low bytes 0x61 then 0x62 send 0x61 then 1.
                // NoSymbol entries leave previousKeysym untouched.
                predictorCache.encodeWithCache(this, (byte) (base - previousKeysym), 8);
                previousKeysym = base;
            }
        }
    }

    public void encodeLISTofRawSEGMENT(RawSEGMENT[] array, RequestCache requestCache)
    {
        requestCache.segmentMacroCache.encodeLISTofRawSEGMENT(this, array, requestCache.polySegmentCache);
    }

    // Transposes each block of 8 bytes as an 8x8 bit matrix.
    static byte[] rotate(byte[] inArray, int height)
    {
        byte[] outArray = new byte[height];
        for (int i = 0; i < height >> 3; ++i)
        {
            int rowStart = i << 3;
            for (int testBit = 0; testBit < 8; ++testBit)
            {
                int maskBit = 0x80 >> testBit;
                int byteIndex = 0;
                for (int rowBitPattern = 0x80; rowBitPattern > 0; rowBitPattern >>= 1)
                {
                    if ((inArray[rowStart + byteIndex] & maskBit) != 0)
                    {
                        outArray[rowStart + testBit] |= rowBitPattern;
                    }
                    ++byteIndex;
                }
            }
        }

        // copy the trailing bytes that do not fill a block of 8
        System.arraycopy(inArray, height & 0xFFFFFFF8, outArray, height & 0xFFFFFFF8, height - (height & 0xFFFFFFF8));
        return outArray;
    }

    /**
     * Encode an array of string primitives.
     * @param listOfSTR The array of string primitives.
     */
    public void encodeLISTofSTR(RawLISTofSTR listOfSTR)
    {
        encodeLISTofSTR(listOfSTR, null);
    }

    /**
     * Encode an array of string primitives.
     * @param listOfSTR The array of string primitives.
     * @param cache Used to look up atoms matching the strings. Optional
     * Each string is preceded by its length, so names can be null as well as empty.
     */
    public void encodeLISTofSTR(RawLISTofSTR listOfSTR, @Nullable CommonCache cache)
    {
        // The text compressor comes from the cache, so without a cache the strings are written as
        // plain bytes.
        TextCompressor textCompressor = cache != null ? cache.miscText : null;
        for(String name : listOfSTR.strings)
        {
            // Always length-prefixed, so each string decodes on its own and null strings are
            // representable.
            encodeString(name, cache, textCompressor, true);
        }
    }

    public void encodeLISTofCARD8asByte(byte[] polyText16Data, TextCompressor polyText16TextCompressor)
    {
        // The bytes are fed as they come, two per 16-bit character, with a single reset for the
        // whole list.
        polyText16TextCompressor.reset();
        for (byte c : polyText16Data)
        {
            polyText16TextCompressor.encodeChar(c, this);
        }
    }


    public void encodeGlxRenderCmds(IRawGLRenderCmd[] glRenderCmdList, SequenceNumberQueueEntry cacheLookup, RequestCache requestCache)
    {
        // The command count goes first so the decoder knows how many commands follow. A new
        // GLXRenderCmdEncoder is created for every call.
        encodeLength(glRenderCmdList.length);
        GLXRenderCmdEncoder glxRenderCmdEncoder = new GLXRenderCmdEncoder();
        for(IRawGLRenderCmd renderCmd : glRenderCmdList)
        {
            glxRenderCmdEncoder.write(renderCmd, cacheLookup, requestCache, this);
        }
    }

    public void encodeSTR(final String name)
    {
        // Length-prefixed with no atom lookup and no text compressor.
        encodeString(name, null, true);
    }

}
