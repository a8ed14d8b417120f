/*
 * Converts the RENDER QueryPictFormats reply between its wire form and a typed message, in two
 * representations. readBody and writeBody handle the plain byte layout in an XByteBuffer and
 * follow that buffer's byte order. decode and encode handle a compressed bit stream; their field
 * order must mirror each other exactly, and they consult colormap and visual caches held in the
 * client state. getSize derives the full reply length from the list lengths, and the instance
 * methods hand the wrapped response to the static ones. The factory exposes these entry points
 * together with the opcode pair that selects this reply.
 */
package com.meldavex.rx.xprotocol.envelope.reply.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCHANNELMASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawDIRECTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTDEPTH;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTSCREEN;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTVISUAL;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictFormatsReply;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictType;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Envelope around one RawRenderQueryPictFormatsReply plus the server index it belongs to; all
 * parsing and serialising lives in static methods so the factory can reach them without an
 * instance.
 */
public final class RenderQueryPictFormatsReplyEnvelope extends XReplyEnvelope<RawRenderQueryPictFormatsReply> {

	/**
	 * Shared factory tying the RENDER major opcode and the QueryPictFormats minor opcode to this
	 * envelope's constructor, readBody and decode.
	 */
	public static final IReplyFactory<RawRenderQueryPictFormatsReply> factory = new IReplyFactory<RawRenderQueryPictFormatsReply>() {
		public OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}
		public Enum getMinorOpCode() {
			return RenderOpCode.QueryPictFormats;
		}
		// Wraps an already built message without touching any buffer.
		public RenderQueryPictFormatsReplyEnvelope create(final int serverIndex, final RawRenderQueryPictFormatsReply specializedMessage) {
			return new RenderQueryPictFormatsReplyEnvelope(specializedMessage, serverIndex);
		}
		// The skippedData byte from the reply header is dropped here, since this reply keeps no
		// field in that slot; only length is forwarded, where it bounds the list counts.
		@Override public RenderQueryPictFormatsReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte skippedData, final long sequenceNumber, final int length, final XByteBuffer buffer) {
			return RenderQueryPictFormatsReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
		}
		// Compressed path; the client index and sequence number come from the caches rather than
		// from the stream.
		@Override public RenderQueryPictFormatsReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return RenderQueryPictFormatsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	/**
	 * Computes the total reply size in bytes, header included, from the array lengths rather than
	 * the stored count fields. writeBody then reserves this size minus 8, so the two must stay
	 * consistent with what writeBody actually emits.
	 */
	public static int getSize(RawRenderQueryPictFormatsReply response) {
		// Fixed part: the 8 header bytes, five CARD32 counts (20 bytes) and 4 pad bytes, which
		// adds up to 32.
		int size = 32;

		// formats: LISTofPICTFORMINFO
		final int formatsFixedSize = 28;
		// Each PICTFORMINFO is 28 bytes: a 4-byte id, 1-byte type, 1-byte depth, 2 pad bytes, four
		// CHANNELMASKs of 4 bytes each (16) and a 4-byte colormap.
		size += response.formats.length * formatsFixedSize;

		// screens: LISTofPICTSCREEN
		final int screensFixedSize = 8;
		// Each PICTSCREEN header is 8 bytes, a CARD32 depth count and a CARD32 fallback; its depth
		// entries are added separately in the nested loop.
		size += response.screens.length * screensFixedSize;
		{
			for (int i = 0; i < response.screens.length; ++i) {
				// depths: LISTofPICTDEPTH
				final int depthsFixedSize = 8;
				// Each PICTDEPTH header is 8 bytes: depth byte, 1 pad, CARD16 visual count and 4
				// pad bytes.
				size += response.screens[i].depths.length * depthsFixedSize;
				{
					for (int j = 0; j < response.screens[i].depths.length; ++j) {
						// visuals: LISTofPICTVISUAL
						final int visualsFixedSize = 8;
						// Each PICTVISUAL is a VISUALID plus a PICTFORMAT, 4 bytes apiece.
						size += response.screens[i].depths[j].visuals.length * visualsFixedSize;
					}
				}
			}
		}

		// subpixels: LISTofCARD32
		final int subpixelsFixedSize = 4;
		// Subpixel entries are CARD32, 4 bytes each.
		size += response.subpixels.length * subpixelsFixedSize;

		// Example: 2 formats, one screen with one depth holding 3 visuals, and 1 subpixel give 32
		// + 56 + 8 + 8 + 24 + 4 = 132 bytes.
		return size;
	}

	/**
	 * Builds a message from explicit fields. The count arguments are stored as given and not
	 * checked against the array lengths; writeBody writes the counts but iterates the arrays, so
	 * callers must keep them equal.
	 */
	public static RenderQueryPictFormatsReplyEnvelope create(final int serverIndex, final int clientIndex, final long sequenceNumber,
																						  final int nFormats,
																						  final int nScreens,
																						  final int nDepths,
																						  final int nVisuals,
																						  final int nSubpixels,
																						  final RawPICTFORMINFO[] formats,
																						  final RawPICTSCREEN[] screens,
																						  final int[] subpixels) {
		final RawRenderQueryPictFormatsReply specializedMessage =
				new RawRenderQueryPictFormatsReply(clientIndex,
															                sequenceNumber,
															                nFormats,
															                nScreens,
															                nDepths,
															                nVisuals,
															                nSubpixels,
															                formats,
															                screens,
															                subpixels);

		return new RenderQueryPictFormatsReplyEnvelope(specializedMessage, serverIndex);
	}

	/**
	 * Parses the plain reply body, starting right after the 8-byte header and reading in the
	 * buffer's byte order. It reads the five counts, then the formats, the nested screens, depths
	 * and visuals, and the subpixels. The top-level list counts pass through checkListLength
	 * against the reply length before any array is allocated.
	 */
	public static RenderQueryPictFormatsReplyEnvelope readBody(final int serverIndex, final int clientIndex, final long sequenceNumber, final int length, final XByteBuffer buffer) {

		// nFormats: CARD32
		final int nFormats = buffer.getCARD32asInt();

		// nScreens: CARD32
		final int nScreens = buffer.getCARD32asInt();

		// nDepths: CARD32
		final int nDepths = buffer.getCARD32asInt();

		// nVisuals: CARD32
		final int nVisuals = buffer.getCARD32asInt();

		// nSubpixels: CARD32
		final int nSubpixels = buffer.getCARD32asInt();

		// unused: pad(4)
		buffer.skipPAD8(4);

		// formats: LISTofPICTFORMINFO
		final RawPICTFORMINFO[] formats = new RawPICTFORMINFO[checkListLength(nFormats, 28, length)];
		// With two or more formats the whole list is read in one bulk get and decoded from a local
		// array; a single format or none takes the per-field getters below. Both branches consume
		// exactly 28 bytes per entry.
		if (formats.length >= 2) {
			int offset = 0;
			// For 3 formats this is 84 bytes, read at once so the loop below only indexes memory.
			final byte[] cache = new byte[28 * formats.length];
			buffer.get(cache);
			// The cached bytes are raw, so the byte order has to be applied by hand here,
			// mirroring what the buffer's getters do on the per-field path.
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				// Little-endian assembly puts the first byte lowest. Bytes 01 02 03 04 give
				// 0x04030201 here and 0x01020304 in the big-endian loop.
				for (int i = 0; i < formats.length; ++i) {
					// id: PICTFORMAT
					final int idTmp = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff) << 16 | (cache[offset++] & 0xff) << 24;
					// The two pad bytes after depth are skipped by advancing offset, which keeps
					// the following CHANNELMASK fields aligned with the 28-byte record.
					final RawPICTFORMAT id = new RawPICTFORMAT(idTmp);

					// type: BYTE
					final short type = (short) (cache[offset++] & 0xff);

					// depth: BYTE
					final short depth = (short) (cache[offset++] & 0xff);

					// unused: pad(2)
					offset += 2;

					// direct: DIRECTFORMAT
					final RawDIRECTFORMAT direct;
					{
						// red: CHANNELMASK
						final int directRedShift = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8;
						// Each CHANNELMASK is two 16-bit values, shift then mask, each built from
						// two bytes in the same byte order as the CARD32 fields.
						final int directRedMask = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8;
						final RawCHANNELMASK directRed = new RawCHANNELMASK(directRedShift, directRedMask);

						// green: CHANNELMASK
						final int directGreenShift = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8;
						final int directGreenMask = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8;
						final RawCHANNELMASK directGreen = new RawCHANNELMASK(directGreenShift, directGreenMask);

						// blue: CHANNELMASK
						final int directBlueShift = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8;
						final int directBlueMask = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8;
						final RawCHANNELMASK directBlue = new RawCHANNELMASK(directBlueShift, directBlueMask);

						// alpha: CHANNELMASK
						final int directAlphaShift = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8;
						final int directAlphaMask = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8;
						final RawCHANNELMASK directAlpha = new RawCHANNELMASK(directAlphaShift, directAlphaMask);

						direct = new RawDIRECTFORMAT(directRed, directGreen, directBlue, directAlpha);
					}

					// colormap: COLORMAP
					final int colormapXid = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff) << 16 | (cache[offset++] & 0xff) << 24;
					// The colormap closes the record; offset has now advanced by exactly 28 since
					// the record started.
					final RawCOLORMAP colormap = new RawCOLORMAP(colormapXid);

					// offset is never reset inside the loop, so entry i starts at byte 28 * i of
					// the cache.
					formats[i] = new RawPICTFORMINFO(id, type, depth, direct, colormap);
				}
			}
			else {
				// Big-endian mirror of the loop above: the first byte of each field is the most
				// significant.
				for (int i = 0; i < formats.length; ++i) {
					// id: PICTFORMAT
					final int idTmp = (cache[offset++] & 0xff) << 24 | (cache[offset++] & 0xff) << 16 | (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
					final RawPICTFORMAT id = new RawPICTFORMAT(idTmp);

					// type: BYTE
					final short type = (short) (cache[offset++] & 0xff);

					// depth: BYTE
					final short depth = (short) (cache[offset++] & 0xff);

					// unused: pad(2)
					offset += 2;

					// direct: DIRECTFORMAT
					final RawDIRECTFORMAT direct;
					{
						// red: CHANNELMASK
						final int directRedShift = (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
						final int directRedMask = (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
						final RawCHANNELMASK directRed = new RawCHANNELMASK(directRedShift, directRedMask);

						// green: CHANNELMASK
						final int directGreenShift = (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
						final int directGreenMask = (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
						final RawCHANNELMASK directGreen = new RawCHANNELMASK(directGreenShift, directGreenMask);

						// blue: CHANNELMASK
						final int directBlueShift = (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
						final int directBlueMask = (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
						final RawCHANNELMASK directBlue = new RawCHANNELMASK(directBlueShift, directBlueMask);

						// alpha: CHANNELMASK
						final int directAlphaShift = (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
						final int directAlphaMask = (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
						final RawCHANNELMASK directAlpha = new RawCHANNELMASK(directAlphaShift, directAlphaMask);

						direct = new RawDIRECTFORMAT(directRed, directGreen, directBlue, directAlpha);
					}

					// colormap: COLORMAP
					final int colormapXid = (cache[offset++] & 0xff) << 24 | (cache[offset++] & 0xff) << 16 | (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
					final RawCOLORMAP colormap = new RawCOLORMAP(colormapXid);

					formats[i] = new RawPICTFORMINFO(id, type, depth, direct, colormap);
				}
			}
		}
		else {
			// Per-field path for a list of zero or one formats; the getters apply the buffer's
			// byte order themselves.
			for (int i = 0; i < formats.length; ++i) {
				// id: PICTFORMAT
				final int idTmp = buffer.getCARD32asInt();
				final RawPICTFORMAT id = new RawPICTFORMAT(idTmp);

				// type: BYTE
				final short type = buffer.getCARD8();

				// depth: BYTE
				final short depth = buffer.getCARD8();

				// unused: pad(2)
				buffer.skipPAD8(2);

				// direct: DIRECTFORMAT
				final RawDIRECTFORMAT direct;
				{
					// red: CHANNELMASK
					final int directRedShift = buffer.getCARD16();
					final int directRedMask = buffer.getCARD16();
					final RawCHANNELMASK directRed = new RawCHANNELMASK(directRedShift, directRedMask);

					// green: CHANNELMASK
					final int directGreenShift = buffer.getCARD16();
					final int directGreenMask = buffer.getCARD16();
					final RawCHANNELMASK directGreen = new RawCHANNELMASK(directGreenShift, directGreenMask);

					// blue: CHANNELMASK
					final int directBlueShift = buffer.getCARD16();
					final int directBlueMask = buffer.getCARD16();
					final RawCHANNELMASK directBlue = new RawCHANNELMASK(directBlueShift, directBlueMask);

					// alpha: CHANNELMASK
					final int directAlphaShift = buffer.getCARD16();
					final int directAlphaMask = buffer.getCARD16();
					final RawCHANNELMASK directAlpha = new RawCHANNELMASK(directAlphaShift, directAlphaMask);

					direct = new RawDIRECTFORMAT(directRed, directGreen, directBlue, directAlpha);
				}

				// colormap: COLORMAP
				final int colormapXid = buffer.getCARD32asInt();
				final RawCOLORMAP colormap = new RawCOLORMAP(colormapXid);

				formats[i] = new RawPICTFORMINFO(id, type, depth, direct, colormap);
			}
		}

		// screens: LISTofPICTSCREEN
		final RawPICTSCREEN[] screens = new RawPICTSCREEN[checkListLength(nScreens, 8, length)];
		// Screens are variable length because each carries its own depth list, so they are parsed
		// one by one with no bulk read.
		for (int i = 0; i < screens.length; ++i) {
			// nDepths: CARD32
			final int screenNDepths = buffer.getCARD32asInt();

			// fallback: PICTFORMAT
			final int screenFallbackTmp = buffer.getCARD32asInt();
			final RawPICTFORMAT screenFallback = new RawPICTFORMAT(screenFallbackTmp);

			// depths: LISTofPICTDEPTH
			final RawPICTDEPTH[] screenDepths = new RawPICTDEPTH[checkListLength(screenNDepths, 8, length)];
			// The array size comes from this screen's own nDepths, which is checked against the
			// reply length like the top-level counts.
			for (int j = 0; j < screenDepths.length; ++j) {
				// depth: BYTE
				final short screenDepthsDepth = buffer.getCARD8();

				// unused: pad(1)
				buffer.skipPAD8(1);

				// nVisuals: CARD16
				final int screenDepthsNVisuals = buffer.getCARD16();

				// unused: pad(4)
				buffer.skipPAD8(4);

				// visuals: LISTofPICTVISUAL
				final RawPICTVISUAL[] screenDepthsVisuals = new RawPICTVISUAL[screenDepthsNVisuals];
				// Visual lists of 11 or more entries are read in bulk, 8 bytes each; shorter lists
				// use two getCARD32asInt calls per entry.
				if (screenDepthsVisuals.length >= 11) {
					int offset = 0;
					// For 11 visuals this is 88 bytes: a 4-byte VISUALID followed by a 4-byte
					// PICTFORMAT per entry.
					final byte[] cache = new byte[8 * screenDepthsVisuals.length];
					buffer.get(cache);
					// As with formats, the byte order is applied by hand because the bytes bypass
					// the buffer's getters.
					if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
						for (int k = 0; k < screenDepthsVisuals.length; ++k) {
							// visual: VISUALID
							final int screenDepthsVisualsVisualXid = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff) << 16 | (cache[offset++] & 0xff) << 24;
							final RawVISUALID screenDepthsVisualsVisual = new RawVISUALID(screenDepthsVisualsVisualXid);

							// format: PICTFORMAT
							final int screenDepthsVisualsFormatTmp = (cache[offset++] & 0xff) | (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff) << 16 | (cache[offset++] & 0xff) << 24;
							final RawPICTFORMAT screenDepthsVisualsFormat = new RawPICTFORMAT(screenDepthsVisualsFormatTmp);

							screenDepthsVisuals[k] = new RawPICTVISUAL(screenDepthsVisualsVisual, screenDepthsVisualsFormat);
						}
					}
					else {
						// Big-endian mirror of the visual loop above.
						for (int k = 0; k < screenDepthsVisuals.length; ++k) {
							// visual: VISUALID
							final int screenDepthsVisualsVisualXid = (cache[offset++] & 0xff) << 24 | (cache[offset++] & 0xff) << 16 | (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
							final RawVISUALID screenDepthsVisualsVisual = new RawVISUALID(screenDepthsVisualsVisualXid);

							// format: PICTFORMAT
							final int screenDepthsVisualsFormatTmp = (cache[offset++] & 0xff) << 24 | (cache[offset++] & 0xff) << 16 | (cache[offset++] & 0xff) << 8 | (cache[offset++] & 0xff);
							final RawPICTFORMAT screenDepthsVisualsFormat = new RawPICTFORMAT(screenDepthsVisualsFormatTmp);

							screenDepthsVisuals[k] = new RawPICTVISUAL(screenDepthsVisualsVisual, screenDepthsVisualsFormat);
						}
					}
				}
				else {
					// Per-field path for visual lists shorter than 11.
					for (int k = 0; k < screenDepthsVisuals.length; ++k) {
						// visual: VISUALID
						final int screenDepthsVisualsVisualXid = buffer.getCARD32asInt();
						final RawVISUALID screenDepthsVisualsVisual = new RawVISUALID(screenDepthsVisualsVisualXid);

						// format: PICTFORMAT
						final int screenDepthsVisualsFormatTmp = buffer.getCARD32asInt();
						final RawPICTFORMAT screenDepthsVisualsFormat = new RawPICTFORMAT(screenDepthsVisualsFormatTmp);

						screenDepthsVisuals[k] = new RawPICTVISUAL(screenDepthsVisualsVisual, screenDepthsVisualsFormat);
					}
				}

				// The parsed nVisuals is kept next to the array built from it, so here the two
				// always agree.
				screenDepths[j] = new RawPICTDEPTH(screenDepthsDepth, screenDepthsNVisuals, screenDepthsVisuals);
			}

			// The screen keeps its own depth count, which also sized screenDepths.
			screens[i] = new RawPICTSCREEN(screenNDepths, screenFallback, screenDepths);
		}

		// subpixels: LISTofCARD32
		final int[] subpixels = new int[checkListLength(nSubpixels, 4, length)];
		// Fills the whole array from the buffer; an nSubpixels of 0 reads nothing.
		buffer.getLISTofCARD32asInt(subpixels);

		// nDepths and nVisuals from the fixed part are only carried into the message; no array
		// size here is taken from them.
		final RawRenderQueryPictFormatsReply specializedMessage =
				new RawRenderQueryPictFormatsReply(clientIndex,
															                sequenceNumber,
															                nFormats,
															                nScreens,
															                nDepths,
															                nVisuals,
															                nSubpixels,
															                formats,
															                screens,
															                subpixels);

		return new RenderQueryPictFormatsReplyEnvelope(specializedMessage, serverIndex);
	}

	/**
	 * Guards an allocation by requiring count elements of elementSize bytes to fit within 4 *
	 * length bytes, and returns count unchanged so it can size the array inline. Negative counts,
	 * which arise when a CARD32 above 0x7FFFFFFF is read as an int, are rejected with
	 * IllegalArgumentException.
	 */
	private static int checkListLength(final int count, final int elementSize, final int length) {
		// The long cast keeps the product from overflowing. For example, length 10 allows 40
		// bytes, so nFormats 2 (56 bytes) throws while nFormats 1 (28 bytes) passes.
		if (count < 0 || (long) count * elementSize > 4L * length) {
			throw new IllegalArgumentException("list of " + count + " elements exceeds reply length " + length);
		}
		return count;
	}

	/**
	 * Writes the plain body after the 8-byte header in the buffer's byte order, mirroring readBody
	 * field for field. Counts come from the message's count fields, while the loops run over the
	 * arrays.
	 */
	public static void writeBody(RawRenderQueryPictFormatsReply response, XByteBuffer buffer) {

		// nFormats: CARD32
		buffer.putCARD32asInt(response.nFormats);

		// nScreens: CARD32
		buffer.putCARD32asInt(response.nScreens);

		// nDepths: CARD32
		buffer.putCARD32asInt(response.nDepths);

		// nVisuals: CARD32
		buffer.putCARD32asInt(response.nVisuals);

		// nSubpixels: CARD32
		buffer.putCARD32asInt(response.nSubpixels);

		// unused: pad(4)
		buffer.putPAD8(4);

		// formats: LISTofPICTFORMINFO
		if (response.formats.length >= 2) {
			// Two or more formats are packed into a local array and written with a single put; the
			// bytes are identical to the per-field path.
			int offset = 0;
			// A fresh Java byte array is zero-filled, so the pad bytes skipped by offset += 2 go
			// out as zeros.
			final byte[] cache = new byte[28 * response.formats.length];
			// The byte order is applied by hand so the packed bytes match what the buffer's put
			// methods would produce.
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i = 0; i < response.formats.length; ++i) {
					// id: PICTFORMAT
					cache[offset++] = (byte) (response.formats[i].id.value);
					// Each shift followed by the byte cast keeps only the low 8 bits; for
					// 0x11223344 the little-endian order is 44 33 22 11.
					cache[offset++] = (byte) (response.formats[i].id.value >> 8);
					cache[offset++] = (byte) (response.formats[i].id.value >> 16);
					cache[offset++] = (byte) (response.formats[i].id.value >> 24);

					// type: BYTE
					cache[offset++] = (byte) (response.formats[i].type);

					// depth: BYTE
					cache[offset++] = (byte) (response.formats[i].depth);

					// unused: pad(2)
					offset += 2;

					// direct: DIRECTFORMAT
					{
						// red: CHANNELMASK
						cache[offset++] = (byte) (response.formats[i].direct.red.shift);
						// Shift and mask are written as two bytes each, so only their low 16 bits
						// go on the wire.
						cache[offset++] = (byte) (response.formats[i].direct.red.shift >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.red.mask);
						cache[offset++] = (byte) (response.formats[i].direct.red.mask >> 8);

						// green: CHANNELMASK
						cache[offset++] = (byte) (response.formats[i].direct.green.shift);
						cache[offset++] = (byte) (response.formats[i].direct.green.shift >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.green.mask);
						cache[offset++] = (byte) (response.formats[i].direct.green.mask >> 8);

						// blue: CHANNELMASK
						cache[offset++] = (byte) (response.formats[i].direct.blue.shift);
						cache[offset++] = (byte) (response.formats[i].direct.blue.shift >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.blue.mask);
						cache[offset++] = (byte) (response.formats[i].direct.blue.mask >> 8);

						// alpha: CHANNELMASK
						cache[offset++] = (byte) (response.formats[i].direct.alpha.shift);
						cache[offset++] = (byte) (response.formats[i].direct.alpha.shift >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.alpha.mask);
						cache[offset++] = (byte) (response.formats[i].direct.alpha.mask >> 8);
					}

					// colormap: COLORMAP
					cache[offset++] = (byte) (response.formats[i].colormap.xid);
					cache[offset++] = (byte) (response.formats[i].colormap.xid >> 8);
					cache[offset++] = (byte) (response.formats[i].colormap.xid >> 16);
					cache[offset++] = (byte) (response.formats[i].colormap.xid >> 24);
				}
			}
			else {
				// Big-endian mirror of the packing loop: the most significant byte goes first.
				for (int i = 0; i < response.formats.length; ++i) {
					// id: PICTFORMAT
					cache[offset++] = (byte) (response.formats[i].id.value >> 24);
					// For 0x11223344 the big-endian order is 11 22 33 44.
					cache[offset++] = (byte) (response.formats[i].id.value >> 16);
					cache[offset++] = (byte) (response.formats[i].id.value >> 8);
					cache[offset++] = (byte) (response.formats[i].id.value);

					// type: BYTE
					cache[offset++] = (byte) (response.formats[i].type);

					// depth: BYTE
					cache[offset++] = (byte) (response.formats[i].depth);

					// unused: pad(2)
					offset += 2;

					// direct: DIRECTFORMAT
					{
						// red: CHANNELMASK
						cache[offset++] = (byte) (response.formats[i].direct.red.shift >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.red.shift);
						cache[offset++] = (byte) (response.formats[i].direct.red.mask >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.red.mask);

						// green: CHANNELMASK
						cache[offset++] = (byte) (response.formats[i].direct.green.shift >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.green.shift);
						cache[offset++] = (byte) (response.formats[i].direct.green.mask >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.green.mask);

						// blue: CHANNELMASK
						cache[offset++] = (byte) (response.formats[i].direct.blue.shift >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.blue.shift);
						cache[offset++] = (byte) (response.formats[i].direct.blue.mask >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.blue.mask);

						// alpha: CHANNELMASK
						cache[offset++] = (byte) (response.formats[i].direct.alpha.shift >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.alpha.shift);
						cache[offset++] = (byte) (response.formats[i].direct.alpha.mask >> 8);
						cache[offset++] = (byte) (response.formats[i].direct.alpha.mask);
					}

					// colormap: COLORMAP
					cache[offset++] = (byte) (response.formats[i].colormap.xid >> 24);
					cache[offset++] = (byte) (response.formats[i].colormap.xid >> 16);
					cache[offset++] = (byte) (response.formats[i].colormap.xid >> 8);
					cache[offset++] = (byte) (response.formats[i].colormap.xid);
				}
			}
			// A single put of 28 * formats.length bytes, which needs that much room left in the
			// buffer reserved by the instance writeBody.
			buffer.put(cache);
		}
		else {
			// A single format or none is written field by field, with putPAD8 supplying the pad.
			for (int i = 0; i < response.formats.length; ++i) {
				// id: PICTFORMAT
				buffer.putCARD32asInt(response.formats[i].id.value);

				// type: BYTE
				buffer.putCARD8(response.formats[i].type);

				// depth: BYTE
				buffer.putCARD8(response.formats[i].depth);

				// unused: pad(2)
				buffer.putPAD8(2);

				// direct: DIRECTFORMAT
				{
					// red: CHANNELMASK
					buffer.putCARD16(response.formats[i].direct.red.shift);
					buffer.putCARD16(response.formats[i].direct.red.mask);

					// green: CHANNELMASK
					buffer.putCARD16(response.formats[i].direct.green.shift);
					buffer.putCARD16(response.formats[i].direct.green.mask);

					// blue: CHANNELMASK
					buffer.putCARD16(response.formats[i].direct.blue.shift);
					buffer.putCARD16(response.formats[i].direct.blue.mask);

					// alpha: CHANNELMASK
					buffer.putCARD16(response.formats[i].direct.alpha.shift);
					buffer.putCARD16(response.formats[i].direct.alpha.mask);
				}

				// colormap: COLORMAP
				buffer.putCARD32asInt(response.formats[i].colormap.xid);
			}
		}

		// screens: LISTofPICTSCREEN
		for (int i = 0; i < response.screens.length; ++i) {
			// nDepths: CARD32
			buffer.putCARD32asInt(response.screens[i].nDepths);

			// fallback: PICTFORMAT
			buffer.putCARD32asInt(response.screens[i].fallback.value);

			// depths: LISTofPICTDEPTH
			for (int j = 0; j < response.screens[i].depths.length; ++j) {
				// depth: BYTE
				buffer.putCARD8(response.screens[i].depths[j].depth);

				// unused: pad(1)
				buffer.putPAD8(1);

				// nVisuals: CARD16
				buffer.putCARD16(response.screens[i].depths[j].nVisuals);

				// unused: pad(4)
				buffer.putPAD8(4);

				// visuals: LISTofPICTVISUAL
				if (response.screens[i].depths[j].visuals.length >= 11) {
					// As in readBody, visual lists of 11 or more are packed and written in one
					// put.
					int offset = 0;
					// 8 bytes per visual, zero-filled at creation although every byte is
					// overwritten here.
					final byte[] cache = new byte[8 * response.screens[i].depths[j].visuals.length];
					// The byte order is applied by hand, mirroring the visual reading loops in
					// readBody.
					if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
						for (int k = 0; k < response.screens[i].depths[j].visuals.length; ++k) {
							// visual: VISUALID
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].visual.xid);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].visual.xid >> 8);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].visual.xid >> 16);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].visual.xid >> 24);

							// format: PICTFORMAT
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].format.value);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].format.value >> 8);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].format.value >> 16);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].format.value >> 24);
						}
					}
					else {
						for (int k = 0; k < response.screens[i].depths[j].visuals.length; ++k) {
							// visual: VISUALID
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].visual.xid >> 24);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].visual.xid >> 16);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].visual.xid >> 8);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].visual.xid);

							// format: PICTFORMAT
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].format.value >> 24);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].format.value >> 16);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].format.value >> 8);
							cache[offset++] = (byte) (response.screens[i].depths[j].visuals[k].format.value);
						}
					}
					// Writes every visual of this depth at once before the next depth header.
					buffer.put(cache);
				}
				else {
					// Shorter visual lists go through putCARD32asInt per field.
					for (int k = 0; k < response.screens[i].depths[j].visuals.length; ++k) {
						// visual: VISUALID
						buffer.putCARD32asInt(response.screens[i].depths[j].visuals[k].visual.xid);

						// format: PICTFORMAT
						buffer.putCARD32asInt(response.screens[i].depths[j].visuals[k].format.value);
					}
				}
			}
		}

		// subpixels: LISTofCARD32
		buffer.putLISTofCARD32asInt(response.subpixels);
	}

	/**
	 * Reads the compressed form of the body, the exact inverse of encode. There are no pad fields,
	 * type goes through the PictType enum coder, and each PICTFORMAT, COLORMAP and VISUALID is
	 * preceded by a 1-bit width flag. List counts here are not bounded by a reply length.
	 */
	public static RenderQueryPictFormatsReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {

		// nFormats: CARD32
		final int nFormats = buffer.decodeCARD32asInt();

		// nScreens: CARD32
		final int nScreens = buffer.decodeCARD32asInt();

		// nDepths: CARD32
		final int nDepths = buffer.decodeCARD32asInt();

		// nVisuals: CARD32
		final int nVisuals = buffer.decodeCARD32asInt();

		// nSubpixels: CARD32
		final int nSubpixels = buffer.decodeCARD32asInt();

		// formats: LISTofPICTFORMINFO
		final RawPICTFORMINFO[] formats = new RawPICTFORMINFO[nFormats];
		// Each field is read in the same order encode wrote it; any change to one method must be
		// mirrored in the other or every following bit is misread.
		for (int i = 0; i < formats.length; ++i) {
			// id: PICTFORMAT
			final int formatsIdTmp;
			// A 1 flag means the value needed all 32 bits; a 0 means it fits in 29.
			final boolean formatsIdModeSentIndex = buffer.readLowOrderNBits(1) == 1;
			if (!formatsIdModeSentIndex) {
				// Narrow form: encode chose this when the top three bits were clear, so 29 bits
				// cover the value.
				formatsIdTmp = buffer.decodeCARD32asInt(29);
			}
			else {
				// Wide form, used by encode when any of the top three bits was set.
				formatsIdTmp = buffer.decodeCARD32asInt(32);
			}
			final RawPICTFORMAT formatsId = new RawPICTFORMAT(formatsIdTmp);

			// type: ENUMasShort
			final short formatsType = buffer.decodeENUMasShort(PictType.class);

			// depth: CARD8
			final short formatsDepth = buffer.decodeCARD8();

			// direct: DIRECTFORMAT
			final RawDIRECTFORMAT formatsDirect;
			{
				// red: CHANNELMASK
				final int formatsDirectRedShift = buffer.decodeCARD16();
				final int formatsDirectRedMask = buffer.decodeCARD16();
				final RawCHANNELMASK formatsDirectRed = new RawCHANNELMASK(formatsDirectRedShift, formatsDirectRedMask);

				// green: CHANNELMASK
				final int formatsDirectGreenShift = buffer.decodeCARD16();
				final int formatsDirectGreenMask = buffer.decodeCARD16();
				final RawCHANNELMASK formatsDirectGreen = new RawCHANNELMASK(formatsDirectGreenShift, formatsDirectGreenMask);

				// blue: CHANNELMASK
				final int formatsDirectBlueShift = buffer.decodeCARD16();
				final int formatsDirectBlueMask = buffer.decodeCARD16();
				final RawCHANNELMASK formatsDirectBlue = new RawCHANNELMASK(formatsDirectBlueShift, formatsDirectBlueMask);

				// alpha: CHANNELMASK
				final int formatsDirectAlphaShift = buffer.decodeCARD16();
				final int formatsDirectAlphaMask = buffer.decodeCARD16();
				final RawCHANNELMASK formatsDirectAlpha = new RawCHANNELMASK(formatsDirectAlphaShift, formatsDirectAlphaMask);

				formatsDirect = new RawDIRECTFORMAT(formatsDirectRed, formatsDirectGreen, formatsDirectBlue, formatsDirectAlpha);
			}

			// colormap: COLORMAP
			final int formatsColormapXid;
			final boolean formatsColormapModeSentIndex = buffer.readLowOrderNBits(1) == 1;
			if (!formatsColormapModeSentIndex) {
				// Colormap ids are decoded against the colormap cache in the client's response
				// cache, consulted at the same point as in encode.
				formatsColormapXid = buffer.decodeCARD32asInt(clientCache.responseCache.colormapCache, 29);
			}
			else {
				formatsColormapXid = buffer.decodeCARD32asInt(clientCache.responseCache.colormapCache, 32);
			}
			final RawCOLORMAP formatsColormap = new RawCOLORMAP(formatsColormapXid);

			formats[i] = new RawPICTFORMINFO(formatsId, formatsType, formatsDepth, formatsDirect, formatsColormap);
		}

		// screens: LISTofPICTSCREEN
		final RawPICTSCREEN[] screens = new RawPICTSCREEN[nScreens];
		// Screen, depth and visual lists nest exactly as in readBody, but without pad bytes.
		for (int i = 0; i < screens.length; ++i) {
			// nDepths: CARD32
			final int screensNDepths = buffer.decodeCARD32asInt();

			// fallback: PICTFORMAT
			final int screensFallbackTmp;
			// The fallback format uses the same 1-bit width flag scheme as the format ids.
			final boolean screensFallbackModeSentIndex = buffer.readLowOrderNBits(1) == 1;
			if (!screensFallbackModeSentIndex) {
				screensFallbackTmp = buffer.decodeCARD32asInt(29);
			}
			else {
				screensFallbackTmp = buffer.decodeCARD32asInt(32);
			}
			final RawPICTFORMAT screensFallback = new RawPICTFORMAT(screensFallbackTmp);

			// depths: LISTofPICTDEPTH
			final RawPICTDEPTH[] screensDepths = new RawPICTDEPTH[screensNDepths];
			// Sized by this screen's decoded nDepths.
			for (int j = 0; j < screensDepths.length; ++j) {
				// depth: CARD8
				final short screensDepthsDepth = buffer.decodeCARD8();

				// nVisuals: CARD16
				final int screensDepthsNVisuals = buffer.decodeCARD16();

				// visuals: LISTofPICTVISUAL
				final RawPICTVISUAL[] screensDepthsVisuals = new RawPICTVISUAL[screensDepthsNVisuals];
				// Each visual carries two flagged fields: a VISUALID via the visual cache, then a
				// PICTFORMAT without a cache.
				for (int k = 0; k < screensDepthsVisuals.length; ++k) {
					// visual: VISUALID
					final int screensDepthsVisualsVisualXid;
					final boolean screensDepthsVisualsVisualModeSentIndex = buffer.readLowOrderNBits(1) == 1;
					if (!screensDepthsVisualsVisualModeSentIndex) {
						// Visual ids are decoded against the visual cache, matching the encode
						// side.
						screensDepthsVisualsVisualXid = buffer.decodeCARD32asInt(clientCache.responseCache.visualCache, 29);
					}
					else {
						screensDepthsVisualsVisualXid = buffer.decodeCARD32asInt(clientCache.responseCache.visualCache, 32);
					}
					final RawVISUALID screensDepthsVisualsVisual = new RawVISUALID(screensDepthsVisualsVisualXid);

					// format: PICTFORMAT
					final int screensDepthsVisualsFormatTmp;
					final boolean screensDepthsVisualsFormatModeSentIndex = buffer.readLowOrderNBits(1) == 1;
					if (!screensDepthsVisualsFormatModeSentIndex) {
						// Formats referenced by visuals are not cached, unlike visual and colormap
						// ids.
						screensDepthsVisualsFormatTmp = buffer.decodeCARD32asInt(29);
					}
					else {
						screensDepthsVisualsFormatTmp = buffer.decodeCARD32asInt(32);
					}
					final RawPICTFORMAT screensDepthsVisualsFormat = new RawPICTFORMAT(screensDepthsVisualsFormatTmp);

					screensDepthsVisuals[k] = new RawPICTVISUAL(screensDepthsVisualsVisual, screensDepthsVisualsFormat);
				}

				screensDepths[j] = new RawPICTDEPTH(screensDepthsDepth, screensDepthsNVisuals, screensDepthsVisuals);
			}

			screens[i] = new RawPICTSCREEN(screensNDepths, screensFallback, screensDepths);
		}

		// subpixels: LISTofCARD32
		final int[] subpixels = buffer.decodeLISTofCARD32asInt(nSubpixels);

		// The compressed stream carries neither the client index nor the sequence number; both
		// come from the caches given by the caller.
		final RawRenderQueryPictFormatsReply specializedMessage =
				new RawRenderQueryPictFormatsReply(clientCache.index,
															                requestCache.sequenceNumber,
															                nFormats,
															                nScreens,
															                nDepths,
															                nVisuals,
															                nSubpixels,
															                formats,
															                screens,
															                subpixels);

		return new RenderQueryPictFormatsReplyEnvelope(specializedMessage, serverIndex);
	}

	/**
	 * Writes the compressed form, consumed by decode in the same order. Ids go out with a 1-bit
	 * flag and then 29 or 32 bits, colormap and visual ids go through the client's caches, and pad
	 * bytes are not sent.
	 */
	public static void encode(final RawRenderQueryPictFormatsReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {

		// nFormats: CARD32
		buffer.encodeCARD32asInt(response.nFormats);

		// nScreens: CARD32
		buffer.encodeCARD32asInt(response.nScreens);

		// nDepths: CARD32
		buffer.encodeCARD32asInt(response.nDepths);

		// nVisuals: CARD32
		buffer.encodeCARD32asInt(response.nVisuals);

		// nSubpixels: CARD32
		buffer.encodeCARD32asInt(response.nSubpixels);

		// formats: LISTofPICTFORMINFO
		for (int i = 0; i < response.formats.length; ++i) {
			// id: PICTFORMAT
			if ((response.formats[i].id.value & 0xE0000000) != 0) {
				// 0xE0000000 selects the top three bits; if any is set, for example 0x20000000,
				// the value cannot fit in 29 bits, so flag 1 and the 32-bit form follow.
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(response.formats[i].id.value, 32);
			}
			else {
				// With the top three bits clear, for example 0x1FFFFFFF, 29 bits hold the whole
				// value and the flag is 0.
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(response.formats[i].id.value, 29);
			}

			// type: ENUMasShort
			buffer.encodeENUMasShort(response.formats[i].type, PictType.class);

			// depth: CARD8
			buffer.encodeCARD8(response.formats[i].depth);

			// direct: DIRECTFORMAT
			{
				// red: CHANNELMASK
				buffer.encodeCARD16(response.formats[i].direct.red.shift);
				buffer.encodeCARD16(response.formats[i].direct.red.mask);

				// green: CHANNELMASK
				buffer.encodeCARD16(response.formats[i].direct.green.shift);
				buffer.encodeCARD16(response.formats[i].direct.green.mask);

				// blue: CHANNELMASK
				buffer.encodeCARD16(response.formats[i].direct.blue.shift);
				buffer.encodeCARD16(response.formats[i].direct.blue.mask);

				// alpha: CHANNELMASK
				buffer.encodeCARD16(response.formats[i].direct.alpha.shift);
				buffer.encodeCARD16(response.formats[i].direct.alpha.mask);
			}

			// colormap: COLORMAP
			if ((response.formats[i].colormap.xid & 0xE0000000) != 0) {
				// Same width test for the colormap id, which is passed through the colormap cache
				// so decode can mirror it.
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(response.formats[i].colormap.xid, clientCache.responseCache.colormapCache, 32);
			}
			else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(response.formats[i].colormap.xid, clientCache.responseCache.colormapCache, 29);
			}
		}

		// screens: LISTofPICTSCREEN
		for (int i = 0; i < response.screens.length; ++i) {
			// nDepths: CARD32
			buffer.encodeCARD32asInt(response.screens[i].nDepths);

			// fallback: PICTFORMAT
			if ((response.screens[i].fallback.value & 0xE0000000) != 0) {
				// The fallback format follows the same width rule as format ids, with no cache.
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(response.screens[i].fallback.value, 32);
			}
			else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(response.screens[i].fallback.value, 29);
			}

			// depths: LISTofPICTDEPTH
			for (int j = 0; j < response.screens[i].depths.length; ++j) {
				// depth: CARD8
				buffer.encodeCARD8(response.screens[i].depths[j].depth);

				// nVisuals: CARD16
				buffer.encodeCARD16(response.screens[i].depths[j].nVisuals);

				// visuals: LISTofPICTVISUAL
				for (int k = 0; k < response.screens[i].depths[j].visuals.length; ++k) {
					// visual: VISUALID
					if ((response.screens[i].depths[j].visuals[k].visual.xid & 0xE0000000) != 0) {
						// Visual ids use the width flag plus the visual cache, in the order decode
						// reads them.
						buffer.writeLowOrderNBits(1, 1);
						buffer.encodeCARD32asInt(response.screens[i].depths[j].visuals[k].visual.xid, clientCache.responseCache.visualCache, 32);
					}
					else {
						buffer.writeLowOrderNBits(0, 1);
						buffer.encodeCARD32asInt(response.screens[i].depths[j].visuals[k].visual.xid, clientCache.responseCache.visualCache, 29);
					}

					// format: PICTFORMAT
					if ((response.screens[i].depths[j].visuals[k].format.value & 0xE0000000) != 0) {
						// The visual's format is written after the visual id, matching decode.
						buffer.writeLowOrderNBits(1, 1);
						buffer.encodeCARD32asInt(response.screens[i].depths[j].visuals[k].format.value, 32);
					}
					else {
						buffer.writeLowOrderNBits(0, 1);
						buffer.encodeCARD32asInt(response.screens[i].depths[j].visuals[k].format.value, 29);
					}
				}
			}
		}

		// subpixels: LISTofCARD32
		buffer.encodeLISTofCARD32asInt(response.subpixels);

	}

	/**
	 * Pairs the message with the server index it came from or is bound for.
	 */
	public RenderQueryPictFormatsReplyEnvelope(final RawRenderQueryPictFormatsReply specializedMessage, final int serverIndex) {
		super(specializedMessage, serverIndex);
	}

	/**
	 * Delegates to the static computation on the wrapped response.
	 */
	@Override public int getSize() {
		return getSize(response);
	}

	@Override public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {
		// Reserves the body bytes, the total size minus the 8-byte header that this method does
		// not write, then fills them through the static writeBody.
		final XByteBuffer buffer = outputBuffer.need(getSize() - 8);
		writeBody(response, buffer);
	}

	/**
	 * Delegates to the static encoder with the wrapped response.
	 */
	@Override public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
