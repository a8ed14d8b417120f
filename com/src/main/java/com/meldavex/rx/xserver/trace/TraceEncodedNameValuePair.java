/*
 * Trace name/value pair that also records the name of the charset its value is encoded with, and
 * shows that name in its string form.
 */
package com.meldavex.rx.xserver.trace;

import org.jetbrains.annotations.NotNull;

/**
 * TraceEncodedNameValuePair represents information item of trace file with charset encoding.
 */
public class TraceEncodedNameValuePair extends TraceNameValuePair {
    /**
     * This class only stores and reports the name; it does not convert the value.
     */
    private final String encodingCharsetName;

    public TraceEncodedNameValuePair(final String name,
                                     final String value,
                                     final String encodingCharsetName) {
        super(name, value);
        this.encodingCharsetName = encodingCharsetName;
    }

    public TraceEncodedNameValuePair(final TraceNameValueType type,
                                     final String name,
                                     final String value,
                                     final String encodingCharsetName) {
        super(type, name, value);
        this.encodingCharsetName = encodingCharsetName;
    }


    public String getEncodingCharsetName(){
        return encodingCharsetName;
    }

    @Override
    @NotNull
    public String toString() {
        // Example: name "MonitorsDescription", charset "UTF-8" and value "v" print as
        // "MonitorsDescription [UTF-8] = v".
        return getName() + " [" + encodingCharsetName + "] = " + getValue();
    }
}
