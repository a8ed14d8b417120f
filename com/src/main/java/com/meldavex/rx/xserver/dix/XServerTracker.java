/*
 * Keeps one process-wide map from server ID to XServer that others can observe through
 * getXServerSet. Register and unregister calls from any thread are queued as ListModifier tasks on
 * the Swing event thread, so the tracker changes the map only on that thread and in the order the
 * calls were made.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.bind.model.map.MutableHashMap;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.map.ObservableMap;

import java.util.UUID;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XServerTracker {

    private final static Logger logger = LogManager.getLogger();

    private final static XServerTracker instance = new XServerTracker();

    private final MutableMap<UUID, XServer> map = new MutableHashMap<>();

    public static XServerTracker getInstance() {
        return instance;
    }

    /** Can be called from any thread. */
    public void registerXServer(XServer server) {
        // Returns before the server is in the map, because the addition happens on a later
        // event-thread turn.
        SwingUtilities.invokeLater(new ListModifier(server, true));
    }

    /** Can be called from any thread */
    public void unregisterXServer(XServer server) {
        SwingUtilities.invokeLater(new ListModifier(server, false));
    }

    public ObservableMap<UUID, XServer> getXServerSet() {
        return map;
    }

    private class ListModifier implements Runnable {

        private final XServer server;
        private final boolean add;

        private ListModifier(XServer server, boolean addToList) {
            this.server = server;
            add = addToList;
        }

        @Override
        public void run() {
            if (add) {
                // A duplicate register keeps the first entry and logs nothing.
                if (!map.containsKey(server.getServerID())) { //silently ignore if already added
                    map.put(server.getServerID(), server);
                    logger.debug("registered X server with tracker");
                }
            } else {
                // Unregistering an ID that is not in the map changes nothing and logs nothing.
                if (map.remove(server.getServerID()) != null)
                    logger.debug("unregistered X server with tracker");
            }
        }
    }

}
