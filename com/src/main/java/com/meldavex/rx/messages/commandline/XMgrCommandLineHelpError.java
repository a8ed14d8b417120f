/*
 * Parameterless error tagged with the command line help marker interface; it only returns a fixed
 * resource key and holds no state.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Command line help of the manager; shown as information, not as a failure.
 */
public class XMgrCommandLineHelpError extends RXError implements ICommandLineHelpError {
    @NotNull
    private static final String KEY = "ERROR_XMgrCommandLineHelp";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
