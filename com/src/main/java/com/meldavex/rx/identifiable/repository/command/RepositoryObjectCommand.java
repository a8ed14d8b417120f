package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.Identifiable;

import java.util.UUID;

/**
 * Class that executes on a repository and encapsulates an object from the repository.
 */
public abstract class RepositoryObjectCommand extends RepositoryCommand {
    /**
     * Returns the identifier associated with the repository object.
     * @return  the identifier associated with the object.
     */
    public abstract UUID getId();

    /**
     * Returns the category of the repository object.
     * @return  the category of the repository object.
     */
    public abstract Class<? extends Identifiable> getCategory();
}
