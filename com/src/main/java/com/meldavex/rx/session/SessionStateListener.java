/*
 * Package-private notifications that the session is entering reset or stop.
 */
package com.meldavex.rx.session;

interface SessionStateListener {

    void resetting();
    void stopping();

}
