package com.meldavex.rx.xclients.protocol.reply;

import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;
import com.meldavex.rx.xclients.BaseClient;
import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.QueryColorsBuilder;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUAL;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetImageReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryColorsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetImageRequest;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferXYPixmap;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Convenience wrapper for the raw GetImage Reply.
 */
public class GetImageReply {
	public final BaseClient client;
	private final XServerClient server;
	/** Raw request */
	public final RawGetImageRequest request;
	/** Raw reply */
	public final RawGetImageReply raw;
	/** Image data from reply */
	public final ImageBuffer imageBuffer;
	/** Image data in surface oriented format */
	public final ISurfaceBuffer surfaceBuffer;
	/**
	 * File storage simulating the equivalent of the Xorg xwd utility.
	 */
	private final X11WDFile xwdFile;
	/** Tolerance for rgb deviation, before scaling to the protocol color range */
	private int maxColorDeviation;
	/** maxColorDeviation scaled to the protocol color range */
	private int maxXDeviation;

	private String toString;
	
	/**
	 * Wrap a raw GetImage reply and prepare its image data.
	 * @param client appropriate client
	 * @param request raw GetImage request
	 * @param raw raw GetImage reply
     * @param drawableBounds Bounds of the drawable being captured
	 */
	public GetImageReply(BaseClient client, RawGetImageRequest request, RawGetImageReply raw,
                         XRectangle drawableBounds, int planeMask, int format) {
		this.client = client;
		server = client.getXServerClient();
		this.request = request;
		this.raw = raw;
		toString = "";

        IImageFormats imageFormats = server.getImageFormats();
        // Any format other than 2 is read as XYPixmap.
        switch(format) {
            case 2: // ZPixmap
        		imageBuffer = new ImageBufferZPixmap(imageFormats, this.raw.depth,
                                                     drawableBounds.getWidth(), drawableBounds.getHeight(), raw.buf);
                break;
            default:
                // The plane mask is clipped to the reply depth, so planes above the depth are
                // ignored.
                imageBuffer = new ImageBufferXYPixmap(imageFormats, drawableBounds.getWidth(), drawableBounds.getHeight(),
                        planeMask & Mask.nBits(this.raw.depth), raw.buf);
                break;
        }
		surfaceBuffer = SurfaceBuffer.factory(imageBuffer);
		// The default tolerance of 7 applies until setMaxColorDeviation is called again.
		setMaxColorDeviation(7);

        // The geometry uses the root window with the drawable's width and height, and zero for the
        // remaining fields.
        RawGetGeometryReply geometry = new RawGetGeometryReply(
                0, 0L, 0, server.getScreen().rootWindow, 0, 0, drawableBounds.getWidth(), drawableBounds.getHeight(), 0);
		xwdFile = new X11WDFile(server.getImageFormats(), geometry,
                                server.findVisual(server.getScreen().rootVisual.xid), X11WDFile.NO_XWD_COLOR_ITEMS,
                                request, raw);
	}

    public XRectangle getRequestRect() {
        return new XRectangle(request.x, request.y, request.width, request.height);
    }

    public void setToString(@NotNull String toString) {
        this.toString = toString;
    }

    @Override
    public String toString() {
        // An empty string falls back to the default Object representation.
        return toString.isEmpty() ? super.toString() : toString;
    }

	/**
	 * Store the reply in a fake X11WD file for debugging.
	 * @param pathName path name of file
	 * @throws IOException on file system error
	 */
	public void saveXwdAs(String pathName) throws IOException {
        // Any existing file is removed first; a failed or unneeded delete is not reported.
        new File(pathName).delete();
		xwdFile.saveAs(pathName);
	}

	/**
	 * Set the maximum deviation each RGB color component is allowed in verifying
	 * image colors against expected ones.
	 * @param max maximum deviation value, before scaling to the protocol color range.
	 */
	public void setMaxColorDeviation(int max) {
		maxColorDeviation = max;
		// Both fields change together; comparisons use only the scaled value.
		maxXDeviation = XRGB.scaledProtocolColor(maxColorDeviation);
	}

	/**
	 * Verify all pixels match a given pixel value.
	 * @param imageRect area of the image to test
	 * @param expected raw pixel value
	 * @return true if all pixels match
	 */
	public boolean isPixelsEqual(XRectangle imageRect, int expected) {
		// The mask drops storage bits above the image depth. An expected value with bits outside
		// the mask never matches.
		int depthMask = Mask.nBits(imageBuffer.getImageDepth());
		// The rectangle is in image coordinates, and an empty rectangle returns true.
		for (int y = imageRect.getY(); y < imageRect.getY() + imageRect.getHeight(); y++) {
			for (int x = imageRect.getX(); x < imageRect.getX() + imageRect.getWidth(); x++) {
				int pixel = surfaceBuffer.getPixel(surfaceBuffer.getPixelIndexForPoint(x,y));
				pixel &= depthMask;
				if (expected != pixel) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Verify all pixels match a given pixel value.  Report any mismatches.
	 * @param imageRect area of the image to test
	 * @param expected raw pixel value
	 */
	public void verifyPixelsEqual(XRectangle imageRect, int expected) {
		verifyPixelsEqual(surfaceBuffer, imageRect, expected);
	}

	/**
	 * The static form works on any surface and throws on the first mismatch instead of returning
	 * false.
	 */
	public static void verifyPixelsEqual(ISurfaceBuffer surfaceBuffer,
                                         XRectangle imageRect, int expected) 
    {
        int depth= surfaceBuffer.getDepth();
		final int depthMask = Mask.nBits(depth);
		for (int y = imageRect.getY(); y < imageRect.getY() + imageRect.getHeight(); y++) {
			for (int x = imageRect.getX(); x < imageRect.getX() + imageRect.getWidth(); x++) {
				int pixel = surfaceBuffer.getPixel(surfaceBuffer.getPixelIndexForPoint(x,y));
				pixel &= depthMask;
				if (expected != pixel){
					// Values are printed with depth/4 hex digits, minimum 1: depth 24 gives 6
					// digits and depth 1 gives 1.
					throw new IllegalStateException("Expected " +"0x"+ProtocolDebugBuilder.hexValue(expected, Math.max(1,depth/4)) +
                                                                " actual " +"0x"+ProtocolDebugBuilder.hexValue(pixel, Math.max(1,depth/4)) +
                                                                " at ("+x+','+y+") in image");
				}
			}
		}
	}

	private interface IColorGetter {
		RawCOLOR getColor(int pixel);
	}

	/**
	 * Decodes TrueColor pixels locally from the visual masks. The shift is the mask's trailing
	 * zero count: redMask 0xFF0000 gives shift 16, so pixel 0x123456 yields red 0x12 before
	 * scaling.
	 */
	private static class StaticDirectColorGetter implements IColorGetter {
		private final RawVISUAL visual;
		private final int redShift, greenShift, blueShift;

		protected StaticDirectColorGetter(RawVISUAL visual) { this.visual = visual;
			redShift = Integer.numberOfTrailingZeros(visual.redMask);
			greenShift = Integer.numberOfTrailingZeros(visual.greenMask);
			blueShift = Integer.numberOfTrailingZeros(visual.blueMask);
		}

		public RawCOLOR getColor(int pixel) {
			// The alpha is always full intensity, since TrueColor pixels carry no alpha.
			return new RawCOLOR(XRGB.scaledProtocolColor((pixel & visual.redMask) >>> redShift),
                                XRGB.scaledProtocolColor((pixel & visual.greenMask) >>> greenShift),
                                XRGB.scaledProtocolColor((pixel & visual.blueMask) >>> blueShift),
                                XRGB.MAXPROTOCOLINTENSITY);
		}
	}

	/**
	 * Asks the server through QueryColors on every call, one round trip per pixel, because these
	 * colormaps can be written by clients.
	 */
	private class DynamicColorGetter implements IColorGetter {
		private final int colormapID;

		protected DynamicColorGetter(int colormapID) {
			this.colormapID = colormapID;
		}

		public RawCOLOR getColor(int pixel) {
			final QueryColorsBuilder queryColors = new QueryColorsBuilder(server, colormapID, new int[]{pixel});
			final RawQueryColorsReply reply = queryColors.send();
			server.deleteResponse(reply);
			return new RawCOLOR(reply.colors[0].red, reply.colors[0].green, reply.colors[0].blue, XRGB.MAXPROTOCOLINTENSITY);
		}
	}
	
	/**
	 * Verify all colors in an image rectangle are within current allowable
	 * range of an expected color (see maxColorDeviation).  This is much
	 * slower than verifying just pixels.
	 * @param imageRect area of the image to test
	 * @param expected pixel value
	 * @param colormapID colormap for querying colors
	 */
	public void verifyColorsSimilar(XRectangle imageRect, int expected, int colormapID) {
		IColorGetter colorGetter;

		// A zero visual means the drawable was not a window, and without a visual the pixel values
		// cannot be mapped to colors.
		if (raw.visualID == 0) {
			throw new IllegalArgumentException("This image is not from a Window");
		}
		final int depthMask = Mask.nBits(imageBuffer.getImageDepth());
		// If we change get-image to work directly on kids rather than the root window id
		// adjustments to the below logic will be necessary for reading from children
		// which don't share visual with parent
		final RawVISUAL rawVis = server.findVisual(raw.visualID);
		// verifyEnum returns null for a value outside VisualClass.
		final VisualClass visualClass = Enumerations.verifyEnum(VisualClass.class, rawVis.visualClass);
		if (visualClass == null) {
			throw new IllegalStateException("Invalid raw visual class: "+rawVis.visualClass);
		}
		// Only DirectColor, PseudoColor and TrueColor are handled; every other visual class is
		// rejected.
		switch (visualClass) {
		case DirectColor:
		case PseudoColor:
			colorGetter = new DynamicColorGetter(colormapID);
			break;
		case TrueColor:
			colorGetter = new StaticDirectColorGetter(rawVis);
			break;
		default:
			throw new IllegalArgumentException("Visual class not supported: "+visualClass);
		} // switch

		// The expected color is looked up at most once, and only when some pixel differs, so a
		// fully matching image needs no color lookups at all.
		RawCOLOR colorExpected = null;
		for (int y = imageRect.getY(); y < imageRect.getY() + imageRect.getHeight(); y++) {
			for (int x = imageRect.getX(); x < imageRect.getX() + imageRect.getWidth(); x++) {
				int pixel = surfaceBuffer.getPixel(surfaceBuffer.getPixelIndexForPoint(x,y));
				pixel &= depthMask;
				if (pixel != expected) {
					if (colorExpected == null) {
						colorExpected = colorGetter.getColor(expected);
					}
					RawCOLOR colorActual = colorGetter.getColor(pixel);
					if (dissimilarColors(colorExpected, colorActual)) {
						throw new IllegalStateException("Expected " +"0x"+ProtocolDebugBuilder.hexValue(expected, Math.max(1, imageBuffer.getImageDepth()/4)) + ' ' +
                                                        colorExpected + " actual " +"0x"+ProtocolDebugBuilder.hexValue(pixel, Math.max(1,imageBuffer.getImageDepth()/4)) + ' ' +
                                                        colorActual + " at (" + x + ',' + y + ") in image");
					}
				}
			}
		}
	}

	private boolean dissimilarColors(RawCOLOR cExpected, RawCOLOR cActual) {
		return dissimilarComponent(cExpected.red, cActual.red) ||
                 dissimilarComponent(cExpected.green, cActual.green) ||
                 dissimilarComponent(cExpected.blue, cActual.blue);
	}

	/**
	 * The accepted band includes both ends: expected plus or minus maxXDeviation.
	 */
	private boolean dissimilarComponent(int cExpected, int cActual) {
		final int min = cExpected - maxXDeviation;
		final int max = cExpected + maxXDeviation;
		return (cActual < min || cActual > max);
	}

	/**
	 * Verify the given image is in the root weave pattern.  On every
	 * row, white pixels must be separated by exactly 3 black pixels,
	 * and at most 3 black pixels may come before the first white one.
	 * Pixels must be either the white-pixel specified in the server
	 * setup or the black-pixel.  Only checked for our own server.
	 * @param imageRect area to verify
	 * @return true if pattern is as determined above.
	 */
	public boolean isRootWeave(XRectangle imageRect) {
		// For servers other than our own, the pattern is not checked and the result is true.
		boolean isWeave = true;
		// This depends on the server's root weave drawing scheme
		if (client.isServerOurProduct()) {
			for (int y = imageRect.getY(); isWeave && y < imageRect.getY() + imageRect.getHeight(); y++) {
				int nblack = 0;
				// whiteBOL stays true until the row's first white pixel, so a row may start with 0
				// to 3 black pixels. Black pixels after the last white one are limited only to 3.
				boolean whiteBOL = true;
				for (int x = imageRect.getX(); isWeave && x < imageRect.getX() + imageRect.getWidth(); x++) {
					final int pixel = surfaceBuffer.getPixel(surfaceBuffer.getPixelIndexForPoint(x,y));
					// Unlike the other checks, pixels here are compared without the depth mask.
					if (pixel == server.getWhitePixel()) {
						if (nblack != 3 && !whiteBOL) {
							isWeave = false;
						} else {
							whiteBOL = false;
							nblack = 0;
						}
					} else if (pixel == server.getBlackPixel()) {
						nblack++;
						if (nblack > 3) {
							isWeave = false;
						}
					} else {
						isWeave = false;
					}
				}
			} // for
		}
		return isWeave;
	}

	/**
	 * Test two images for equality.
	 * @param rhs image to compare with
	 * @return true if equal
	 */
	public boolean isSame(GetImageReply rhs) {
		// A different depth, visual or buffer length always means the images differ.
		if (raw.depth == rhs.raw.depth &&
            raw.visualID == rhs.raw.visualID &&
            raw.buf.length == rhs.raw.buf.length) 
		{
			int surfaceSize;
			// If the depth fills the storage unit, raw buffers can be compared directly. Otherwise
			// unused high bits may differ, so pixels are compared under the depth mask; for
			// example, depth 24 in 32-bit storage compares only the low 24 bits.
			switch(surfaceBuffer.getStorageSize()) {
			case BYTE:  surfaceSize= 8; break;
			case SHORT: surfaceSize= 16; break;
			default:    surfaceSize= 32; break;
			}
			if (surfaceSize == raw.depth) {
				return Arrays.equals(raw.buf, rhs.raw.buf);
			} else {
				int depthMask = Mask.nBits(raw.depth);
				// This reply's request size is used for both images; the buffer lengths were
				// matched above.
				int pixelCount= request.width * request.height;
				for(int i= 0; i < pixelCount; ++i) {
					if((surfaceBuffer.getPixel(i) & depthMask) != (rhs.surfaceBuffer.getPixel(i) & depthMask))
						return false;
				}
				return true;
			}
		}
		return false;
	}
}
