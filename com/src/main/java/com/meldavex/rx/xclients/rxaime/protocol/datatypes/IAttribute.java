/*
 * The common form of every XIM and XIC attribute value: its identity through the getters, a debug
 * dump, and serialization in which size must equal the bytes write puts out.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * The value of one XIM or XIC attribute, with the name and ID of its quark.
 */
public interface IAttribute
{
    String getName();

    int getAttributeId();

    void debug(ProtocolDebugBuilder builder);

    /**
     * @return the byte length of the value, as write produces it
     */
    int size();

    void write(XByteBuffer buf);
}
