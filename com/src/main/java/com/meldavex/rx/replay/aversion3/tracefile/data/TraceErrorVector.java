package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.xprotocol.factory.error.BasicErrorVector;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

/**
 * Error vector for the protocol errors found in Trace files.
 */
public class TraceErrorVector extends BasicErrorVector {

    /**
     * Adds nothing to BasicErrorVector; it exists so trace-file error vectors have their own type.
     */
    public TraceErrorVector(IExtensionMap extensionMap) {
        super(extensionMap);
    }

}
