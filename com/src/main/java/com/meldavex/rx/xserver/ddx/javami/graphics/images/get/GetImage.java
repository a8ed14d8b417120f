package com.meldavex.rx.xserver.ddx.javami.graphics.images.get;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledROP;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFuncIgnoresDst;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.depth24.IntToLSBByteCopyFuncNoPMDepth24Iterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.depth24.IntToMSBByteCopyFuncNoPMDepth24Iterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.IGenericTiledCalculator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface16.ShortCopyFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface32.IntCopyFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface8.ByteCopyFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.surface.BitSurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.IntSurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.ByteToIntAccessorLSB;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.ByteToIntAccessorMSB;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.RxaInternalImageFormats;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.XRectangle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies a rectangle of a surface into an image buffer, in XY or Z format.
 */
public class GetImage {
    private final ISurfaceBuffer srcBuffer;
    @Nullable
    private ISurfaceBuffer dstBuffer;
    @Nullable
    private ITiledPixelIterator pixelIterator;

    protected final XRectangle rect;
    protected final Imaging format;
    protected final int planeMask;
    protected final ImageBuffer buffer;
    protected final int bufferOffset;

    /**
     * Returns the number of bytes in the image buffer for a single pixel at the given depth
     * binary images are padded out to be the same # of bits as images with depths > 1
     * @param depth depth of the image
     * @return number of bytes it takes to store a single pixel
     */
    public static int pixelBytes(int depth) {
        // Dividing bits per pixel by 8 gives 0 for a 1-bit format, so the result is raised to 1. A
        // 32-bit format gives 4 and a 1-bit format gives 0, reported as 1.
        return Math.max(ServerImageFormats.instance.bitsPerPixel(depth) >> 3, 1);
    }

    /**
     * Allocates a byte array that can hold a region specified by the arguments where depth corresponds to a Z image
     */
    @NotNull
    public static byte[] getZPixmapBuffer(int depth, int width, int height) {
        // Size comes from the padded stride rather than width times pixel bytes, so each row
        // includes its padding.
        final int strideInBytes = ServerImageFormats.instance.stride(width, depth);
        return new byte[strideInBytes * height];
    }

    /**
     * Create and convert a buffer that is already in Z format, to another depth that it is compatible with.
     *
     * @param bufferIn Buffer from which to convert
     * @param toDepth depth of the target buffer
     * @return buffer at the new depth, bufferIn if nothing is done
     */
    public static ImageBufferZPixmap convertBetweenDepths(ImageBufferZPixmap bufferIn, int toDepth) {
        ImageBufferZPixmap result;
        // When the depths match, the input object itself is returned, not a copy, so writing to
        // the result also changes the input.
        if (bufferIn.getImageDepth() == toDepth)
            result = bufferIn;
        else {
            // The target always uses the internal image formats, whatever format the input buffer
            // was built with.
            result = new ImageBufferZPixmap(RxaInternalImageFormats.instance, toDepth, bufferIn.getWidth(), bufferIn.getHeight());

            ISurfaceBuffer fromSurface = SurfaceBuffer.factory(bufferIn);
            ISurfaceBuffer toSurface = SurfaceBuffer.factory(result);

            for (int row = 0; row < bufferIn.getHeight(); ++row) {
                // Each row is located from its byte offset because stride padding keeps pixel
                // indices from running on between rows.
                int fromPixelIndex = fromSurface.getPixelIndexForByteIndex(row * bufferIn.getStride());
                int toPixelIndex = toSurface.getPixelIndexForByteIndex(row * result.getStride());
                for (int col = 0; col < bufferIn.getWidth(); ++col) {
                    // positions the destination surface on the pixel to write
                    toSurface.getPixel(toPixelIndex);
                    int fromPixel = fromSurface.getPixel(fromPixelIndex);
                    toSurface.putPixel(fromPixel);

                    ++fromPixelIndex;
                    ++toPixelIndex;
                }
            }
            // Writes made through putPixel may still be cached, and without this flush the last of
            // them may never reach the result's storage.
            toSurface.flushCache();
        }
        return result;
    }

    /**
     * Depths 1 and 4 get subclasses that use the packed-pixel function; every other depth uses
     * this class.
     */
    public static GetImage factory(int depth, ISurfaceBuffer srcBuffer, XRectangle rect, Imaging format, int planeMask, ImageBuffer buffer, int bufferOffset) {
        GetImage result;
        switch (depth) {
            case 1:
                result = new GetImage1(srcBuffer, rect, format, planeMask, buffer, bufferOffset);
                break;
            case 4:
                result = new GetImage4(srcBuffer, rect, format, planeMask, buffer, bufferOffset);
                break;

            default:
                result = new GetImage(srcBuffer, rect, format, planeMask, buffer, bufferOffset);
                break;
        }

        return result;
    }

    protected GetImage(ISurfaceBuffer srcBuffer, XRectangle rect, Imaging format, int planeMask, ImageBuffer buffer, int bufferOffset) {
        this.srcBuffer = srcBuffer;
        dstBuffer = null;
        pixelIterator = null;
        this.rect = rect;
        this.format = format;
        this.planeMask = planeMask;
        this.buffer = buffer;
        this.bufferOffset = bufferOffset;
    }

    /**
     * XY output takes one plane per call, so the target buffer must be 1 deep.
     */
    protected void initObjectsForXYPixmap() {
        assert buffer.getImageDepth() == 1;

        dstBuffer = SurfaceBuffer.factory(buffer);
        ITiledROP functor;
        // The fast iterator applies only to int source storage and an MSB bit surface; every other
        // pairing uses the per-pixel function.
        if (srcBuffer instanceof IntSurfaceBuffer && dstBuffer instanceof BitSurfaceBuffer && dstBuffer.getAccessor() instanceof ByteToIntAccessorMSB)
            functor = new GetImageXYBitmapCopyIntToByteTiledPixelIterator(planeMask, srcBuffer, dstBuffer);
        else
            functor = new GetImageXYBitmapCopyFunc(planeMask, srcBuffer, dstBuffer);

        pixelIterator = TiledPixelIterator.factory(functor);
    }

    /**
     * Subclasses for packed depths override this hook to wrap the calculator differently.
     */
    protected TiledFunc getZPixmapTiledFunc(IGenericTiledCalculator baseROP) {
        final TiledFunc result = new TiledFuncIgnoresDst(baseROP);
        return result;
    }

    protected final void initObjectsForZPixmap() {
        dstBuffer = SurfaceBuffer.factory(buffer);

        TiledFunc func = null;
        // if mask is all bits then we can optimize a copy.
        if (planeMask == Mask.nBits(srcBuffer.getDepth())) {
            switch (srcBuffer.getDepth()) {
                case 32:
                    func = new IntCopyFuncNoPM();
                    break;
                case 24:
                    // At depth 24, a fast copy exists only for int source and byte destination
                    // with an LSB or MSB accessor; otherwise func stays null.
                    if (srcBuffer.getRawStorage() instanceof int[] && dstBuffer.getRawStorage() instanceof byte[]) {
                        if (dstBuffer.getAccessor() instanceof ByteToIntAccessorLSB)
                            func = new IntToLSBByteCopyFuncNoPMDepth24Iterator(dstBuffer, srcBuffer);
                        else if (dstBuffer.getAccessor() instanceof ByteToIntAccessorMSB)
                            func = new IntToMSBByteCopyFuncNoPMDepth24Iterator(dstBuffer, srcBuffer);
                    }
                    break;
                case 16:
                    func = new ShortCopyFuncNoPM();
                    break;
                case 8:
                    func = new ByteCopyFuncNoPM();
                    break;
            }
        }

        // This fallback covers partial plane masks, unlisted depths and the unmatched depth-24
        // cases.
        if (func == null)
            // get image translates plane mask to replicate the image for all bits
            func = getZPixmapTiledFunc(new GetImageZPixmapCopyFunc(dstBuffer.getReplicatedPlanemask(planeMask)));

        // The destination comes first here, as in iterate.
        func.setBuffers(dstBuffer, srcBuffer);
        pixelIterator = TiledPixelIterator.factory(func);
    }

    public final void doGetImage() {
        if (format == Imaging.XYPixmap)
            initObjectsForXYPixmap();
        else
            initObjectsForZPixmap();

        // must have been assigned from above 'init' functions
        assert(dstBuffer != null);
        assert(pixelIterator != null);

        int srcIndex = srcBuffer.getPixelIndexForPoint(rect.getX(), rect.getY());
        // bufferOffset is in bytes and must be turned into a pixel index for the destination
        // surface.
        int dstIndex = dstBuffer.getPixelIndexForByteIndex(bufferOffset);

        // Both buffers share a stride and the rectangle spans it, so all rows can be copied in one pass
        if (srcBuffer.getPixelStride() == dstBuffer.getPixelStride() && rect.getWidth() == dstBuffer.getPixelStride()) {
            pixelIterator.iterate(dstIndex, srcIndex, rect.getWidth() * rect.getHeight());
        } else {
            int widthToCopy = rect.getWidth();
            // line only counts rows. With a height of 0 nothing is copied, but the flush below
            // still runs.
            for (int line = rect.getY(); line < rect.getY() + rect.getHeight(); ++line) {
                pixelIterator.iterate(dstIndex, srcIndex, widthToCopy);
                dstIndex += dstBuffer.getPixelStride();
                srcIndex += srcBuffer.getPixelStride();
            }
        }
        // Flushes pending destination writes; skipping it can leave the image buffer incomplete.
        dstBuffer.flushCache();
    }
}
