/*
 * Holds the state one playback shares across its clients: maps for extensions, requests, atoms,
 * screens, resources and visuals, one ClientMapV2 per trace client, and a grab manager.
 * translateXID first checks the resourceMap cache and, on a miss, derives the server XID from the
 * ClientMapV2 that mapClient registered, then caches it. Map accessors, mapClient and translation
 * methods synchronize on this instance, so registering a client and translating its IDs can't
 * interleave. Display locality is computed once at construction.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.replay.aversion2.tracefile.reader.SequenceToRequestMap;
import com.meldavex.rx.replay.aversion2.tracefile.reader.SequenceToRequestMapDataFactoryArrayImpl;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.xserver.protocol.extensionmap.ClientExtensionMap;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public class PlaybackContext implements IPlaybackContext {
    private final DisplayAddress display;
    private final boolean isLocalDisplay;
    private final NioExecutor executor;

    private final ClientExtensionMap extensionMap;
    private final SequenceToRequestMap requestMap;
    private final AtomMapV2 atomMap;
    private final ScreenMap screenMap;
    private final ResourceMapV2 resourceMap;
    private final ResourceMapV2 visualMap;
    /**
     * Keyed by trace client index; a plain HashMap guarded by the synchronized mapClient and
     * translateXID.
     */
    private final Map<Integer,ClientMapV2> clientMaps;
    private final ReplayGrabManager grabManager;

    // true until resetInHeader() is called
    private boolean inHeader;

    public PlaybackContext(DisplayAddress display, NioExecutor executor) {
        this.display = display;
        this.executor = executor;

        this.extensionMap = new ClientExtensionMap();

        this.requestMap = new SequenceToRequestMap(SequenceToRequestMapDataFactoryArrayImpl.INSTANCE);
        this.atomMap = new AtomMapV2();
        this.screenMap = new ScreenMap();
        this.resourceMap = new ResourceMapV2();
        this.visualMap = new ResourceMapV2("visual");

        this.clientMaps = new HashMap<>();

        this.grabManager = new ReplayGrabManager();
        // Starts true, and only resetInHeader changes it, to false, with no way back.
        this.inHeader = true;

        // Must follow the display assignment, since checkLocalDisplay reads that field.
        isLocalDisplay = checkLocalDisplay();
    }

    private boolean checkLocalDisplay() {
        try {
            // getByInetAddress yields null when no local interface carries the address, which
            // counts as remote.
            return NetworkInterface.getByInetAddress(display.getInetAddress()) != null;
        } catch (SocketException e) {
            // An interface lookup failure is printed and treated as a remote display rather than
            // aborting construction.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public DisplayAddress getDisplay() {
        return display;
    }

    // True when the display address belongs to a network interface of this machine.
    @Override
    public boolean isLocalDisplay() {
        return isLocalDisplay;
    }

    @Override
    public ClientExtensionMap getExtensionMap() {
        return extensionMap;
    }

    @Override
    public synchronized AtomMapV2 getAtomMap() {
        return atomMap;
    }

    @Override
    public synchronized ScreenMap getScreenMap() {
        return screenMap;
    }

    @Override
    public synchronized SequenceToRequestMap getRequestMap() {
        return requestMap;
    }

    @Override
    public synchronized ResourceMapV2 getResourceMap() {
        return resourceMap;
    }

    @Override
    public synchronized ResourceMapV2 getVisualMap() {
        return visualMap;
    }

    @Override
    public NioExecutor getExecutor() {
        return executor;
    }

    @Override
    public synchronized void mapClient(int traceClientIndex, int traceIDBase, int traceIDMask, int serverIDBase, int serverIDMask) {
        // A previous map for this index means the trace client index is being reused.
        ClientMapV2 oldClientMap = clientMaps.get(traceClientIndex);

        // Index 0 is never cleaned, and a first mapping for an index cleans nothing; clean takes
        // the new traceIDBase and traceIDMask, since ClientMapV2 keeps no trace base.
        if ((oldClientMap != null) && (traceClientIndex > 0)) {
            // the trace client index is being reused: drop stale mappings in its trace ID range
            resourceMap.clean(traceIDBase, traceIDMask);

        }

        ClientMapV2 clientMap = new ClientMapV2(traceIDMask, serverIDBase, serverIDMask);
        // put replaces any earlier map, so later translations of uncached XIDs use the new masks
        // and base.
        clientMaps.put(traceClientIndex, clientMap);
    }

    @Override
    public ReplayGrabManager getGrabManager() {
        return grabManager;
    }

    @Override
    public synchronized int translateXID(int traceXID, int traceClientIndex) {
        // The comparison is signed, so 0, 1 and any negative value pass through without being
        // cached.
        if (traceXID <= ResourceMapV2.MAX_RESERVED_RESOURCE) {
            return traceXID;
        }

        // Cached first, so an XID keeps the server value it first got even if its client is later
        // remapped, until clean removes it.
        Integer result = resourceMap.translate(traceXID);
        if (result == null) {
            ClientMapV2 clientMap = clientMaps.get(traceClientIndex);
            // Example: mask 0x001FFFFF, server mask 0x001FFFFF, base 0x00600000 turn 0x00400005
            // into (0x00400005 & 0x001FFFFF) | 0x00600000 = 0x00600005; mapClient must already
            // have run for traceClientIndex.
            result = clientMap.translate(traceXID);
            resourceMap.map(traceXID, result);
        }
        return result;
    }

    @Override
    public synchronized int translateAtom(int oldAtom) {
        return atomMap.translate(oldAtom);
    }

    @Override
    public synchronized int translateVisual(int traceXID) {
        // like translateXID, but unmapped visuals translate to 0
        if (traceXID <= ResourceMapV2.MAX_RESERVED_RESOURCE) {
            return traceXID;
        }

        // Unlike translateXID there is no fallback, so a visual must have been mapped explicitly
        // or it becomes 0.
        Integer result = visualMap.translate(traceXID);
        return (result == null) ? 0 : result;
    }

    @Override
    public synchronized boolean isInHeader() {
        return inHeader;
    }

    @Override
    public synchronized void resetInHeader() {
        this.inHeader = false;
    }
}
