/*
 * An immutable holder for RWeb start-up values: an input stream, an output stream, a session name,
 * an optional import value and an rwebFips flag. The no-argument constructor leaves every
 * reference null and the flag false; the other constructor stores each argument as given.
 */
package com.meldavex.rx.xmanager.model;

import java.io.InputStream;
import java.io.PrintStream;

import org.jetbrains.annotations.Nullable;

/**
 * Parameters object containing initialization values
 */
public class RWebParameters {
    public final InputStream rwebInput;
    public final PrintStream rwebOutput;
    public final String rwebSessionName;
    @Nullable public final String rwebImport;
    public final boolean rwebFips;

    public RWebParameters() {
        rwebInput = null;
        rwebOutput = null;
        rwebSessionName = null;
        rwebImport = null;
        rwebFips = false;
    }
    
    public RWebParameters(InputStream rwebInput, PrintStream rwebOutput, String rwebSessionName, String rwebImport, boolean rwebFips) {
        this.rwebInput = rwebInput;
        this.rwebOutput = rwebOutput;
        this.rwebSessionName = rwebSessionName;
        this.rwebImport = rwebImport;
        this.rwebFips = rwebFips;
    }
}
