/*
 * Supplies the resource key under which the message text for having no configured services is
 * looked up.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * No services are configured.
 */
public class NoServicesConfiguredMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_NoServicesConfigured";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
