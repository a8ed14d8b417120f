/*
 * Named trace entry carrying the current settings content under the fixed name
 * CurrentSettings.rxd.
 */
package com.meldavex.rx.xserver.trace;

import org.jetbrains.annotations.NotNull;

/**
 * CurrentSettings.rxd trace variable represents the current settings.
 */
public class TraceCurrentSettings extends TraceEncodedNameValuePair {

    @NotNull
    public static final String NAME = "CurrentSettings.rxd";

    public TraceCurrentSettings(String content){
        // Without an explicit charset, UTF-8 is recorded as the encoding name.
        this(content, "UTF-8");
    }

    public TraceCurrentSettings(String content, final String encodingCharsetName){
        super(NAME, content, encodingCharsetName);
    }
}
