/*
 * Builds and caches the label for extension requests from the major opcode and the extension's
 * minor opcode. RequestPacket uses this label as its description supplement for any
 * RawExtensionRequest.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ExtensionOpCodeSupplement {
    /**
     * Cache key in which both opcodes must be non-null. equals compares the major opcode by
     * reference and the minor opcode by equals.
     */
    private static class ExtOpSupplementKey {
        @NotNull
        private final OpCode majorOpCode;
        @NotNull
        private final Enum minorOpCode;

        protected ExtOpSupplementKey(@NotNull OpCode major, @NotNull Enum minor) {
            majorOpCode = major;
            minorOpCode = minor;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            ExtOpSupplementKey that = (ExtOpSupplementKey) obj;
            return (majorOpCode == that.majorOpCode) && minorOpCode.equals(that.minorOpCode);
        }

        @Override
        public int hashCode() {
            int result = majorOpCode.hashCode();
            result = 31 * result + minorOpCode.hashCode();
            return result;
        }
    }

    private static final Map<ExtOpSupplementKey, String> cache = new HashMap<>();

    public static String build(OpCode major, Enum minor) {
        ExtOpSupplementKey key = new ExtOpSupplementKey(major, minor);
        String result = cache.get(key);
        if (result == null){
            // Formats the label as the major opcode's display name followed by the minor opcode in
            // brackets. For example, a display name M with minor N gives "M (N)".
            result = key.majorOpCode.getDisplayName() + " (" + key.minorOpCode.toString() + ')';
            cache.put(key, result);
        }
        return result;
    }

    private ExtensionOpCodeSupplement(){}
}
