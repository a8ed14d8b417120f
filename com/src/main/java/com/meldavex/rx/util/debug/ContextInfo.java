package com.meldavex.rx.util.debug;

import java.io.Serializable;

//This exists for debugging
public interface ContextInfo extends Serializable {

    /**
     * indentation is the 1-based nesting depth; an implementation may append nothing at all.
     */
    void appendContext(StringBuilder message, int indentation);

    //Used primarily to propagate the current context info from a task submitter to a scheduler
    public static ThreadLocal<ContextInfo> currentContextInfo = new ThreadLocal<>();
}
