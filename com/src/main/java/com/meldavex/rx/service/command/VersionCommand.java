/*
 * Reports the product version: execute reads the version string from SettingsFile, wraps it in a
 * VersionMsg and passes it to the inherited info method.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.messages.general.VersionMsg;

import javax.security.auth.callback.CallbackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Handles command that emits the product version
 *
 */
public class VersionCommand extends AbstractCommand {

    /**
     * The three constants are alternative spellings of the command name: bare, dash-prefixed and
     * slash-prefixed.
     */
    @NotNull
    public static final String COMMAND = "version";
    public static final String COMMAND2 = "-version";
    public static final String COMMAND3 = "/version";

    public VersionCommand(CallbackHandler callbackHandler) {
        super(callbackHandler);
    }

    @Override
    public int execute()
    {
        info( new VersionMsg( SettingsFile.getVersionString() ) );
        return 0;
    }
}
