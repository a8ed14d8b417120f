/*
 * Builds and caches the "EVENT: ..." label for event packets. The key is the event code and its
 * optional inner code.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.HashMap;
import java.util.Map;

public class EventSupplement {
    private static final Map<EventSupplementMapKey, String> cache = new HashMap<>();

    public static String build(EventCode eventCode, Enum innerEventCode){
        EventSupplementMapKey key = new EventSupplementMapKey(eventCode, innerEventCode);
        String result = cache.get(key);
        // The label is built only on a cache miss. For example, code A with inner code B gives
        // "EVENT: A (B)", and with no inner code it gives just "EVENT: A".
        if (result == null){
            StringBuilder builder = new StringBuilder()
                    .append("EVENT: ").append(eventCode);
            if (innerEventCode != null){
                builder.append(" (").append(innerEventCode).append(')');
            }
            result = builder.toString();
            cache.put(key, result);
        }
        return result;
    }

    private EventSupplement(){}
}
