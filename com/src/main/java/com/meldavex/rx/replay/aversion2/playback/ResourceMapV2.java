/*
 * Caches trace-to-server ID mappings for one kind of resource; PlaybackContext keeps one for
 * resources and one labelled "visual". translate distinguishes an unmapped ID (null) from one
 * mapped to UNUSABLE_RESOURCE (0). clean drops every mapping that falls within one client's ID
 * range, so a reused client index doesn't inherit stale IDs. All methods synchronize on the
 * instance, so clean's unmap calls re-enter the lock it already holds.
 */
package com.meldavex.rx.replay.aversion2.playback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceMapV2 {
    public static final Logger logger = LogManager.getLogger("ReplayMappings");

    /**
     * IDs at or below this are handled by callers as identity, not stored here.
     */
    public static final int MAX_RESERVED_RESOURCE = 1; // 0x0 & 0x1 are reserved and form an identity map
    public static final int UNUSABLE_RESOURCE = 0;

    @NotNull
    private final Map<Integer, Integer> resourceMap;
    /**
     * Only labels debug messages; every instance shares the one static logger.
     */
    private final String loggerName;


    public ResourceMapV2() {
        this("resource");
    }

    public ResourceMapV2(String loggerName) {
        this.resourceMap = new HashMap<>();
        this.loggerName = loggerName;
    }

    public synchronized void map(Integer traceResourceID, Integer serverResourceID) {
        this.resourceMap.put(traceResourceID, serverResourceID);
        // The message is built only when debug logging is on; a server ID of 0 is logged as
        // UNUSABLE.
        if (ResourceMapV2.logger.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Mapping trace ").append(loggerName).append(" 0x").append(Integer.toHexString(traceResourceID));
            builder.append(" to server ").append(loggerName).append(' ');
            if (serverResourceID == ResourceMapV2.UNUSABLE_RESOURCE) {
                builder.append("UNUSABLE ");
            } else {
                builder.append("0x").append(Integer.toHexString(serverResourceID));
            }

            ResourceMapV2.logger.debug(builder.toString());
        }

    }

    @Nullable
    public synchronized Integer translate(int traceResourceID) {
        return this.resourceMap.get(traceResourceID);
    }

    @Nullable
    public synchronized Integer reverseTranslate(int serverResourceID) {
        // Linear scan over all entries; if several trace IDs share a server ID, whichever HashMap
        // iteration reaches first is returned.
        for (Map.Entry<Integer, Integer> e : this.resourceMap.entrySet()) {
            if (e.getValue() == serverResourceID) {
                return e.getKey();
            }
        }
        return null;
    }

    public synchronized void unmap(Integer traceResourceID) {
        this.resourceMap.remove(traceResourceID);
    }

    public synchronized void clean(int traceIDBase, int traceIDMask) {
        // removes every trace ID whose bits outside traceIDMask equal traceIDBase
        int clientMask = ~traceIDMask;

        // Keys are gathered before removal so the keySet isn't modified while being iterated.
        List<Integer> toBeRemoved = new ArrayList<>();
        for (Integer key : resourceMap.keySet()) {
            // Example: base 0x00400000 and mask 0x001FFFFF give clientMask 0xFFE00000, so
            // 0x00400005 matches and is removed while 0x00600005 gives 0x00600000 and stays.
            if ((key & clientMask) == traceIDBase) {
                toBeRemoved.add(key);
            }
        }

        for (Integer key : toBeRemoved) {
            unmap(key);
        }
    }


}
