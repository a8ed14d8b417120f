/*
 * Answers a request for the FBConfigs of one screen by flattening every config of the direct-mode
 * screen data into attribute name/value pairs sent in one reply. runRequest validates the screen,
 * sizes an AttribPairList for 44 pairs per config, and lets a visitor append each config's pairs
 * in visiting order. Each config is padded with (0, 0) pairs so it occupies exactly 44 entries,
 * which lets the reply state a single per-config count.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetFBConfigsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXScreenRequest;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXScreenData;

public class GLXGetFBConfigsRequest extends GLXScreenRequest<RawGLXGetFBConfigsRequest> {
	/**
	 * Fixed-capacity append buffer shared by all visits; index is the next free slot and also the
	 * number of pairs written so far. Adding past capacity throws ArrayIndexOutOfBoundsException.
	 * getPairs returns the backing array itself, including any slots never filled.
	 */
	static class AttribPairList {
		private final RawGL_AttributePair[] pairs;
		private int index;

		AttribPairList(int numPairs) {
			pairs = new RawGL_AttributePair[numPairs];
			index = 0;
		}

		void add(int name, int value) {
			pairs[index] = new RawGL_AttributePair(name, value);
			index++;
		}

		int getIndex() {
			return index;
		}

		RawGL_AttributePair[] getPairs() {
			return pairs;
		}
	}

	public GLXGetFBConfigsRequest(Client client, RawGLXGetFBConfigsRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		validateScreen();

		GLXScreenData screenData = GLXExtension.findGLX(client.getXserver()).getDirectModeImpl().getScreenData(raw.screen);

		// 44 is the largest count one config can produce: 38 unconditional pairs, plus 5 pbuffer
		// pairs, plus 1 sRGB pair.
		final int NUM_ATTRIB_PAIRS_PER_CONFIG = 44;
		final int numConfigs = screenData.allConfigsCount();

		// The buffer holds exactly 44 times allConfigsCount() pairs, so the visitor must see
		// exactly that many configs; with 3 configs it has 132 slots.
		final AttribPairList list = new AttribPairList(NUM_ATTRIB_PAIRS_PER_CONFIG * numConfigs);

		screenData.iterateAllConfigs(new GLXScreenData.ConfigVisitor() {
			@Override
			public void visit(GLXFBConfig config, XID visualID) {
				// Recorded so the padding step counts only the pairs this config added, not those
				// of earlier configs.
				final int firstPairIndex = list.getIndex();

				list.add(32779, visualID.value()); // GLX_VISUAL_ID_EXT
				list.add(32787, config.getXID().value()); // GLX_FBCONFIG_ID
				list.add(32786, (config.drawableType & (1 | 2)) != 0 ? 1 : 0); // GLX_X_RENDERABLE: window or pixmap drawable
				list.add(4, (config.renderType & 1) != 0 ? 1 : 0); // GLX_RGBA
				list.add(32785, config.renderType); // GLX_RENDER_TYPE
				list.add(5, config.doubleBufferMode); // GLX_DOUBLEBUFFER
				list.add(6, config.stereoMode); // GLX_STEREO
				list.add(2, config.rgbBits); // GLX_BUFFER_SIZE
				list.add(3, config.level); // GLX_LEVEL
				list.add(7, config.numAuxBuffers); // GLX_AUX_BUFFERS
				list.add(8, config.redBits); // GLX_RED_SIZE
				list.add(9, config.greenBits); // GLX_GREEN_SIZE
				list.add(10, config.blueBits); // GLX_BLUE_SIZE
				list.add(11, config.alphaBits); // GLX_ALPHA_SIZE
				list.add(14, config.accumRedBits); // GLX_ACCUM_RED_SIZE
				list.add(15, config.accumGreenBits); // GLX_ACCUM_GREEN_SIZE
				list.add(16, config.accumBlueBits); // GLX_ACCUM_BLUE_SIZE
				list.add(17, config.accumAlphaBits); // GLX_ACCUM_ALPHA_SIZE
				list.add(12, config.depthBits); // GLX_DEPTH_SIZE
				list.add(13, config.stencilBits); // GLX_STENCIL_SIZE
				list.add(34, config.visualType); // GLX_X_VISUAL_TYPE
				list.add(32, config.visualRating); // GLX_CONFIG_CAVEAT
				list.add(35, config.transparentPixel); // GLX_TRANSPARENT_TYPE
				list.add(37, config.transparentRed); // GLX_TRANSPARENT_RED_VALUE
				list.add(38, config.transparentGreen); // GLX_TRANSPARENT_GREEN_VALUE
				list.add(39, config.transparentBlue); // GLX_TRANSPARENT_BLUE_VALUE
				list.add(40, config.transparentAlpha); // GLX_TRANSPARENT_ALPHA_VALUE
				list.add(36, config.transparentIndex); // GLX_TRANSPARENT_INDEX_VALUE
				list.add(32864, config.swapMethod); // GLX_SWAP_METHOD_OML
				list.add(100001, config.samples); // GLX_SAMPLES_SGIS
				list.add(100000, config.sampleBuffers); // GLX_SAMPLE_BUFFERS_SGIS
				list.add(32808, config.visualSelectGroup); // GLX_VISUAL_SELECT_GROUP_SGIX
				list.add(32784, config.drawableType); // GLX_DRAWABLE_TYPE
				list.add(8400, config.bindToTextureRgb); // GLX_BIND_TO_TEXTURE_RGB_EXT
				list.add(8401, config.bindToTextureRgba); // GLX_BIND_TO_TEXTURE_RGBA_EXT
				list.add(8402, config.bindToMipmapTexture); // GLX_BIND_TO_MIPMAP_TEXTURE_EXT
				list.add(8403, config.bindToTextureTargets); // GLX_BIND_TO_TEXTURE_TARGETS_EXT
				list.add(8404, -1); // GLX_Y_INVERTED_EXT

				// Pbuffer limits are sent only for configs whose drawable type includes the
				// pbuffer bit; other configs get padding in their place.
				if ((config.drawableType & 4) != 0) { // GLX_PBUFFER_BIT
					list.add(32790, config.maxPbufferWidth); // GLX_MAX_PBUFFER_WIDTH
					list.add(32791, config.maxPbufferHeight); // GLX_MAX_PBUFFER_HEIGHT
					list.add(32792, config.maxPbufferPixels); // GLX_MAX_PBUFFER_PIXELS
					list.add(32793, config.optimalPbufferWidth); // GLX_OPTIMAL_PBUFFER_WIDTH_SGIX
					list.add(32794, config.optimalPbufferHeight); // GLX_OPTIMAL_PBUFFER_HEIGHT_SGIX
				}

				// A zero sRGBCapable is left out rather than sent as a pair, which leaves one more
				// padding pair for that config.
				if (config.sRGBCapable != 0) {
					list.add(8370, config.sRGBCapable); // GLX_FRAMEBUFFER_SRGB_CAPABLE_EXT
				}

				// pad each config to a fixed number of pairs
				final int numPairsAdded = list.getIndex() - firstPairIndex;
				assert numPairsAdded >= 0;
				assert numPairsAdded <= NUM_ATTRIB_PAIRS_PER_CONFIG;
				// Example: a config without the pbuffer bit and with sRGBCapable 0 adds 38 pairs,
				// so this loop appends 6 (0, 0) pairs; a config with both adds 44 and appends
				// none.
				for (int i = 0; i < NUM_ATTRIB_PAIRS_PER_CONFIG - numPairsAdded; i++) {
					list.add(0, 0);
				}
			}
		});

		// The reply carries the config count and the per-config pair count, so the pairs array of
		// length numConfigs times 44 can be split back into configs in visiting order.
		sendReply(new RawGLXGetFBConfigsReply(getClientIndex(), getSequenceNumber(), numConfigs, NUM_ATTRIB_PAIRS_PER_CONFIG, list.getPairs()));
	}
}
