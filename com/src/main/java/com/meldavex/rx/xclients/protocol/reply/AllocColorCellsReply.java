package com.meldavex.rx.xclients.protocol.reply;

import com.meldavex.rx.xserver.clientconnector.reply.RawAllocColorCellsReply;

/**
 * Convenience wrapper around the raw AllocColorCells Reply.
 */
public class AllocColorCellsReply {
	/** Raw information from the X server */
	public final RawAllocColorCellsReply raw;

	public AllocColorCellsReply(RawAllocColorCellsReply raw) {
		this.raw = raw;
	}
	
	/**
	 * Expand the raw colors and planes to the full pixel value.
	 * @return populated pixel values
	 */
	public int[] getPixels() {
		// Each color yields one pixel per subset of the planes: 2 colors with 3 planes give 2 * 8
		// = 16 pixels.
		final int[] pixels = new int[raw.colorsLength * (1 << raw.planesLength)];
		int pixel = 0;
		for (int icolor = 0; icolor < raw.colorsLength; icolor++) {
			int rootPixel = raw.colors[icolor];
			pixels[pixel++] = rootPixel;
			pixel = recursePlanes(raw.planesLength - 1, pixels, rootPixel, pixel);
		}

		return pixels;
	}

	/**
	 * Writes rootPixel ORed with every non-empty subset of planes[0..iplane] and returns the next
	 * free index; planes p0 and p1 give root|p0, root|p1, then root|p1|p0.
	 */
	private int recursePlanes(int iplane, int[] pixels, int rootPixel, int pixel) {
		if (iplane >= 0) {
			pixel = recursePlanes(iplane-1, pixels, rootPixel, pixel);
			rootPixel |= raw.planes[iplane];
			pixels[pixel++] = rootPixel;
			pixel = recursePlanes(iplane-1, pixels, rootPixel, pixel);
		}
		return pixel;
	}
}
