package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

import java.util.UUID;

/**
 * An interface for the DomainModel to expose hooks to notify changes to the session parts of the Session Instance implementation
 * that is needed in the Model.
 */
public interface IDomainModelSessionEventHandler {

   /**
    * Call to notify the DomainModel that a Session of the defined type has just been created and the given
    * UserPrompter can be used to prompt the user.
    *
    * @param sessionId the session instance id
    * @param sessionDefinition of the started session.
    * @param userPrompter to prompt the user.
    */
   void notifySessionStarted(UUID sessionId, SessionDefinition sessionDefinition, UserPrompter userPrompter);


}
