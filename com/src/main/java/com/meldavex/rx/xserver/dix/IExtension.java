/*
 * Describes a serializable protocol extension by its name and aliases, event and error code
 * ranges, major opcode and internal OpCode, with a reset hook.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;
import java.util.List;

public interface IExtension extends Serializable {
    String getName();

    int getEventBase();

    int getEventLast();

    int getErrorBase();

    int getErrorLast();

    OpCode getInternalOpCode();

    int getMajorOpCode();

    List<String> getAliases();

    void reset();
}
