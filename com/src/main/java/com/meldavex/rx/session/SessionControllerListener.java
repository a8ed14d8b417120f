/*
 * Callback that receives the new SessionState when the session's state changes.
 */
package com.meldavex.rx.session;

public interface SessionControllerListener {


    void stateChanged(SessionState state);


}
