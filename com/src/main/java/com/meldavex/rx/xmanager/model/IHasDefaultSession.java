package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

/**
 * A class implementing this interface indicates that it has a preference as to what tab to show once a session is connected
 */
public interface IHasDefaultSession {

    /**
     * The default session represents the preferred session, out of one or more tabs for the given session.
     */
    ModelReference<SessionDefinition> getDefaultSession();

    /**
     * Takes a reference to the session definition rather than the definition itself.
     */
    void setDefaultSession(ModelReference<SessionDefinition> sessionRef);

}
