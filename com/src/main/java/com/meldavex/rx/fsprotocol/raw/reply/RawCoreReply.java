/*
 * Base for replies to core requests, which have no minor opcode, so getMinorOpCode is final and
 * returns null.
 */
package com.meldavex.rx.fsprotocol.raw.reply;

import org.jetbrains.annotations.Nullable;

abstract public class RawCoreReply extends RawFontServerReply {
    @Nullable
    @Override
    final public Enum getMinorOpCode() {
        return null;
    }

}
