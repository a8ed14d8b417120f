/*
 * Parameterless error carrying the command line help marker interface, which lets callers single
 * it out by type; it only returns a constant key.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Command line help of the domains manager; shown as information, not as a failure.
 */
public class XMgrDomainsCommandLineHelpError extends RXError implements ICommandLineHelpError {
    @NotNull
    private static final String KEY = "ERROR_XMgrDomainsCommandLineHelp";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
