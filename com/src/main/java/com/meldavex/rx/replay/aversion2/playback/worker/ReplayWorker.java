/*
 * Maps the X resources recorded in a trace onto a live playback server, and routes trace packets
 * to the replay clients that reproduce them. mapGlobalResources runs first: it matches each trace
 * screen to a server screen by comparing root visuals and screen sizes. It then maps root windows,
 * root colormaps and core visuals into the screen, resource and visual maps taken from the shared
 * playback context. The GLX methods map GLX visuals and their FBConfigs next; the ID delta
 * returned for visual FBConfigs guides the search for the remaining FBConfigs in
 * mapGLXNonVisualFBs. handlePacket sends pseudo requests to the control client, sends ordinary
 * traffic to the replay client for the packet's trace client index, and creates, maps or
 * disconnects clients on connection packets.
 */
package com.meldavex.rx.replay.aversion2.playback.worker;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.errors.ClientDisconnectedError;
import com.meldavex.rx.replay.aversion2.errors.InvalidReplyError;
import com.meldavex.rx.replay.aversion2.errors.ReplayClientFailedToConnectError;
import com.meldavex.rx.replay.aversion2.errors.RootVisualError;
import com.meldavex.rx.replay.aversion2.errors.ScreenSizeMismatchMsg;
import com.meldavex.rx.replay.aversion2.model.IOldTraceFileModel;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.DrawableType;
import com.meldavex.rx.replay.aversion2.playback.IOldPlaybackAccessor;
import com.meldavex.rx.replay.aversion2.playback.IPlaybackContext;
import com.meldavex.rx.replay.aversion2.playback.IReplayClient;
import com.meldavex.rx.replay.aversion2.playback.IReplayControlClient;
import com.meldavex.rx.replay.aversion2.playback.IStoppable;
import com.meldavex.rx.replay.aversion2.playback.ReplayClient;
import com.meldavex.rx.replay.aversion2.playback.ResourceMapV2;
import com.meldavex.rx.replay.aversion2.playback.ScreenMap;
import com.meldavex.rx.replay.aversion2.tracefile.packet.AtomPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ConnectionSetupReplyPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ConnectionSetupRequestPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ErrorPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ReplyPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidError;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidEvent;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidReply;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidRequest;
import com.meldavex.rx.replay.aversion2.util.MessageBox;
import com.meldavex.rx.replay.aversion3.model.playback.SurfaceData;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xclients.ClientAtomFactory;
import com.meldavex.rx.xclients.protocol.request.glx.GLXGetFBConfigsBuilder;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawVisualConfig;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDEPTH;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSCREEN;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUAL;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMINFO;
import com.meldavex.rx.xserver.clientconnector.event.RawMotionNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictFormatsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawKillClientRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawButtonPressRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawButtonReleaseRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateAtomRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawKeyPressRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawKeyReleaseRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawMotionNotifyRequest;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.PseudoRequestExtension;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictType;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.LogIndent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.awt.Dimension;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every member of this class is static, and the private constructor stops instances being created
 * outside it, so it serves as a library of mapping and packet-routing routines.
 */
abstract public class ReplayWorker extends PlaybackWorker {
	/**
	 * One named logger covers all mapping decisions. Debug level turns on the costly protocol
	 * dumps of visuals, formats and FBConfigs, and trace level also logs rejected candidates and
	 * full attribute lists.
	 */
	public static final Logger mapLogger = LogManager.getLogger("ReplayMappings");

	/**
	 * Returns the index of the first GLX visual in one depth's visual list, which is also the
	 * number of core visuals before it. With GLX off every visual is core and the full length is
	 * returned. For depths other than 8 and 24 it returns 0, so callers treat every visual at that
	 * depth as GLX. Example: at depth 24 with visuals A, B, A2, where A2 equals A in all but its
	 * XID, the result is 2.
	 */
	public static int firstGLXVisual(int depth, RawVISUAL[] visuals, boolean isGLXEnabled) {
		if (isGLXEnabled) {
			switch (depth) {
				case 8:
				case 24:
					// GLX visuals begin at the first visual that duplicates an earlier one
					for (int i = 1; i < visuals.length; ++i) {
						RawVISUAL underTest = visuals[i];
						for (int j = 0; j < i; ++j) {
							RawVISUAL previous = visuals[j];
							if (underTest.equalsExceptXID(previous)) {
								return i;
							}
						}
					}
					// Reached only when no visual repeats an earlier one, so the method falls
					// through to treat the whole list as core visuals.
					break;
				default:
					// At this depth no visual is core. The core mapping loops skip the whole
					// depth, and the GLX loops take all of it.
					return 0;
			}
		}
		return visuals.length;
	}

	private ReplayWorker() {
	}

	/**
	 * Builds a GetVisualConfigs-style reply from an FBConfigs reply. Each FBConfig with a positive
	 * visual ID attribute (read through getVisualID) becomes one config, and FBConfigs without one
	 * are skipped. Any attribute missing from an FBConfig reads as 0 through getAttributeValue, so
	 * a missing attribute gives the same config as an explicit zero.
	 */
	public static RawGLXGetVisualConfigsReply constructVisualConfigsReply(RawGLXGetFBConfigsReply traceFBs) {
		// The GLXGetVisualConfigs reply has only a subset of the FBConfig attributes.
		// Additionally, there are a few properties that aren't attributes;
		// and a few properties that are defined differently.

		List<RawVisualConfig> visualConfigs = new ArrayList<>();

		for (int fbIndex = 0; fbIndex < traceFBs.numFBConfigs; ++fbIndex) {
			List<RawGL_AttributePair> traceFBAttribs = getFBForIndex(traceFBs, fbIndex);
			int attribVisualID = getVisualID(traceFBAttribs);
			if (attribVisualID > 0) {
				// The fbconfig has a visual ID so it's a visual

				int attribRenderType = getAttributeValue(traceFBAttribs, 34);
				// Only an attribute 34 value of exactly 32770 gives TrueColor; every other value,
				// including an absent attribute read as 0, gives PseudoColor.
				VisualClass visualClass = (attribRenderType == 32770) ? VisualClass.TrueColor : VisualClass.PseudoColor;

				// When attribute 35 equals 32768, the four property values for attributes 37 to 40
				// are written as 0 instead of being copied from the FBConfig.
				int transparentType = getAttributeValue(traceFBAttribs, 35);
				// The property list always has nine pairs, and its length becomes the property
				// count passed to the config constructor.
				RawGL_AttributePair[] rawGLAttributePairs = new RawGL_AttributePair[] {
					new RawGL_AttributePair(32, getAttributeValue(traceFBAttribs, 32)),
					new RawGL_AttributePair(35, getAttributeValue(traceFBAttribs, 35)),
					new RawGL_AttributePair(37, (transparentType == 32768)
							? 0
							: getAttributeValue(traceFBAttribs, 37)),
					new RawGL_AttributePair(38, (transparentType == 32768)
							? 0
							: getAttributeValue(traceFBAttribs, 38)),
					new RawGL_AttributePair(39, (transparentType == 32768)
							? 0
							: getAttributeValue(traceFBAttribs, 39)),
					new RawGL_AttributePair(40, (transparentType == 32768)
							? 0
							: getAttributeValue(traceFBAttribs, 40)),
					new RawGL_AttributePair(36, getAttributeValue(traceFBAttribs, 36)),
					new RawGL_AttributePair(100000, getAttributeValue(traceFBAttribs, 100000)),
					new RawGL_AttributePair(100001, getAttributeValue(traceFBAttribs, 100001))
				};

				// The arguments are positional and must follow the RawVisualConfig constructor's
				// order; the visual class goes in as its ordinal.
				visualConfigs.add(new RawVisualConfig(rawGLAttributePairs.length,
						new RawVISUALID(attribVisualID),
						visualClass.ordinal(),
						getAttributeValue(traceFBAttribs, 32785),
						getAttributeValue(traceFBAttribs, 8),
						getAttributeValue(traceFBAttribs, 9),
						getAttributeValue(traceFBAttribs, 10),
						getAttributeValue(traceFBAttribs, 11),
						getAttributeValue(traceFBAttribs, 14),
						getAttributeValue(traceFBAttribs, 15),
						getAttributeValue(traceFBAttribs, 16),
						getAttributeValue(traceFBAttribs, 17),
						getAttributeValue(traceFBAttribs, 5),
						getAttributeValue(traceFBAttribs, 6),
						getAttributeValue(traceFBAttribs, 2),
						getAttributeValue(traceFBAttribs, 12),
						getAttributeValue(traceFBAttribs, 13),
						getAttributeValue(traceFBAttribs, 7),
						getAttributeValue(traceFBAttribs, 3),
						rawGLAttributePairs));
			}
		}

		// Both counts come from the list size; for example, three configs give 3 and 27. The first
		// two arguments are always zero.
		return new RawGLXGetVisualConfigsReply(0, 0L, visualConfigs.size(), visualConfigs.size() * 9,
				visualConfigs.toArray(new RawVisualConfig[visualConfigs.size()]));
	}

	/**
	 * For each trace screen in order, it picks a server screen, records the pairing, maps the root
	 * window, visual and colormap, and then maps the core visuals. Screens the server cannot
	 * supply have their resources mapped to 0. The screen-size dialog runs only after all screens
	 * are mapped, and only on a first connection.
	 */
	public static void mapGlobalResources(IOldTraceFileModel traceFileModel,
			RawCONNECTION_SETUP_REPLY traceData,
			@NotNull RawCONNECTION_SETUP_REPLY serverData,
			boolean isTraceGLXEnabled,
			IOldPlaybackAccessor playbackModel) {
		ScreenMap screenMap;
		ResourceMapV2 resourceMap;
		ResourceMapV2 visualMap;

		// The three maps are taken from the playback context while the model is locked, and the
		// mapping calls below then use these references directly.
		try {
			playbackModel.lock();
			IPlaybackContext context = playbackModel.getPlaybackContext();
			screenMap = context.getScreenMap();
			resourceMap = context.getResourceMap();
			visualMap = context.getVisualMap();
		} finally {
			playbackModel.unlock();
		}

		// This list view exists only for indexOf. When findBestScreen returns null, indexOf gives
		// -1, and that -1 is what goes to screenMap.map and the logging.
		List<RawSCREEN> serverScreenList = Arrays.asList(serverData.replyScreens);
		for (int traceScreenIndex = 0; traceScreenIndex < traceData.replyScreens.length; ++traceScreenIndex) {

			RawSCREEN traceScreen = traceData.replyScreens[traceScreenIndex];
			// findBestScreen asks the screen map whether a server screen is already taken, so
			// pairings made for earlier trace screens affect the choice for later ones. The loop
			// order therefore matters.
			RawSCREEN serverScreen = findBestScreen(traceFileModel, traceScreen, serverData, screenMap);
			int serverScreenIndex = serverScreenList.indexOf(serverScreen);

			screenMap.map(traceScreenIndex, serverScreenIndex);
			// Besides logging, this stops playback when trace screen 0 gets no server screen.
			logScreenMapping(playbackModel, traceScreenIndex, traceScreen, serverScreen, serverScreenIndex);

			mapRootElementsOnScreen(playbackModel, resourceMap, visualMap, traceScreen, serverScreen);

			// Runs after the root elements are mapped, so the root visual already has an entry and
			// this loop can skip it.
			mapCoreVisualsOnScreen(traceFileModel, isTraceGLXEnabled, visualMap, traceScreenIndex, traceScreen, serverScreen, serverScreenIndex);
		}

		// On a reconnect the screen-size dialog is skipped, so the size warning comes only from
		// the first connection.
		if (!playbackModel.isReconnect()) {
			checkScreenSizes(playbackModel, screenMap, traceData, serverData);
		}
	}

	/**
	 * Builds the message only when debug logging is on or the screen is unusable. An unusable
	 * screen is always reported as a warning, whatever the log level.
	 */
	private static void logScreenMapping(IStoppable playbackModel,
			int traceScreenIndex,
			RawSCREEN traceScreen,
			@Nullable RawSCREEN serverScreen,
			int serverScreenIndex) {
		if (mapLogger.isDebugEnabled() || (serverScreen == null)) {
			StringBuilder builder = new StringBuilder()
					.append("Mapping trace screen ").append(traceScreenIndex)
					.append(" to server screen ");
			if (serverScreen == null) {
				builder.append("UNUSABLE");
				RawVISUAL traceVisual = findRootVisual(traceScreen);
				VisualClass traceClass = Enumerations.verifyEnum(VisualClass.class, traceVisual.visualClass);
				// Relies on the trace root visual carrying a class value that
				// Enumerations.verifyEnum recognises. traceClass is dereferenced just below.
				assert traceClass != null;

				builder.append("; trace screen ").append(traceScreenIndex).append(" is ").append(traceClass);
				mapLogger.warn(builder.toString());

				// Only an unusable screen 0 stops playback. Other unusable screens produce a
				// warning, and their resources stay mapped to 0.
				if (traceScreenIndex == 0) {
					playbackModel.stopOnError(new RootVisualError(traceClass.toString()));
				}
			} else {
				builder.append(serverScreenIndex);
				mapLogger.debug(builder.toString());
			}
		}
	}

	/**
	 * Maps the root visual, root window and default colormap of one trace screen to those of the
	 * server screen, or to 0 when there is none. The root window is registered as an active
	 * drawable only when a server screen exists.
	 */
	private static void mapRootElementsOnScreen(IOldPlaybackAccessor playbackModel,
			ResourceMapV2 resourceMap,
			ResourceMapV2 visualMap,
			RawSCREEN traceScreen,
			@Nullable RawSCREEN serverScreen) {
		// Root windows and colormaps are already created
		visualMap.map(traceScreen.rootVisual.xid, (serverScreen == null) ? 0 : serverScreen.rootVisual.xid);

		mapLogger.debug("Mapping root window IDs");

		resourceMap.map(traceScreen.rootWindow.xid, (serverScreen == null) ? 0 : serverScreen.rootWindow.xid);
		if (serverScreen != null) {
			playbackModel.addActiveWindow(0, new SurfaceData(DrawableType.Window, traceScreen.rootWindow.xid, serverScreen.rootWindow.xid));
		}

		mapLogger.debug("Mapping root colormap IDs");

		resourceMap.map(traceScreen.defColormapXId.xid, (serverScreen == null) ? 0 : serverScreen.defColormapXId.xid);
	}

	/**
	 * Maps only the first limit visuals of each trace depth, the core ones. The GLX visuals after
	 * them are left for mapGLXVisualsAndVisualFBs, which throws if any of them already has a
	 * mapping. Both methods must therefore split each depth the same way through firstGLXVisual.
	 */
	private static void mapCoreVisualsOnScreen(IOldTraceFileModel traceFileModel,
			boolean isTraceGLXEnabled,
			ResourceMapV2 visualMap,
			int traceScreenIndex,
			RawSCREEN traceScreen,
			@Nullable RawSCREEN serverScreen,
			int serverScreenIndex) {
		for (RawDEPTH depth : traceScreen.allowedDepths) {
			int limit = firstGLXVisual(depth.depth, depth.visuals, isTraceGLXEnabled);
			mapLogger.debug("For trace screen " + traceScreenIndex + " and depth " + depth.depth + " there are " + limit + " core visuals");
			for (int i = 0; i < limit; ++i) {
				RawVISUAL traceVisual = depth.visuals[i];
				// Skipping the root visual keeps the entry made by mapRootElementsOnScreen from
				// being overwritten by a search result.
				if (traceVisual.visualID.xid == traceScreen.rootVisual.xid) {
					// The root visual was previously mapped
					mapLogger.debug("Visual 0x{} is the root visual, and is previously mapped",
							Integer.toHexString(traceVisual.visualID.xid));
				} else if (serverScreen == null) {
					// With no server screen, every core visual on this trace screen is marked
					// unusable with 0 and no search is made.
					visualMap.map(traceVisual.visualID.xid, 0);
				} else {
					// The GLX flag from the trace also sets how many core visuals are counted on
					// each server depth, so trace and server are split by the same rule.
					RawVISUAL serverVisual = findBestVisual(traceFileModel, depth.depth, traceVisual, serverScreenIndex, serverScreen, isTraceGLXEnabled);
					visualMap.map(traceVisual.visualID.xid, (serverVisual == null) ? 0 : serverVisual.visualID.xid);
				}
			}
		}
	}

	// Whenever a playback screen is of a different size than its trace screen,
	// alert the user about this fact and possible mismatches in the diff reports.
	private static void checkScreenSizes(IOldPlaybackAccessor playbackModel,
			ScreenMap screenMap,
			RawCONNECTION_SETUP_REPLY traceData,
			RawCONNECTION_SETUP_REPLY serverData) {
		// Builds one size entry per trace screen, in trace order. If any entry differs, a single
		// dialog is shown that lists every entry.
		List<ScreenSizeMismatchMsg.ScreenMap> screenMap2 = new ArrayList<>();
		int i = 0;
		for (RawSCREEN rawScreen : traceData.replyScreens) {
			int traceScreenNbr = i;

			Dimension traceScreenSize = new Dimension(rawScreen.width, rawScreen.height);

			int playbackScreenNbr = screenMap.translate(i);
			Dimension playbackScreenSize;
			// A translation of -1 means the trace screen has no server screen. Its playback size
			// is recorded as 0x0.
			if (playbackScreenNbr == -1) {
				playbackScreenSize = new Dimension(0, 0);
			} else {
				RawSCREEN playbackScreen = serverData.replyScreens[playbackScreenNbr];
				playbackScreenSize = new Dimension(playbackScreen.width, playbackScreen.height);
			}

			screenMap2.add(new ScreenSizeMismatchMsg.ScreenMap(traceScreenNbr, traceScreenSize, playbackScreenNbr, playbackScreenSize));
			++i;
		}

		for (ScreenSizeMismatchMsg.ScreenMap sizeMap : screenMap2) {
			if (sizeMap.isSizeDifferent()) {
				ScreenSizeMismatchMsg msg = new ScreenSizeMismatchMsg(screenMap2);
				boolean isFuncTest;
				try {
					playbackModel.lock();
					// The functional-test flag is read while the model is locked and passed to
					// MessageBox along with the text.
					isFuncTest = playbackModel.isFuncTest();
				} finally {
					playbackModel.unlock();
				}
				MessageBox.reportMessage(msg.getMessage(), "Screen Mapping", isFuncTest, JOptionPane.WARNING_MESSAGE);
				// Stops after the first mismatch, so one dialog covers all differing screens.
				break;
			}
		}
	}

	/**
	 * The declaration order is the order of preference. ScreenRank.saveIfBetter keeps the higher
	 * ordinal, so ExactMatch is best, then BothDimensionsLarger, down to BothDimensionsSmaller.
	 */
	private enum ScreenSizeRank {
		BothDimensionsSmaller, OneDimensionSmaller, OneDimensionLarger, BothDimensionsLarger, ExactMatch
		;
	}

	/**
	 * Gathers the best server screen for one trace screen across repeated saveIfBetter calls. Its
	 * result stays null until the first call.
	 */
	private static class ScreenRank {
		private final IOldTraceFileModel traceFileModel;
		private final ScreenMap screenMap;
		private final RawSCREEN traceScreen;
		private final int traceVisualDepth;
		private final RawVISUAL traceVisual;
		private final VisualClass traceClass;

		/**
		 * Holds the rank of the chosen screen's root visual against the trace root visual. It is
		 * replaced together with result.
		 */
		private VisualSearchResult visualResult;
		/**
		 * Records whether the chosen screen was still unmapped when it was saved.
		 */
		private boolean notAlreadyMapped;
		/**
		 * Set together with result, so it is non-null whenever result is non-null.
		 */
		@Nullable
		private ScreenSizeRank sizeRank;
		@Nullable
		private RawSCREEN result;

		protected ScreenRank(IOldTraceFileModel traceFileModel,
				RawSCREEN traceScreen,
				int traceVisualDepth,
				RawVISUAL traceVisual,
				VisualClass traceClass,
				ScreenMap screenMap) {
			this.traceFileModel = traceFileModel;
			this.screenMap = screenMap;
			this.traceScreen = traceScreen;
			this.traceVisualDepth = traceVisualDepth;
			this.traceVisual = traceVisual;
			this.traceClass = traceClass;

			this.visualResult = new VisualSearchResult();
			this.notAlreadyMapped = true;
			this.sizeRank = null;
			this.result = null;
		}

		/**
		 * The preference order is: the first screen seen; then a better root-visual match; then,
		 * for an equal match, an unmapped screen over a mapped one; then, for equal mapped status,
		 * the higher size rank. Example: two unmapped screens with exactly matching root visuals,
		 * an 800x600 screen then a 1024x768 screen, against a 1024x768 trace screen. The second
		 * replaces the first because ExactMatch outranks BothDimensionsSmaller.
		 */
		protected void saveIfBetter(RawSCREEN serverScreen, int screenNumber) {
			VisualSearchResult screenResult = new VisualSearchResult();

			// Compares only the server screen's root visual at its root depth, not its other
			// visuals.
			compareVisuals(traceFileModel, traceVisualDepth, traceVisual, traceClass,
					screenResult,
					serverScreen.rootDepth,
					serverScreen,
					findRootVisual(serverScreen));

			ScreenSizeRank screenSizeRank = rankSize(serverScreen);
			// Asks whether this server screen has already been paired with an earlier trace
			// screen.
			boolean notMapped = !screenMap.isPlaybackScreenMapped(screenNumber);

			// This determines whether to save screenResult, or to keep the existing result

			if ((result == null) ||
					(screenResult.isBetterThan(visualResult)) ||
					(screenResult.isSameAs(visualResult) &&
							(((notMapped && isResultAlreadyMapped())) ||
									((notMapped == notAlreadyMapped) && (screenSizeRank.ordinal() > sizeRank.ordinal()))))) {
				// All four fields are updated together. Because of that, sizeRank is non-null
				// whenever result is, which the ordinal comparison above depends on once the
				// result-null test has failed.
				result = serverScreen;
				visualResult = screenResult;
				notAlreadyMapped = notMapped;
				this.sizeRank = screenSizeRank;
			}
		}

		private boolean isResultAlreadyMapped() {
			return !notAlreadyMapped;
		}

		/**
		 * Width is checked before height. Examples against a 1024x768 trace screen: 1280x768 gives
		 * OneDimensionLarger, 1024x600 gives OneDimensionSmaller, and 800x900 gives
		 * OneDimensionSmaller even though it is taller.
		 */
		private ScreenSizeRank rankSize(RawSCREEN serverScreen) {
			ScreenSizeRank rank;
			// Rank the server screen to the trace screen
			if ((serverScreen.width == traceScreen.width) && (serverScreen.height == traceScreen.height)) {
				rank = ScreenSizeRank.ExactMatch;
			} else if (serverScreen.width < traceScreen.width) {
				rank = (serverScreen.height < traceScreen.height) ? ScreenSizeRank.BothDimensionsSmaller : ScreenSizeRank.OneDimensionSmaller;
			} else if (serverScreen.width == traceScreen.width) {
				rank = (serverScreen.height < traceScreen.height) ? ScreenSizeRank.OneDimensionSmaller : ScreenSizeRank.OneDimensionLarger;
			} else {
				// serverScreen.width > traceScreen.width
				rank = (serverScreen.height > traceScreen.height) ? ScreenSizeRank.BothDimensionsLarger : ScreenSizeRank.OneDimensionLarger;
			}
			return rank;
		}
	}

	@Nullable
	private static RawSCREEN findBestScreen(IOldTraceFileModel traceFileModel,
			RawSCREEN traceScreen, RawCONNECTION_SETUP_REPLY serverData, ScreenMap screenMap) {
		// Ranks every server screen in order against the trace root visual. The first server
		// screen is always saved to start with, so null is returned only when the server lists no
		// screens. A returned screen may still have a NOT_USABLE root visual. Ties keep the
		// earlier screen, because replacement needs a strict win.
		RawVISUAL traceVisual = findRootVisual(traceScreen);
		VisualClass traceClass = Enumerations.verifyEnum(VisualClass.class, traceVisual.visualClass);
		ScreenRank screenRank = new ScreenRank(traceFileModel, traceScreen, traceScreen.rootDepth, traceVisual, traceClass, screenMap);

		debugCoreTraceVisual(traceFileModel, traceVisual);

		// Starts at -1 and is incremented before use, so inside the loop it equals the server
		// screen's index.
		int screenNumber = -1;
		for (RawSCREEN serverScreen : serverData.replyScreens) {
			++screenNumber;

			screenRank.saveIfBetter(serverScreen, screenNumber);
		}

		return screenRank.result;
	}

	/**
	 * Searches every allowed depth for the visual whose ID equals the screen's root visual ID. It
	 * throws when none is found, so each caller needs a root visual that is listed in the screen
	 * data.
	 */
	private static RawVISUAL findRootVisual(RawSCREEN screen) {
		for (RawDEPTH depth : screen.allowedDepths) {
			for (RawVISUAL visual : depth.visuals) {
				if (visual.visualID.equals(screen.rootVisual)) {
					return visual;
				}
			}
		}
		throw new IllegalStateException("Could not find the root visual in the screen data");
	}

	/**
	 * VisualSearchResult compares ranks by ordinal, so changing this declaration order changes
	 * which candidates win.
	 */
	private enum VisualRank {
		// Ordered from worst to best match
		NOT_USABLE, CLASS_COMPATIBLE, RASTERS_COMPATIBLE, EXACT_MATCH;
	}

	/**
	 * Holds the best candidate found so far in one search. It starts as NOT_USABLE with a null
	 * visual. The shown callers never save a NOT_USABLE rank, so a null visual at the end means no
	 * class-compatible candidate was found.
	 */
	private static class VisualSearchResult {
		protected VisualRank rank = VisualRank.NOT_USABLE;
		/**
		 * Compared only when both sides are RASTERS_COMPATIBLE. For any other rank it is saved as
		 * 0 and ignored.
		 */
		protected int rasterRank = 0;
		protected RawSCREEN screen = null;
		protected RawVISUAL visual = null;

		/**
		 * Replaces the stored candidate only when it is strictly better, so among equals the first
		 * one stays. Example: if the stored candidate is RASTERS_COMPATIBLE with 5, a new
		 * RASTERS_COMPATIBLE with 7 replaces it, while EXACT_MATCH always replaces it and
		 * CLASS_COMPATIBLE never does.
		 */
		protected void saveIfBetter(RawSCREEN pScreen, RawVISUAL pVisual, VisualRank pRank, int pRasterRank, StringBuilder savingWhat) {
			boolean better = (pRank.ordinal() > rank.ordinal()) ||
					((pRank == VisualRank.RASTERS_COMPATIBLE) &&
							(rank == VisualRank.RASTERS_COMPATIBLE) &&
							(pRasterRank > rasterRank));

			// Better candidates are logged at debug level and rejected ones only when trace is on.
			// Both are written with debug, and savingWhat carries the visual dump built by the
			// caller.
			if ((mapLogger.isDebugEnabled() && better) || (mapLogger.isTraceEnabled() && !better)) {
				mapLogger.debug(savingWhat.toString());

				StringBuilder builder = new StringBuilder();
				builder.append((better) ? "Saving better" : "Ignoring not-better")
						.append(" visual 0x").append(Integer.toHexString(pVisual.visualID.xid))
						.append(' ').append(pRank)
						.append(' ').append(pRasterRank);
				mapLogger.debug(builder.toString());
			}
			if (better) {
				this.screen = pScreen;
				this.visual = pVisual;
				this.rank = pRank;
				this.rasterRank = pRasterRank;
			}
		}

		/**
		 * Equal ranks count as the same; for RASTERS_COMPATIBLE the raster ranks must match as
		 * well.
		 */
		protected boolean isSameAs(VisualSearchResult other) {
			return (rank == other.rank) &&
					((rank != VisualRank.RASTERS_COMPATIBLE) || (rasterRank == other.rasterRank));
		}

		/**
		 * Uses the same ordering as saveIfBetter, so ScreenRank's comparisons agree with the
		 * visual searches.
		 */
		protected boolean isBetterThan(VisualSearchResult other) {
			return (rank.ordinal() > other.rank.ordinal()) ||
					((rank == VisualRank.RASTERS_COMPATIBLE) &&
							(other.rank == VisualRank.RASTERS_COMPATIBLE) &&
							(rasterRank > other.rasterRank));
		}
	}

	@Nullable
	private static RawVISUAL findBestVisual(IOldTraceFileModel traceFileModel,
			int traceVisualDepth, RawVISUAL traceVisual, int serverScreenIndex, RawSCREEN serverScreen, boolean isTraceGLXEnabled) {
		// Compares the trace visual with the core visuals of every server depth, in order, and
		// returns the best one. It stops at the first exact match; otherwise the earliest among
		// the best wins. It returns null when no class-compatible visual exists.
		VisualSearchResult searchResult = new VisualSearchResult();

		VisualClass traceClass = Enumerations.verifyEnum(VisualClass.class, traceVisual.visualClass);

		debugCoreTraceVisual(traceFileModel, traceVisual);

		for (RawDEPTH depth : serverScreen.allowedDepths) {
			// Passing the trace's GLX flag means only the server's core visuals, the first limit
			// in each depth, are candidates.
			int limit = firstGLXVisual(depth.depth, depth.visuals, isTraceGLXEnabled);
			mapLogger.debug("For server screen " + serverScreenIndex + " and depth " + depth.depth + " there are " + limit + " core visuals");
			for (int i = 0; i < limit; ++i) {
				RawVISUAL serverVisual = depth.visuals[i];

				compareVisuals(traceFileModel, traceVisualDepth, traceVisual, traceClass, searchResult, depth.depth, serverScreen, serverVisual);

				if (searchResult.rank == VisualRank.EXACT_MATCH) {
					// cannot do better
					return searchResult.visual;
				}
			}
		}
		return searchResult.visual;
	}

	private static void debugCoreTraceVisual(IOldTraceFileModel traceFileModel, RawVISUAL traceVisual) {
		// Don't do this expensive debug output unless the log says to do it.
		if (mapLogger.isDebugEnabled()) {
			// The verbose flag and the error-level indent are set on the context returned for ID 0
			// of the trace model before the visual is dumped.
			ProtocolDebugContext context = getDefaultContext(traceFileModel);
			context.indent = LogIndent.ERROR.getIndent();
			context.verbose = true;
			final ProtocolDebugBuilder traceBuilder = new ProtocolDebugBuilder(context);
			traceVisual.debugString(traceBuilder);

			StringBuilder builder = new StringBuilder();
			builder.append("Searching core trace visual:")
					.append(Platform.LINE_SEPARATOR)
					.append(traceBuilder.toString());
			mapLogger.debug(builder.toString());
		}
	}

	private static ProtocolDebugContext getDefaultContext(IOldTraceFileModel traceFileModel) {
		// Always asks the trace model for the context under ID 0; this is the context every
		// trace-side dump in this class uses.
		return traceFileModel.getContext(0L);
	}

	private static void compareVisuals(IOldTraceFileModel traceFileModel, int traceVisualDepth, RawVISUAL traceVisual, VisualClass traceClass,
			VisualSearchResult searchResult,
			int serverVisualDepth, RawSCREEN serverScreen, RawVISUAL serverVisual) {
		// Scores one server visual in three tiers. A class mismatch on indexing saves nothing.
		// Class-compatible visuals with incompatible rasters save CLASS_COMPATIBLE. Compatible
		// rasters are then scored by three tests: identical rasters, same class and same depth.
		// Passing all three gives EXACT_MATCH; otherwise the raster rank is the server class's
		// getRank() plus the number of tests passed.
		VisualClass serverClass = Enumerations.verifyEnum(VisualClass.class, serverVisual.visualClass);
		assert serverClass != null;

		// Filled only at debug level. Otherwise an empty builder is passed on and saveIfBetter
		// logs it only if its own level checks pass.
		StringBuilder builder = new StringBuilder();
		if (mapLogger.isDebugEnabled()) {
			ProtocolDebugContext context = getDefaultContext(traceFileModel);
			context.indent = LogIndent.ERROR.getIndent();
			context.verbose = true;
			final ProtocolDebugBuilder serverBuilder = new ProtocolDebugBuilder(context);
			serverVisual.debugString(serverBuilder);

			builder.append("Comparing to server visual:")
					.append(Platform.LINE_SEPARATOR)
					.append(serverBuilder.toString());
		}

		// 1) visual class is compatible
		if (isClassCompatible(traceClass, serverClass)) {
			// 2) access through server's mask, depth, and visual class yield the same values
			if (isRastersCompatible(traceVisual, traceVisualDepth, traceClass, serverVisual, serverVisualDepth)) {
				// 3) server mask, depth, and visual class yield the same values as on trace

				int numTests = 0;
				int rank = 0;

				++numTests;
				if (isRastersIdentical(traceVisual, traceVisualDepth, traceClass, serverVisual, serverVisualDepth)) {
					++rank;
				}

				++numTests;
				if (traceClass == serverClass) {
					++rank;
				}

				++numTests;
				if (traceVisualDepth == serverVisualDepth) {
					++rank;
				}

				if (rank == numTests) {
					searchResult.saveIfBetter(serverScreen, serverVisual, VisualRank.EXACT_MATCH, 0, builder);
				} else {
					// Example: trace TrueColor at depth 24 against a server DirectColor at depth
					// 24 with the same masks passes two of the three tests, giving DirectColor's
					// getRank() plus 2.
					searchResult.saveIfBetter(serverScreen, serverVisual, VisualRank.RASTERS_COMPATIBLE,
							serverClass.getRank() + rank, builder);
				}
			} else {
				searchResult.saveIfBetter(serverScreen, serverVisual, VisualRank.CLASS_COMPATIBLE, 0, builder);
			}
		}
	}

	/**
	 * Only whether each class is indexed is compared, so two non-indexed classes such as TrueColor
	 * and DirectColor count as compatible.
	 */
	private static boolean isClassCompatible(VisualClass v1, VisualClass v2) {
		// As long as they're both indexed, or both not indexed...
		return (v1.isIndexed() == v2.isIndexed());
	}

	/**
	 * For indexed classes only the depth is compared. For the others only the number of bits in
	 * each mask counts, not where the bits sit. Example: red masks 0xff0000 and 0x0000ff are
	 * compatible here but not identical.
	 */
	private static boolean isRastersCompatible(RawVISUAL v1, int depth1, VisualClass vclass1, RawVISUAL v2, int depth2) {
		boolean result;

		if (vclass1.isIndexed()) {
			// the two visuals have the same depth
			result = (depth1 == depth2);
		} else {
			// the two visuals have the same bit count for each mask
			result = (Integer.bitCount(v1.redMask) == Integer.bitCount(v2.redMask)) &&
					(Integer.bitCount(v1.greenMask) == Integer.bitCount(v2.greenMask)) &&
					(Integer.bitCount(v1.blueMask) == Integer.bitCount(v2.blueMask));
		}
		return result;
	}

	/**
	 * The indexed branch is the same depth test as in isRastersCompatible, so an indexed pair that
	 * passed that check always passes this one as well.
	 */
	private static boolean isRastersIdentical(RawVISUAL v1, int depth1, VisualClass vclass1, RawVISUAL v2, int depth2) {
		boolean result;

		if (vclass1.isIndexed()) {
			// the two visuals have the same depth
			result = (depth1 == depth2);
		} else {
			// the two visuals have the same mask
			result = (v1.redMask == v2.redMask) &&
					(v1.greenMask == v2.greenMask) &&
					(v1.blueMask == v2.blueMask);
		}
		return result;
	}

	public static void mapRenderResources(IOldTraceFileModel traceFileModel,
			ResourceMapV2 resourceMap,
			RawRenderQueryPictFormatsReply traceFormats,
			RawRenderQueryPictFormatsReply serverFormats) {
		// Picture formats must map like-for-like
		//      The mapping type MUST be enforced (default, direct, indexed)
		//      The depth MUST be identical
		//      The direct value must equal the other direct value
		for (int traceFormatIndex = 0; traceFormatIndex < traceFormats.formats.length; ++traceFormatIndex) {
			// Each trace picture format is mapped to the first server format with the same depth,
			// type and direct format. Formats with no match are only warned about and get no map
			// entry, unlike visuals, which are mapped to 0.
			RawPICTFORMINFO traceFormatInfo = traceFormats.formats[traceFormatIndex];

			if (mapLogger.isDebugEnabled()) {
				ProtocolDebugContext context = getDefaultContext(traceFileModel);
				context.indent = LogIndent.ERROR.getIndent();
				context.verbose = true;
				final ProtocolDebugBuilder formatInfoBuilder = new ProtocolDebugBuilder(context);
				traceFormatInfo.debugElement(formatInfoBuilder, traceFormatIndex);

				StringBuilder builder = new StringBuilder();
				builder.append("Searching Render picture format:")
						.append(Platform.LINE_SEPARATOR)
						.append(formatInfoBuilder.toString());

				mapLogger.debug(builder.toString());
			}

			RawPICTFORMINFO serverFormatInfo = findMatchingFormatInfo(traceFileModel, serverFormats, traceFormatInfo);

			if (serverFormatInfo != null) {
				resourceMap.map(traceFormatInfo.id.value, serverFormatInfo.id.value);
				// An indexed format also carries a colormap, which must be mapped so that trace
				// references to that colormap resolve on the server.
				if (traceFormatInfo.type == PictType.Indexed.ordinal()) {
					mapLogger.debug("Mapping colormap for this indexed picture format");
					resourceMap.map(traceFormatInfo.colormap.xid, serverFormatInfo.colormap.xid);
				}
			} else {
				mapLogger.warn("Could not map picture format, trace type=" + traceFormatInfo.type +
						", depth=" + traceFormatInfo.depth +
						", directFormat=" + traceFormatInfo.direct.toString());
			}
		}
	}

	@Nullable
	private static RawPICTFORMINFO findMatchingFormatInfo(IOldTraceFileModel traceFileModel,
			RawRenderQueryPictFormatsReply actual,
			RawPICTFORMINFO traceFormatInfo) {
		// Returns the first exact match in server order or null. Several trace formats can map to
		// the same server format.
		RawPICTFORMINFO result = null;
		int serverFormatIndex = 0;
		while (serverFormatIndex < actual.formats.length) {
			RawPICTFORMINFO serverFormatInfo = actual.formats[serverFormatIndex];
			if ((serverFormatInfo.depth == traceFormatInfo.depth) &&
					(serverFormatInfo.type == traceFormatInfo.type) &&
					(serverFormatInfo.direct.equals(traceFormatInfo.direct))) {
				if (mapLogger.isDebugEnabled()) {
					ProtocolDebugContext context = getDefaultContext(traceFileModel);
					context.indent = LogIndent.ERROR.getIndent();
					context.verbose = true;
					final ProtocolDebugBuilder formatInfoBuilder = new ProtocolDebugBuilder(context);
					serverFormatInfo.debugElement(formatInfoBuilder, serverFormatIndex);

					StringBuilder builder = new StringBuilder();
					builder.append("Found corresponding server picture format:")
							.append(Platform.LINE_SEPARATOR)
							.append(formatInfoBuilder.toString());
					mapLogger.debug(builder.toString());
				}

				result = serverFormatInfo;
				break;
			}
			serverFormatIndex += 1;
		}
		return result;
	}

	/**
	 * Filters for one pass of searchServerGLXVisuals. It chooses which depths are walked, which
	 * server visual IDs are compared, and whether the pass ends right after comparing a given
	 * visual.
	 */
	private interface ISearchVisualsController {
		public boolean searchDepth(int depth);

		public boolean searchServerVisual(int visualID);

		public boolean stopOnServerVisual(int visualID);
	}

	/**
	 * Filters for one pass of searchServerFBConfigs. It chooses which server FBConfig IDs are
	 * ranked and after which one the pass ends.
	 */
	private interface IFBConfigSearchController {
		public boolean searchFBConfigID(int xid);

		public boolean stopOnFBConfigID(int xid);
	}

	public static int mapGLXVisualsAndVisualFBs(IOldTraceFileModel traceFileModel,
			IOldPlaybackAccessor playbackModel,
			ResourceMapV2 visualMap,
			ResourceMapV2 resourceMap,
			int traceScreenIndex, RawSCREEN traceScreen,
			RawGLXGetVisualConfigsReply traceVisuals, RawGLXGetFBConfigsReply traceFBs,
			int serverScreenIndex, RawSCREEN serverScreen,
			RawGLXGetVisualConfigsReply serverVisuals, RawGLXGetFBConfigsReply serverFBs) {
		// Stays null until the first trace FBConfig is paired with a real server FBConfig. That
		// first pair alone sets the delta returned below.
		Integer deltaInFBConfigXIDs = null;

		mapLogger.debug("Mapping GLX visuals for trace screen {}", traceScreenIndex);
		for (RawDEPTH depth : traceScreen.allowedDepths) {
			// GLX is forced on here, so only the visuals after each depth's core visuals are
			// walked. These are exactly the ones mapCoreVisualsOnScreen left unmapped when the
			// trace has GLX enabled.
			int i = firstGLXVisual(depth.depth, depth.visuals, true);
			mapLogger.debug("For trace screen " + traceScreenIndex + " and depth " + depth.depth +
					" there are " + (depth.visuals.length - i) + " GLX Visuals, starting at index " + i);
			while (i < depth.visuals.length) {
				RawVISUAL traceVisual = depth.visuals[i];
				// A GLX visual that already has a mapping stops the whole mapping with an
				// exception. This keeps the core and GLX passes from claiming the same trace
				// visual.
				if (visualMap.translate(traceVisual.visualID.xid) != null) {
					throw new IllegalStateException("GLX Visual XID 0x" + Integer.toHexString(traceVisual.visualID.xid) +
							" already has a mapping");
				}

				if (traceVisuals != null) {
					// The trace has GLX visual configs

					RawVisualConfig traceVisualConfig = findVisualConfigForVisual(traceVisual.visualID.xid, traceVisuals);
					RawVISUAL serverVisual = findBestGLXVisual(traceFileModel, playbackModel, depth.depth, traceVisual, traceVisualConfig, serverScreen, serverVisuals);

					visualMap.map(traceVisual.visualID.xid, (serverVisual == null) ? 0 : serverVisual.visualID.xid);

					if (traceFBs != null) {
						// The trace also has GLX FBConfigs

						List<RawGL_AttributePair> traceFBAttribs = getFBForVisual(traceFBs, traceVisualConfig.visual.xid);
						int traceFBConfigID = getFBConfigID(traceFBAttribs);

						// Unlike the visual, an FBConfig that is already mapped is an error,
						// because each trace FBConfig must belong to only one GLX visual.
						if (resourceMap.translate(traceFBConfigID) != null) {
							throw new IllegalStateException("GLX FBConfig XID already has a mapping");
						}

						if (serverVisual == null) {
							// The FBConfig is specific to visuals, so the FBConfig is UNUSABLE when the visual is UNUSABLE
							if (mapLogger.isDebugEnabled()) {
								ProtocolDebugContext context = getDefaultContext(traceFileModel);
								context.indent = LogIndent.ERROR.getIndent();
								context.verbose = true;
								final ProtocolDebugBuilder traceBuilder = new ProtocolDebugBuilder(context);
								debugFBAttributes(traceFBAttribs, traceBuilder);

								StringBuilder builder = new StringBuilder();
								builder.append("Mapping trace FBConfig:")
										.append(Platform.LINE_SEPARATOR)
										.append(traceBuilder.toString())
										.append("to UNUSABLE");
								mapLogger.debug(builder.toString());
							}

							// The FBConfig is marked unusable with 0. This also counts as mapped,
							// so mapGLXNonVisualFBs skips it later.
							resourceMap.map(traceFBConfigID, 0);
						} else {
							// The server FBConfig is chosen by the server visual's ID rather than
							// by ranking, so the FBConfig always follows the visual choice.
							List<RawGL_AttributePair> serverFBAttribs = getFBForVisual(serverFBs, serverVisual.visualID.xid);

							if (mapLogger.isDebugEnabled()) {
								StringBuilder builder = new StringBuilder();

								ProtocolDebugContext context = getDefaultContext(traceFileModel);
								context.indent = LogIndent.ERROR.getIndent();
								context.verbose = true;
								final ProtocolDebugBuilder traceBuilder = new ProtocolDebugBuilder(context);
								debugFBAttributes(traceFBAttribs, traceBuilder);

								builder.append("Mapping trace FBConfig:")
										.append(Platform.LINE_SEPARATOR)
										.append(traceBuilder.toString());
								try {
									playbackModel.lock();
									ProtocolDebugContext context1 = playbackModel.getDebugContext();
									context1.indent = LogIndent.ERROR.getIndent();
									context1.verbose = true;
									final ProtocolDebugBuilder serverBuilder = new ProtocolDebugBuilder(context1);
									debugFBAttributes(serverFBAttribs, serverBuilder);

									// The spaces line up the server half of the log entry under
									// the trace half.
									builder.append("                                                                        ... ")
											.append("to server FBConfig:")
											.append(Platform.LINE_SEPARATOR)
											.append(serverBuilder.toString());
								} finally {
									playbackModel.unlock();
								}
								mapLogger.debug(builder.toString());
							}
							int serverFBConfigID = getFBConfigID(serverFBAttribs);
							resourceMap.map(traceFBConfigID, serverFBConfigID);

							if (deltaInFBConfigXIDs == null) {
								// Server ID minus trace ID. Example: trace 0x90 mapped to server
								// 0xA5 gives 0x15, which mapGLXNonVisualFBs adds to later trace
								// IDs to guess their server counterparts.
								deltaInFBConfigXIDs = serverFBConfigID - traceFBConfigID;
							}
						}
					}
				} else {
					// No GLX visual configs in the trace; so map them just like the core visuals
					RawVISUAL serverVisual = findBestVisual(traceFileModel, depth.depth, traceVisual, serverScreenIndex, serverScreen, true);

					visualMap.map(traceVisual.visualID.xid, (serverVisual == null) ? 0 : serverVisual.visualID.xid);
				}
				++i;
			}
		}
		// Returns 0 when no FBConfig pair was mapped, so the later delta search begins at the
		// unshifted trace ID.
		return (deltaInFBConfigXIDs == null) ? 0 : deltaInFBConfigXIDs.intValue();
	}

	private static void debugFBAttributes(final List<RawGL_AttributePair> traceFBAttribs, final ProtocolDebugBuilder traceBuilder) {
		// The iteration callback hands each element to the pair's own debugString. The cast
		// assumes the list holds only RawGL_AttributePair values.
		traceBuilder.iteration("FB Attributes", traceFBAttribs, new IArrayElementDebug() {

			@Override
			public void debugElement(int i, Object o) {
				RawGL_AttributePair pair = (RawGL_AttributePair) o;
				pair.debugString(traceBuilder);
			}

		});
	}

	private static RawVisualConfig findVisualConfigForVisual(int visualID, RawGLXGetVisualConfigsReply visualConfigsReply) {
		// Returns the first config with that visual ID. A missing config means the reply does not
		// cover a listed visual, and the mapping stops with an exception.
		for (RawVisualConfig config : visualConfigsReply.visualConfigs) {
			if (config.visual.xid == visualID) {
				return config;
			}
		}
		throw new IllegalStateException("A GLX visual has no corresponding VisualConfig: " + visualID);
	}

	private static void searchServerGLXVisuals(IOldPlaybackAccessor playbackModel,
			int traceVisualDepth,
			RawVISUAL traceVisual,
			RawVisualConfig traceVisualConfig,
			VisualClass traceClass,
			RawSCREEN serverScreen,
			RawGLXGetVisualConfigsReply serverVisuals,
			VisualSearchResult searchResult,
			ISearchVisualsController controller) {
		// Walks the GLX visuals of each allowed server depth, in order. Each one needs a visual
		// config in serverVisuals or an exception ends the search. The search returns at the first
		// exact match, or when the controller says to stop after a compared visual; the result is
		// left in searchResult.
		for (RawDEPTH depth : serverScreen.allowedDepths) {
			if (controller.searchDepth(depth.depth)) {
				int i = firstGLXVisual(depth.depth, depth.visuals, true);
				while (i < depth.visuals.length) {
					RawVISUAL serverVisual = depth.visuals[i];
					RawVisualConfig serverVisualConfig = findVisualConfigForVisual(serverVisual.visualID.xid, serverVisuals);
					// The config was found by the server visual's ID, so this ID is the server
					// visual's own.
					if (controller.searchServerVisual(serverVisualConfig.visual.xid)) {
						compareGLXVisuals(playbackModel, traceVisualDepth, traceVisual, traceVisualConfig, traceClass,
								searchResult,
								depth.depth, serverScreen, serverVisual, serverVisualConfig);

						if (searchResult.rank == VisualRank.EXACT_MATCH) {
							// cannot do better
							return;
						}
						if (controller.stopOnServerVisual(serverVisualConfig.visual.xid)) {
							return;
						}
					}
					++i;
				}
			}
		}
	}

	@Nullable
	private static RawVISUAL findBestGLXVisual(IOldTraceFileModel traceFileModel,
			IOldPlaybackAccessor playbackModel,
			int traceVisualDepth, RawVISUAL traceVisual, RawVisualConfig traceVisualConfig,
			RawSCREEN serverScreen, RawGLXGetVisualConfigsReply serverVisuals) {
		// Runs two passes that share one searchResult. The first compares only the server visual
		// with the trace visual's own ID at the trace depth, and the second compares all other
		// server GLX visuals at every depth. Ties keep the earlier candidate, so a same-ID visual
		// found in the first pass survives equal scores later.
		VisualSearchResult searchResult = new VisualSearchResult();
		final VisualClass traceClass = Enumerations.verifyEnum(VisualClass.class, traceVisual.visualClass);

		// Don't do this expensive debug output unless the log says to do it.
		if (mapLogger.isDebugEnabled()) {
			ProtocolDebugContext context = getDefaultContext(traceFileModel);
			context.indent = LogIndent.ERROR.getIndent();
			context.verbose = true;
			final ProtocolDebugBuilder traceBuilder = new ProtocolDebugBuilder(context);
			traceVisual.debugString(traceBuilder);
			// The extra 8 columns indent the visual config under its visual in the log.
			context.indent += 8;
			final ProtocolDebugBuilder traceVisualBuilder = new ProtocolDebugBuilder(context);
			traceVisualConfig.debugString(traceVisualBuilder);

			StringBuilder builder = new StringBuilder();
			builder.append("Searching GLX trace visual:")
					.append(Platform.LINE_SEPARATOR)
					.append(traceBuilder.toString())
					.append(traceVisualBuilder.toString());
			mapLogger.debug(builder.toString());
		}

		// First, try the server visual with the same ID at the same depth
		searchServerGLXVisuals(playbackModel, traceVisualDepth, traceVisual, traceVisualConfig, traceClass,
				serverScreen, serverVisuals, searchResult,
				new ISearchVisualsController() {
					@Override
					public boolean searchDepth(int depth) {
						return depth == traceVisualDepth;
					}

					@Override
					public boolean searchServerVisual(int visualID) {
						return visualID == traceVisualConfig.visual.xid;
					}

					@Override
					public boolean stopOnServerVisual(int visualID) {
						return visualID == traceVisualConfig.visual.xid;
					}
				});

		// When the same-ID visual is an exact match the second pass is skipped, because nothing
		// can beat it.
		if (searchResult.rank != VisualRank.EXACT_MATCH) {
			// Then search all other server visuals
			searchServerGLXVisuals(playbackModel, traceVisualDepth, traceVisual, traceVisualConfig, traceClass,
					serverScreen, serverVisuals, searchResult,
					new ISearchVisualsController() {
						@Override
						public boolean searchDepth(int depth) {
							return true;
						}

						@Override
						public boolean searchServerVisual(int visualID) {
							return visualID != traceVisualConfig.visual.xid;
						}

						@Override
						public boolean stopOnServerVisual(int visualID) {
							return false;
						}
					});
		}
		return searchResult.visual;
	}

	private static void compareGLXVisuals(IOldPlaybackAccessor playbackModel,
			int traceVisualDepth,
			RawVISUAL traceVisual, RawVisualConfig traceVisualConfig, VisualClass traceClass,
			VisualSearchResult searchResult,
			int serverVisualDepth, RawSCREEN serverScreen, RawVISUAL serverVisual, RawVisualConfig serverVisualConfig) {
		// Unlike core visuals, GLX visuals must also match on the required GLX attributes.
		// Otherwise a raster-compatible candidate is downgraded to CLASS_COMPATIBLE. When the
		// required attributes match but the classes differ, the raster rank is just the server
		// class's getRank(). A same-class candidate is scored across the config fields and
		// properties below.
		VisualClass serverClass = Enumerations.verifyEnum(VisualClass.class, serverVisual.visualClass);
		assert serverClass != null;

		StringBuilder builder = new StringBuilder();
		if (mapLogger.isDebugEnabled()) {
			try {
				// The server dump uses the playback model's debug context, read while the model is
				// locked, instead of the trace context.
				playbackModel.lock();
				ProtocolDebugContext context = playbackModel.getDebugContext();
				context.indent = LogIndent.ERROR.getIndent();
				context.verbose = true;
				final ProtocolDebugBuilder serverBuilder = new ProtocolDebugBuilder(context);
				serverVisual.debugString(serverBuilder);
				context.indent += 8;
				final ProtocolDebugBuilder serverVisualBuilder = new ProtocolDebugBuilder(context);
				serverVisualConfig.debugString(serverVisualBuilder);

				builder.append("Comparing to server GLX visual:")
						.append(Platform.LINE_SEPARATOR)
						.append(serverBuilder.toString())
						.append(serverVisualBuilder.toString());
			} finally {
				playbackModel.unlock();
			}
		}

		// 1) visual class is compatible
		if (isClassCompatible(traceClass, serverClass)) {
			// 2) access through server's mask, depth, and visual class yield the same values
			if (!isRastersCompatible(traceVisual, traceVisualDepth, traceClass, serverVisual, serverVisualDepth)) {
				searchResult.saveIfBetter(serverScreen, serverVisual, VisualRank.CLASS_COMPATIBLE, 0, builder);

			} else if (traceVisualConfig.equalsRequiredAttributes(serverVisualConfig)) {
				// Match for the visual class and the 'required' GLX attributes

				if (traceClass == serverClass) {
					// Trace and server have the same visual class

					int numTests = 0;
					int rank = 0;

					++numTests;
					if (isRastersIdentical(traceVisual, traceVisualDepth, traceClass, serverVisual, serverVisualDepth)) {
						++rank;
					}

					++numTests;
					// The paired less-or-equal and equal tests give 2 points for the same size, 1
					// when the server has more, and 0 when it has less. Example: trace alpha 8
					// scores 2 against 8, 1 against 16 and 0 against 0.
					if (traceVisualConfig.alphaSize <= serverVisualConfig.alphaSize) {
						++rank;
					}

					++numTests;
					if (traceVisualConfig.alphaSize == serverVisualConfig.alphaSize) {
						++rank;
					}

					++numTests;
					if ((traceVisualConfig.accumRedSize <= serverVisualConfig.accumRedSize) &&
							(traceVisualConfig.accumGreenSize <= serverVisualConfig.accumGreenSize) &&
							(traceVisualConfig.accumBlueSize <= serverVisualConfig.accumBlueSize)) {
						++rank;
					}

					++numTests;
					if ((traceVisualConfig.accumRedSize == serverVisualConfig.accumRedSize) &&
							(traceVisualConfig.accumGreenSize == serverVisualConfig.accumGreenSize) &&
							(traceVisualConfig.accumBlueSize == serverVisualConfig.accumBlueSize)) {
						++rank;
					}

					++numTests;
					if (traceVisualConfig.accumAlphaSize <= serverVisualConfig.accumAlphaSize) {
						++rank;
					}

					++numTests;
					if (traceVisualConfig.accumAlphaSize == serverVisualConfig.accumAlphaSize) {
						++rank;
					}

					++numTests;
					if (traceVisualConfig.depthSize <= serverVisualConfig.depthSize) {
						++rank;
					}

					++numTests;
					if (traceVisualConfig.depthSize == serverVisualConfig.depthSize) {
						++rank;
					}

					++numTests;
					// Buffer size, stencil size and aux buffers earn a point only when they are
					// equal; a larger server value counts as a miss.
					if (traceVisualConfig.bufferSize == serverVisualConfig.bufferSize) {
						++rank;
					}

					++numTests;
					if (traceVisualConfig.stencilSize == serverVisualConfig.stencilSize) {
						++rank;
					}

					++numTests;
					if (traceVisualConfig.auxBuffers == serverVisualConfig.auxBuffers) {
						++rank;
					}

					// Each trace property adds one test. A property missing from the server config
					// counts as failed.
					for (RawGL_AttributePair tracePair : traceVisualConfig.unorderedProperties) {
						++numTests;
						RawGL_AttributePair serverPair = findByName(serverVisualConfig.unorderedProperties, tracePair.name);
						if ((serverPair != null) && (tracePair.value == serverPair.value)) {
							++rank;
						}
					}

					// An exact match needs every test to pass, whatever the count; with 12 fixed
					// tests and three properties that makes 15.
					if (rank == numTests) {
						// cannot do better
						searchResult.saveIfBetter(serverScreen, serverVisual, VisualRank.EXACT_MATCH, 0, builder);
					} else {
						// The offset lifts same-class scores above TrueColor's class rank, so they
						// beat any different-class candidate whose rank is at most TrueColor's.
						// Example: 13 of 15 tests gives 13 plus TrueColor's rank plus 1.
						rank += VisualClass.TrueColor.getRank() + 1;
						searchResult.saveIfBetter(serverScreen, serverVisual, VisualRank.RASTERS_COMPATIBLE, rank, builder);
					}
				} else {
					// Compatible, but the visual classes differ
					searchResult.saveIfBetter(serverScreen, serverVisual, VisualRank.RASTERS_COMPATIBLE, serverClass.getRank(), builder);
				}
			} else {
				searchResult.saveIfBetter(serverScreen, serverVisual, VisualRank.CLASS_COMPATIBLE, 0, builder);
			}
		}
	}

	@Nullable
	private static RawGL_AttributePair findByName(List<RawGL_AttributePair> attribs, int attribName) {
		// Linear search by attribute name; the first pair wins and null means absent.
		for (RawGL_AttributePair attrib : attribs) {
			if (attrib.name == attribName) {
				return attrib;
			}
		}
		return null;
	}

	@Nullable
	private static RawGL_AttributePair findByName(RawGL_AttributePair[] attribs, int attribName) {
		// Array form of the same search, used for a visual config's property array.
		for (RawGL_AttributePair attrib : attribs) {
			if (attrib.name == attribName) {
				return attrib;
			}
		}
		return null;
	}

	private static int getFBConfigID(List<RawGL_AttributePair> attribs) {
		// The FBConfig ID is read through the request builder's helper, so trace and server
		// FBConfigs are read the same way.
		return GLXGetFBConfigsBuilder.getXID(attribs);
	}

	private static int getVisualID(List<RawGL_AttributePair> attribs) {
		// Attribute 32779 is read as the FBConfig's visual ID, and 0 means the FBConfig has none.
		return getAttributeValue(attribs, 32779);
	}

	private static int getAttributeValue(List<RawGL_AttributePair> attribs, int nameID) {
		// An absent attribute reads as 0, so callers cannot tell absence from an explicit zero.
		RawGL_AttributePair pair = findByName(attribs, nameID);
		return (pair == null) ? 0 : pair.value;
	}

	private static List<RawGL_AttributePair> getFBForVisual(RawGLXGetFBConfigsReply traceFBs, int visualID) {
		// Returns the first FBConfig whose visual ID equals the argument, or an empty list. Asking
		// for visual 0 would match the first FBConfig that has no visual attribute.
		for (int fbIndex = 0; fbIndex < traceFBs.numFBConfigs; ++fbIndex) {
			List<RawGL_AttributePair> result = getFBForIndex(traceFBs, fbIndex);
			int attribVisualID = getVisualID(result);
			if (attribVisualID == visualID) {
				return result;
			}
		}
		return new ArrayList<>();
	}

	private static List<RawGL_AttributePair> getFBForIndex(RawGLXGetFBConfigsReply traceFBs, int fbIndex) {
		return GLXGetFBConfigsBuilder.getFBForIndex(traceFBs, fbIndex);
	}

	public static void mapGLXNonVisualFBs(IOldTraceFileModel traceFileModel,
			IOldPlaybackAccessor playbackModel,
			ResourceMapV2 resourceMap,
			RawGLXGetFBConfigsReply traceFBs, RawGLXGetFBConfigsReply serverFBs,
			int deltaInFBConfigIDs) {

		// Maps every trace FBConfig that mapGLXVisualsAndVisualFBs did not already map, including
		// visual FBConfigs left unmapped when the trace had no visual configs. Each gets the
		// best-ranked server FBConfig, or 0 when none has the same required attributes.
		for (int fbIndex = 0; fbIndex < traceFBs.numFBConfigs; ++fbIndex) {
			List<RawGL_AttributePair> traceFBAttribs = getFBForIndex(traceFBs, fbIndex);
			int attribVisualID = getVisualID(traceFBAttribs);
			// Only FBConfigs that carry a visual ID and already have an entry are skipped.
			// FBConfigs without a visual are always mapped here.
			if ((attribVisualID != 0) && (resourceMap.translate(getFBConfigID(traceFBAttribs)) != null)) {
				// already mapped as part of a GLX visual
				continue;
			}
			int traceFBConfigID = getFBConfigID(traceFBAttribs);

			// The delta from the visual pass is tried first, so IDs shifted the same way as the
			// visual FBConfigs are preferred.
			List<RawGL_AttributePair> serverFBAttribs = findMatchingServerFBConfig(traceFBAttribs, serverFBs, deltaInFBConfigIDs);
			int serverFBConfigID = (serverFBAttribs == null) ? 0 : getFBConfigID(serverFBAttribs);

			if (mapLogger.isDebugEnabled()) {
				StringBuilder builder = new StringBuilder();
				builder.append("Mapping trace FBConfig")
						.append(" 0x").append(Integer.toHexString(traceFBConfigID));
				// Don't do this expensive debug output unless the log says to do it.
				if (mapLogger.isTraceEnabled()) {
					ProtocolDebugContext context = getDefaultContext(traceFileModel);
					context.indent = LogIndent.ERROR.getIndent();
					context.verbose = true;
					final ProtocolDebugBuilder traceBuilder = new ProtocolDebugBuilder(context);
					debugFBAttributes(traceFBAttribs, traceBuilder);
					builder.append(" ...")
							.append(Platform.LINE_SEPARATOR)
							.append(traceBuilder.toString())
							.append("...");
				}
				builder.append(" to ");
				if (serverFBConfigID == 0) {
					builder.append("UNUSABLE");
				} else {
					builder.append("server FBConfig").append(" 0x").append(Integer.toHexString(serverFBConfigID));
					// The full server FBConfig dump is built only at trace level, while the model
					// is locked, because it uses the playback debug context.
					if (mapLogger.isTraceEnabled()) {
						try {
							playbackModel.lock();
							ProtocolDebugContext context = playbackModel.getDebugContext();
							context.indent = LogIndent.ERROR.getIndent();
							context.verbose = true;
							final ProtocolDebugBuilder serverBuilder = new ProtocolDebugBuilder(context);
							debugFBAttributes(serverFBAttribs, serverBuilder);
							builder.append(" ...")
									.append(Platform.LINE_SEPARATOR)
									.append(serverBuilder.toString())
									.append("... (end of server FBConfig)");
						} finally {
							playbackModel.unlock();
						}
					}
				}
				mapLogger.debug(builder.toString());
			}

			resourceMap.map(traceFBConfigID, serverFBConfigID);
		}

	}

	/**
	 * Search state shared across both passes of findMatchingServerFBConfig. bestRank starts at -1
	 * and replacement needs a strictly greater rank.
	 */
	private static class FBConfigSearchData {
		public int bestRank = -1;
		public List<RawGL_AttributePair> bestServerFBAttribs = null;
	}

	private static void searchServerFBConfigs(final List<RawGL_AttributePair> traceFBAttribs,
			RawGLXGetFBConfigsReply serverFBs,
			FBConfigSearchData searchData,
			IFBConfigSearchController controller) {

		// Walks server FBConfigs in reply order. Because of the strict greater-than, the first of
		// several equally ranked configs wins, and a first-pass candidate keeps ties against the
		// second pass.
		for (int serverIndex = 0; serverIndex < serverFBs.numFBConfigs; ++serverIndex) {
			List<RawGL_AttributePair> serverFBAttribs = getFBForIndex(serverFBs, serverIndex);
			int serverXID = getFBConfigID(serverFBAttribs);
			if (controller.searchFBConfigID(serverXID)) {
				int rank = calcRank(traceFBAttribs, serverFBAttribs);
				if (rank > searchData.bestRank) {
					searchData.bestRank = rank;
					searchData.bestServerFBAttribs = serverFBAttribs;
				}
				if (controller.stopOnFBConfigID(serverXID)) {
					break;
				}
			}
		}
	}

	private static int calcRank(final List<RawGL_AttributePair> traceFBAttribs, List<RawGL_AttributePair> serverFBAttribs) {
		// Returns -1 when any required attribute differs, or -1 plus the number of matching
		// non-required attributes. Example: if the required attributes match and 3 of 5 others
		// match, the rank is 2. If the required attributes match and no others do, the rank is -1
		// and cannot beat the starting bestRank.
		int rank = -1;
		if (isSameRequiredAttribs(traceFBAttribs, serverFBAttribs)) {
			// Calculate the match-rank of the attribute pairs that are not 'required'
			for (RawGL_AttributePair traceAttrib : traceFBAttribs) {
				if (!isRequiredAttribute(traceAttrib.name)) {
					if (containsSameAttributeValue(serverFBAttribs, traceAttrib)) {
						++rank;
					}
				}
			}
		}
		return rank;
	}

	@Nullable
	private static List<RawGL_AttributePair> findMatchingServerFBConfig(final List<RawGL_AttributePair> traceFBAttribs,
			RawGLXGetFBConfigsReply serverFBs,
			int deltaInFBConfigIDs) {
		// Example: trace ID 0x90 with delta 0x15 makes the first pass rank only server ID 0xA5 and
		// stop there. The second pass ranks all other server IDs.
		int traceFBConfigID = getFBConfigID(traceFBAttribs);
		final int deltaTraceFBConfigID = traceFBConfigID + deltaInFBConfigIDs;

		FBConfigSearchData searchData = new FBConfigSearchData();

		// First, search for the trace FBConfig ID shifted by the delta
		searchServerFBConfigs(traceFBAttribs, serverFBs, searchData, new IFBConfigSearchController() {
			@Override
			public boolean searchFBConfigID(int xid) {
				return xid == deltaTraceFBConfigID;
			}

			@Override
			public boolean stopOnFBConfigID(int xid) {
				return xid == deltaTraceFBConfigID;
			}
		});

		// Then search all the other server FBConfigs
		searchServerFBConfigs(traceFBAttribs, serverFBs, searchData, new IFBConfigSearchController() {
			@Override
			public boolean searchFBConfigID(int xid) {
				return xid != deltaTraceFBConfigID;
			}

			@Override
			public boolean stopOnFBConfigID(int xid) {
				return false;
			}
		});

		return searchData.bestServerFBAttribs;
	}

	private static boolean isSameRequiredAttribs(final List<RawGL_AttributePair> traceFBAttribs, List<RawGL_AttributePair> serverFBAttribs) {
		// Only attributes present on the trace side are checked. A required attribute missing from
		// the server list fails, while extra server attributes are ignored.
		for (RawGL_AttributePair traceAttrib : traceFBAttribs) {
			if (isRequiredAttribute(traceAttrib.name)) {
				if (!containsSameAttributeValue(serverFBAttribs, traceAttrib)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean containsSameAttributeValue(List<RawGL_AttributePair> attributes, RawGL_AttributePair givenAttribute) {
		RawGL_AttributePair attributePair = findByName(attributes, givenAttribute.name);
		return (attributePair != null) && (attributePair.value == givenAttribute.value);
	}

	private static boolean isRequiredAttribute(int fbConfigAttribute) {
		// Eight attribute numbers count as required. They must match exactly before an FBConfig
		// can be ranked at all.
		switch (fbConfigAttribute) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 34:
				return true;

			default:
				break;
		}
		return false;
	}

	/**
	 * Handle any incoming PseudoRequest or ConnectionProtocolPackets, including packets from the header.
	 * These may affect the mappings between the trace file and this playback target.
	 */
	public static void handlePacket(BasePacket packet,
			boolean inHeader,
			@NotNull IReplayControlClient controlClient,
			IOldPlaybackAccessor playbackModel,
			AtomicInteger lastClientIndexRef,
			boolean isRXATrace,
			final boolean showPointerMotion) throws RXException {
		// Each packet type is handled in one branch. For most branches a packet whose trace client
		// index has no replay client is silently dropped after lookupClient returns null.
		switch (packet.header.getType()) {
			case RequestPacket:
			case GLXRequest: {
				RequestPacket requestPacket = (RequestPacket) packet;
				// Every request, pseudo or not, goes through the grab manager before anything is
				// sent.
				playbackModel.getPlaybackContext().getGrabManager().handleRequest(requestPacket);
				if (requestPacket.request.opcode == OpCode.PSEUDO_REQUEST) {
					// Pseudo requests are consumed here by default. Only the default branch, for
					// non-session requests, lets one fall through to be sent like an ordinary
					// request.
					boolean allowThrough = false;
					RawExtensionRequest extRequest = (RawExtensionRequest) requestPacket.request;
					switch ((PseudoRequestsOpCode) extRequest.getMinorOpcode()) {
						case PSEUDOCreateAtom: {
							RawCreateAtomRequest atomRequest = (RawCreateAtomRequest) extRequest;
							// The atom is created on the server through the control client, and
							// the trace atom key is then mapped to the server's atom.
							int atomKey = controlClient.defineAtom(atomRequest.name);
							playbackModel.mapAtom(atomRequest.key.value, atomKey, atomRequest.name);
							break;
						}
						case PSEUDORawMotionNotify: {
							// Every injected input action first runs syncLastClientForNewClient
							// with client index 0, then drives the pointer, buttons or keys
							// through the control client.
							syncLastClientForNewClient(0, lastClientIndexRef, playbackModel);
							RawMotionNotifyRequest motionRequest = (RawMotionNotifyRequest) extRequest;
							handlePointerMotion(playbackModel, controlClient, showPointerMotion, motionRequest.root.xid, motionRequest.rootX, motionRequest.rootY);
							break;
						}
						case PSEUDORawButtonPress: {
							syncLastClientForNewClient(0, lastClientIndexRef, playbackModel);
							RawButtonPressRequest buttonPressRequest = (RawButtonPressRequest) extRequest;
							controlClient.pressButton(buttonPressRequest.buttonCode);
							break;
						}
						case PSEUDORawButtonRelease: {
							syncLastClientForNewClient(0, lastClientIndexRef, playbackModel);
							RawButtonReleaseRequest buttonReleaseRequest = (RawButtonReleaseRequest) extRequest;
							controlClient.releaseButton(buttonReleaseRequest.buttonCode);
							break;
						}
						case PSEUDORawKeyPress: {
							syncLastClientForNewClient(0, lastClientIndexRef, playbackModel);
							RawKeyPressRequest keyPressRequest = (RawKeyPressRequest) extRequest;
							controlClient.pressKey(keyPressRequest.keyCode);
							break;
						}
						case PSEUDORawKeyRelease: {
							syncLastClientForNewClient(0, lastClientIndexRef, playbackModel);
							RawKeyReleaseRequest keyReleaseRequest = (RawKeyReleaseRequest) extRequest;
							controlClient.releaseKey(keyReleaseRequest.keyCode);
							break;
						}
						case PSEUDOClientGone:
							disconnectClientIfDefined(playbackModel, packet);
							break;
						default:
							allowThrough = !RequestPacket.isSessionRequest(extRequest);
							break;
					}

					if (!allowThrough) {
						break;
					}
				}

				// Requests are sent only to a connected client. A known client that is no longer
				// connected stops playback with a ClientDisconnectedError.
				IReplayClient client = lookupClient(playbackModel, packet);
				if (client != null) {
					if (client.isConnected()) {
						client.send(requestPacket);
						// After a KillClient is sent, active drawables are cleared. A resource ID
						// of 0 clears those on temporary hold; any other ID clears those of the
						// client that owns it.
						if (requestPacket.request.getOpcode() == OpCode.KILL_CLIENT) {
							RawKillClientRequest raw = (RawKillClientRequest) requestPacket.request;
							if (raw.resourceID == 0) {
								playbackModel.removeAllActiveDrawablesOnTemporaryHold();
							} else {
								playbackModel.removeAllActiveDrawablesForDisconnectedClient(raw.resourceID);
							}
						}
					} else {
						playbackModel.stopOnError(new ClientDisconnectedError(packet.header.getClientIndex()));
					}
				}
				break;
			}
			case ReplyPacket:
			case GLXReply: {
				ReplyPacket replyPacket = (ReplyPacket) packet;

				// An invalid reply stops playback only when its request packet exists and is not
				// an InvalidRequest. Without a request packet it is ignored.
				if (replyPacket.reply instanceof InvalidReply) {
					if (replyPacket.requestPacket != null) {
						if (!(replyPacket.requestPacket.request instanceof InvalidRequest)) {
							// An invalid reply is an error unless it follows an InvalidRequest item.
							playbackModel.stopOnError(new InvalidReplyError());
						}
					}
				} else {
					IReplayClient client = lookupClient(playbackModel, packet);
					if (client != null) {
						// Valid replies are queued on the client as expected responses, to be
						// checked against what the server returns.
						client.expect(replyPacket.reply);
					}
				}
				break;
			}
			case AtomPacket: {
				// Atom packets take effect only in the header. Elsewhere they are ignored.
				if (inHeader) {
					AtomPacket atomPacket = (AtomPacket) packet;
					int atomKey = controlClient.defineAtom(atomPacket.value);
					playbackModel.mapAtom(atomPacket.atomNumber, atomKey, atomPacket.value);
				}
				break;
			}
			case EventPacket: {
				// Events and errors recorded for client index 0 are ignored entirely.
				if (packet.header.getClientIndex() != 0) {
					if (packet instanceof ErrorPacket) {
						ErrorPacket errorPacket = (ErrorPacket) packet;
						// Invalid errors are skipped, and valid ones become expected responses,
						// like replies.
						if (!(errorPacket.error instanceof InvalidError)) {
							IReplayClient client = lookupClient(playbackModel, packet);
							if (client != null) {
								client.expect(errorPacket.error);
							}
						}
					} else {
						EventPacket eventPacket = (EventPacket) packet;
						if (eventPacket.event instanceof InvalidEvent) {
							break;
						}
						// Pseudo-extension events are never forwarded to a client. The only one
						// acted on is CloseClient, which disconnects.
						if (isPseudoExtensionEvent(eventPacket.event.getEventCodeNum())) {
							if (eventPacket.event.getEventCode() == EventCode.CloseClient) {
								disconnectClientIfDefined(playbackModel, packet);
							}
							break;
						}

						// The pointer is moved for a MotionNotify, and the event is still queued
						// as expected for the client below.
						if ((eventPacket.event.getEventCode() == EventCode.MotionNotify) && !isRXATrace) {
							// Not handled for an RXA trace
							RawMotionNotifyEvent motionNotifyEvent = (RawMotionNotifyEvent) eventPacket.event;
							handlePointerMotion(playbackModel,
									controlClient,
									showPointerMotion,
									motionNotifyEvent.root.xid,
									motionNotifyEvent.data.rootX,
									motionNotifyEvent.data.rootY);
						}

						IReplayClient client = lookupClient(playbackModel, packet);
						if (client != null) {
							client.expect(eventPacket.event);
						}
					}
				}
				break;
			}
			case ConnClientPacket: {
				Integer hashKey = packet.header.getClientIndex();
				// An existing client at this index is removed, then told to disconnect when done,
				// and waited for. Only after that is the new client stored and connected, so the
				// old and new clients never share the index.
				IReplayClient oldClient = playbackModel.deleteClient(hashKey);
				// If a client already exists for this index, make it disconnect before the new one connects
				if (oldClient != null) {
					oldClient.setDisconnectWhenDone();
					oldClient.waitForDisconnect();
				}
				IReplayClient client = buildReplayClient(playbackModel, (ConnectionSetupRequestPacket) packet);
				playbackModel.setClient(hashKey, client);
				client.connect();
				break;
			}
			case ConnectionInfoPacket:
			{
				ConnectionSetupReplyPacket replyPacket = (ConnectionSetupReplyPacket) packet;
				// A failed setup reply in the trace disconnects the client instead of mapping its
				// IDs.
				if (replyPacket.reply.success == 0) {
					disconnectClientIfDefined(playbackModel, packet);
				} else {
					IReplayClient client = lookupClient(playbackModel, packet);
					if (client != null) {
						if (!client.isConnected()) {
							String msg = "Trace client index " + packet.header.getClientIndex();
							// The server refused the connection that the trace shows succeeding,
							// so playback stops with the server's reason.
							playbackModel.stopOnError(new ReplayClientFailedToConnectError(msg, client.getAttemptedSetupReply().reason));
						} else {
							try {
								playbackModel.lock();
								// Pairs the trace client's resource ID base and mask with the
								// server's, so later resource IDs from this client can be
								// translated.
								playbackModel.getPlaybackContext().mapClient(
										packet.header.getClientIndex(),
										replyPacket.reply.resourceIDBase, replyPacket.reply.resourceIDMask,
										client.getAttemptedSetupReply().resourceIDBase,
										client.getAttemptedSetupReply().resourceIDMask);
							} finally {
								playbackModel.unlock();
							}
						}
					}
				}
				break;
			}
			case ConnSetupPrefixPacket: {
				// A connection setup prefix packet disconnects the client at its index.
				disconnectClientIfDefined(playbackModel, packet);
				break;
			}
			case CloseConnectionPacket:
				// Close connection packets disconnect the client, except in RXA traces
				if (isRXATrace) {
					// There is nothing more that RXA needs to do here
				} else {
					disconnectClientIfDefined(playbackModel, packet);
				}
				break;
			case ServerReset: {
				// A server reset replaces the atom factory in the debug context, so atoms from
				// before the reset are no longer used there.
				playbackModel.getDebugContext().atomFactory = ClientAtomFactory.create();
				break;
			}
		}
	}

	private static void handlePointerMotion(IOldPlaybackAccessor playbackModel,
			IReplayControlClient controlClient,
			final boolean showPointerMotion,
			int rootID, int rootX, int rootY) {
		// The trace root window ID is translated through the resource map while the model is
		// locked. A root with no mapping gives null, and the pointer is not moved.
		Integer playbackRootXID;
		try {
			playbackModel.lock();
			playbackRootXID = playbackModel.getPlaybackContext().getResourceMap().translate(rootID);
		} finally {
			playbackModel.unlock();
		}

		if (playbackRootXID != null) {
			controlClient.movePointer(playbackRootXID,
					rootX, rootY,
					showPointerMotion);
		}
	}

	private static IReplayClient buildReplayClient(IOldPlaybackAccessor playbackModel, ConnectionSetupRequestPacket packet) {
		// A byte-order byte of 'B' gives big-endian. Every other value is treated as
		// little-endian.
		ByteOrder byteOrder = (packet.request.rawByteOrder.rawByteOrder == 'B') ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;

		return new ReplayClient(playbackModel, packet.header.getClientIndex(), byteOrder);
	}

	private static void disconnectClientIfDefined(IOldPlaybackAccessor playbackModel, final BasePacket packet) {
		// The grab manager is told the client closed even when no replay client exists for the
		// index. An existing client is only flagged to disconnect when done, not closed at once.
		playbackModel.getPlaybackContext().getGrabManager().clientClosed(packet.header.getClientIndex());

		IReplayClient client = lookupClient(playbackModel, packet);
		if (client != null) {
			client.setDisconnectWhenDone();
		}
	}

	private static boolean isPseudoExtensionEvent(int code) {
		// True when the code falls in either the core or the extension pseudo-event range, both
		// bounds included.
		return ((code >= PseudoRequestExtension.PSEUDO_FIRST_CORE_EVENT) && (code <= PseudoRequestExtension.PSEUDO_LAST_CORE_EVENT)) ||
				((code >= PseudoRequestExtension.PSEUDO_FIRST_EXT_EVENT) && (code <= PseudoRequestExtension.PSEUDO_LAST_EXT_EVENT));
	}
}
