/*
 * Base type for replies, giving each one a major opcode, an optional minor opcode and a detail
 * value.
 */
package com.meldavex.rx.fsprotocol.raw.reply;

import com.meldavex.rx.fsprotocol.raw.RawFontServerResponse;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawFontServerReply implements RawFontServerResponse {

    public abstract FSOpCode getMajorOpCode();

    @Nullable
    public abstract Enum getMinorOpCode();

    public abstract int getDetail();

    /**
     * By default a request gets exactly one reply; multi-reply subclasses override this to report
     * the final one.
     */
    public boolean isLastReply() {
        return true;
    }
}
