package com.meldavex.rx.messages.commandline;

/**
 * Marks an error that carries command line help text, so that it is shown as information rather
 * than as a failure.
 */
public interface ICommandLineHelpError {
}
