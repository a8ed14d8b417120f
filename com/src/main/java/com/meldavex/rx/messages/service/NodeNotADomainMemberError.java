/*
 * Error without fields for a node outside the domain; it overrides only the resource key, leaving
 * parameters and equality to the base class.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The node is not a member of the domain.
 */
public class NodeNotADomainMemberError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NodeNotADomainMember";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
