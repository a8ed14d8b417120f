/*
 * Builds the short "ERROR: ..." label for error packets and caches each label by error code and
 * error number. This means an identical label string is reused for every packet with the same
 * pair.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.HashMap;
import java.util.Map;

public class ErrorSupplement {
    /**
     * Cache key that pairs the error code with its number. Two keys match only when both fields
     * match.
     */
    private static class ErrorSupplementKey {
        private final ErrorCode errorCode;
        private final int errorNum;
        protected ErrorSupplementKey(ErrorCode errorCode, int errorNum) {
            this.errorCode = errorCode;
            this.errorNum = errorNum;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            ErrorSupplementKey that = (ErrorSupplementKey) obj;
            // errorCode is compared by reference, so it relies on each code having a single
            // instance.
            return (errorNum == that.errorNum) && (errorCode == that.errorCode);
        }

        @Override
        public int hashCode() {
            int result = (errorCode != null ? errorCode.hashCode() : 0);
            result = 31 * result + errorNum;
            return result;
        }
    }

    /**
     * Static cache shared by all callers. Entries are never removed.
     */
    private static final Map<ErrorSupplementKey, String> cache = new HashMap<>();

    public static String build(ErrorCode errorCode, int errorNum) {
        ErrorSupplementKey key = new ErrorSupplementKey(errorCode, errorNum);
        String result = cache.get(key);
        if (result == null){
            StringBuilder builder = new StringBuilder();
            builder.append("ERROR: ");
            // With no known code, the raw number is shown instead; for example, null with 200
            // gives "ERROR: Unknown Error (200)". With a known code, the number is left out of the
            // text but is still part of the key.
            if (key.errorCode == null){
                builder.append("Unknown Error (").append(key.errorNum).append(')');
            } else {
                builder.append(key.errorCode);
            }
            result = builder.toString();
            cache.put(key, result);
        }
        return result;
    }

    private ErrorSupplement(){}
}
