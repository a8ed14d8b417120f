package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidNodeAddressError;
import com.meldavex.rx.service.node.location.NodeLocation;

import org.jetbrains.annotations.NotNull;

/**
 * An {@code RXException} that should be thrown when a requested node address is invalid.
 */
public class InvalidNodeAddressException extends RXException {

    public InvalidNodeAddressException(@NotNull NodeLocation location) {
        // The error carries the location's toString text. A null location would fail here.
        super(new InvalidNodeAddressError(location.toString()));
    }
}
