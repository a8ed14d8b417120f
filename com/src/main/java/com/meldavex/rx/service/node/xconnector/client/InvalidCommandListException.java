/*
 * Carries a command compilation error together with the position of the failing command in its
 * list, so callers can point at the bad entry. One constructor takes an error directly; the other
 * takes an InvalidCommandException, reusing its error and passing the exception along with it.
 * Equality adds the index to the parent's comparison.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.Nullable;

/**
 * An exception indicating a failure to compile a command list.
 */
public class InvalidCommandListException extends RXException
{
    private final int commandIndex;

    public InvalidCommandListException(RXError error, int commandIndex)
    {
        super(error);
        this.commandIndex = commandIndex;
    }

    public InvalidCommandListException(InvalidCommandException ice, int commandIndex)
    {
        super(ice.getError(), ice);
        this.commandIndex = commandIndex;
    }

    public int getCommandIndex()
    {
        return commandIndex;
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        InvalidCommandListException that = (InvalidCommandListException)obj;

        // Two failures with equal errors at different positions are not equal.
        return commandIndex == that.commandIndex;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + commandIndex;
        return result;
    }
}
