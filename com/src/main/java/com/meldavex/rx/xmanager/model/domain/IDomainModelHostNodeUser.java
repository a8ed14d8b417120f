package com.meldavex.rx.xmanager.model.domain;

import java.util.UUID;

/**
 * An interface for finding out if a user id refers to the user for a DomainModel or is a user for one of its host nodes.
 */
public interface IDomainModelHostNodeUser {

   /**
    * Determines if the given user id is the user for this object or a user for one of its host nodes.
    * @param userId the id for a user.
    * @return {@code true} if the id matches, {@code false} otherwise.
    */
   boolean isUserOrHostNodeUser(UUID userId);
}
