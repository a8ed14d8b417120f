/*
 * Builds and sends a PutImage request for one drawable and graphics context at a fixed depth.
 * Position and left pad stay at zero, while format defaults to ZPixmap and size to 1x1 until
 * setFormat and setSize change them. If setData is never called, send first fills buf with a
 * generated image of the current size in which every pixel gets allBitsOn, then passes all fields
 * to the raw request.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawPutImageRequest;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferXYPixmap;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import org.jetbrains.annotations.Nullable;

public class PutImageBuilder extends BuilderBase {

    private final RawDRAWABLE did;
    private final RawGCONTEXT gcid;
    private int w;
    private int h;
    private final int x;
    private final int y;
    private final int lPad;
    private final int depth;
    private byte formatValue;
    @Nullable
    private byte[] buf;

    public PutImageBuilder(final XServerClient client, final int drawableID, final int gcID, final int depth) {
        super(client);
        did = new RawDRAWABLE(drawableID);
        gcid = new RawGCONTEXT(gcID);
        x = 0;
        y = 0;
        lPad = 0;

        this.depth = depth;

        buf = null;
        setFormat(Imaging.ZPixmap);
        setSize(1, 1);
    }

    public PutImageBuilder setFormat(final Imaging format) {
        // The enum ordinal becomes the stored format byte, and allocateDefaultImage matches it
        // against 2 to choose the ZPixmap buffer.
        formatValue = (byte) format.ordinal();
        return this;
    }

    public PutImageBuilder setSize(final int width, final int height) {
        w = width;
        h = height;
        return this;
    }

    /**
     * The array is kept as given and sent as is; its length is not checked against width, height
     * or depth.
     */
    public PutImageBuilder setData(final byte[] bytes) {
        buf = bytes;
        return this;
    }

    public void send() {
        //If no data is provided with this builder, create a default image blob
        if (buf == null) {
            // Once filled, buf stays set, so a later send reuses the same blob even if setSize has
            // changed the size since.
            allocateDefaultImage();
        }

        final RawPutImageRequest request = new RawPutImageRequest(client.getClientIndex(), client.getNextSequenceNumber(), formatValue,
                did, gcid, w, h, x, y, lPad, depth, buf);
        client.sendRequest(request);
    }

    /**
     * Creates a default image blob
     */
    private void allocateDefaultImage() {
        final int allBitsOn = Mask.nBits(depth);
        final IImageFormats imageFormats = client.getImageFormats();

        final ImageBuffer imageBuffer;

        // Any format value other than 2 falls to the XYPixmap buffer, which takes allBitsOn, while
        // the ZPixmap buffer takes depth instead.
        switch (formatValue) {
            case 2:
                // ZPixmap
                imageBuffer = new ImageBufferZPixmap(imageFormats, depth, w, h);
                break;
            default:
                // Bitmap or XYPixmap
                imageBuffer = new ImageBufferXYPixmap(imageFormats, w, h, allBitsOn);
                break;
        }

        buf = imageBuffer.getData();

        final ISurfaceBuffer surfaceBuffer = SurfaceBuffer.factory(imageBuffer);

        for(int yy = 0; yy < h; yy ++) {
            for(int xx = 0; xx < w; xx ++) {
                // putPixel gets no coordinate, so each step first calls getPixel at the point's
                // index, row by row, before writing allBitsOn.
                surfaceBuffer.getPixel(surfaceBuffer.getPixelIndexForPoint(xx, yy));
                surfaceBuffer.putPixel(allBitsOn);
            }
        }
    }
}
