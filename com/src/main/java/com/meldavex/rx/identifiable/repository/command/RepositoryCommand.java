package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.io.Serializable;

/**
 * An object that implements RepositoryCommand represents a transaction
 * or a set of actions on the RX Repository. A RepositoryCommand executes its actions in the
 * <code>execute()</code> method. The execute() method takes a repository transaction which
 * should be used to carry out the changes.
 */
public abstract class RepositoryCommand implements Serializable {
    /**
     * This method is usually only implemented in commands that query for data. Any data needed during
     * a query execution MUST be gathered during preExecute so that it is available during
     * the execute method.
     */
    public void preExecute() throws RXException {
    }

    /**
     * Clears any state related to the command. Resets any cached data that exists as an instance variable for this
     * command. Custom implementation is needed mainly for queries.
     */
    public void clear() {}

    /**
     * An object that implements RepositoryCommand represents a transaction
     * or a set of actions on the RX Repository. A RepositoryCommand executes its actions in the
     * <code>execute()</code> method. The execute() method takes a repository transaction which
     * should be used to carry out the changes.
     */
    public abstract void execute(RepositoryTransaction transaction) throws RXException;

    /**
     * Returns a string representation of the object encapsulated in this command (if any)
     * @return  a string representation of the object.
     */
    public abstract String toString();

}
