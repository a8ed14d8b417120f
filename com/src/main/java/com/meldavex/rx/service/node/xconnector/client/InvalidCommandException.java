package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;

/**
 * Indicates a failure to compile a command string.
 */
public class InvalidCommandException extends RXException
{
    /**
     * InvalidCommandListException wraps this with the failing command's list position.
     */
    public InvalidCommandException(RXError error)
    {
        super(error);
    }
}
