/*
 * Handles the XFixes GetCursorImage request by replying with the current cursor's position, size,
 * hotspot, serial and pixels. runRequest finds the pointer's physical hotspot, then the cursor
 * last recorded for that screen, and packs its defined image into a reply. getColors turns any
 * BufferedImage into the int pixel layout that the shared argbPreModel describes. It copies the
 * image only when its color model differs.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.awtboot.XTrueColorModel;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesGetCursorImageReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesGetCursorImageRequest;
import com.meldavex.rx.xserver.ddx.javami.models.DataBufferHelperAdapter;
import com.meldavex.rx.xserver.ddx.javami.models.SampleModelHelper;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.XFixesExtension;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;

import org.jetbrains.annotations.NotNull;

public class XFixesGetCursorImageRequest extends XFixesExtensionRequest<RawXFixesGetCursorImageRequest> {

	public XFixesGetCursorImageRequest(Client client, @NotNull RawXFixesGetCursorImageRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {

		validateNegotiatedVersion(1,0);
		
		// The screen in this position selects which cursor is reported, and its relative x and y
		// become the reply's pointer coordinates.
		HotSpot position = client.getXserver().getSprite().getHotPhys();
		
		XFixesExtension extension = client.getXserver().getExtensionManager().getXFixesExtension();
		CursorAnimatorSingle currentCursor = extension.getLastCursor(position.getScreen());
		BufferedImage currentImage = currentCursor.getDefinedImage();
		Point currentHotspot = currentCursor.getDefinedHotspot();
		
		// The reply carries the pointer position, the image width and height, the hotspot inside
		// the image, the cursor serial and then one int per pixel.
		IRawReply reply = new RawXFixesGetCursorImageReply(client.getClientIndex(), client.getSequence(), 
				position.getRelativeX(), position.getRelativeY(), 
				currentImage.getWidth(), currentImage.getHeight(), 
				currentHotspot.x, currentHotspot.y,
				currentCursor.getSerial(),
				getColors(currentImage));
		
		sendReply(reply);
	}
	
	/* Match the color model used in the protocol. */
	final static public @NotNull ColorModel argbPreModel = new XTrueColorModel(32, 0xff0000, 0xff00, 0xff, 0xff000000,
			true, SampleModelHelper.INSTANCE, DataBufferHelperAdapter.INSTANCE);

	/** 
	 * Extract the pixel data from the given BufferedImage in the native format expected by the protocol.
	 * @param image the image to read the pixels from
	 * @return The internal pixel data (as int[]), or the pixel data of a converted copy if conversion is necessary.
	 */
	public static int[] getColors(@NotNull BufferedImage image) {
		// Returns the whole pixel array, so its length is width times height only when the
		// raster's buffer holds nothing else.
		BufferedImage argbPreImage;
	    // When the models match, no copy is made and the returned array is the image's own backing
	    // buffer, so writing to it changes the image.
	    if (argbPreModel.equals(image.getColorModel())) {
	        argbPreImage = image;
	    } else {
	        // A raster made by argbPreModel is what lets the DataBufferInt cast below succeed for
	        // converted images.
	        WritableRaster raster = argbPreModel.createCompatibleWritableRaster(image.getWidth(), image.getHeight());

	        // The premultiplied flag is true to agree with the premultiplied model, so drawing
	        // converts colors instead of storing them raw.
	        argbPreImage = new BufferedImage(argbPreModel, raster, true, null);
	        Graphics2D g2d = argbPreImage.createGraphics();
	        // Src copies each source pixel, alpha included, instead of blending it over the new
	        // raster's zeroed pixels.
	        g2d.setComposite(AlphaComposite.Src);
	        g2d.drawImage(image, null, null);
	        g2d.dispose();
	    }

	    // The cast relies on the raster being backed by ints, which holds for rasters created from
	    // argbPreModel.
	    DataBufferInt dataBuffer = (DataBufferInt) argbPreImage.getRaster().getDataBuffer();
	    return dataBuffer.getData();
	}
}
