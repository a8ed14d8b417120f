/*
 * Named trace entry carrying RX default settings content under the fixed name DefaultSettings.rxd.
 */
package com.meldavex.rx.xserver.trace;

import org.jetbrains.annotations.NotNull;

/**
 * DefaultSettings.rxd trace variable represents default Settings of RX.
 */
public class TraceDefaultSettings extends TraceEncodedNameValuePair {

    @NotNull
    public static final String NAME = "DefaultSettings.rxd";

    public TraceDefaultSettings(String content){
        // Without an explicit charset, UTF-8 is recorded as the encoding name.
        this(content, "UTF-8");
    }

    public TraceDefaultSettings(String content, final String encodingCharsetName){
        super(NAME, content, encodingCharsetName);
    }
}
