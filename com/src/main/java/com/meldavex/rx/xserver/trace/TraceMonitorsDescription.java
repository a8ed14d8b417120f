/*
 * Named trace entry carrying the monitor layout description under the fixed name
 * MonitorsDescription.
 */
package com.meldavex.rx.xserver.trace;

import org.jetbrains.annotations.NotNull;

/**
 * MonitorsDescription trace variable represents monitor layout information.
 */
public class TraceMonitorsDescription extends TraceEncodedNameValuePair {

    @NotNull
    public static final String NAME = "MonitorsDescription";

    public TraceMonitorsDescription(String content){
        // Without an explicit charset, UTF-8 is recorded as the encoding name.
        this(content, "UTF-8");
    }

    public TraceMonitorsDescription(final String value, final String encodingCharsetName){
        super(NAME, value, encodingCharsetName);
    }
}
