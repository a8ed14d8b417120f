/*
 * Immutable record of one extension's major opcode and inclusive event and error code ranges, with
 * value equality over all five fields. A first code of 0 marks a range as absent, which nErrors
 * and nEvents rely on.
 */
package com.meldavex.rx.xserver.protocol.extensionmap;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ExtensionData implements Serializable {
        public final int majorOpCode;
        public final int firstEvent;
        public final int lastEvent;
        public final int firstError;
        public final int lastError;

        public ExtensionData(int majorOpCode, int firstEvent, int lastEvent, int firstError, int lastError) {
            this.majorOpCode = majorOpCode;
            this.firstEvent = firstEvent;
            this.lastEvent = lastEvent;
            this.firstError = firstError;
            this.lastError = lastError;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            ExtensionData that = (ExtensionData) obj;

            if (firstError != that.firstError) {
                return false;
            }
            if (firstEvent != that.firstEvent) {
                return false;
            }
            if (lastError != that.lastError) {
                return false;
            }
            if (lastEvent != that.lastEvent) {
                return false;
            }
            return majorOpCode == that.majorOpCode;
        }

        @Override
        public int hashCode() {
            // Uses the 31-multiplier hash over the same five fields that equals compares, so equal
            // objects hash alike.
            int result = majorOpCode;
            result = 31 * result + firstEvent;
            result = 31 * result + lastEvent;
            result = 31 * result + firstError;
            result = 31 * result + lastError;
            return result;
        }

        public int nErrors() {
            // Inclusive count: first 150 and last 152 give 3. A first of 0 gives 0 whatever last
            // holds, so a counted range never starts at code 0.
            return firstError == 0 ? 0 : lastError - firstError + 1;
        }

        public int nEvents() {
            return firstEvent == 0 ? 0 : lastEvent - firstEvent + 1;
        }
    }
