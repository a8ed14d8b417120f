/*
 * Whether nothing, a request or a response is being dispatched.
 */
package com.meldavex.rx.session;

enum DispatchState {
   NONE, REQUEST, RESPONSE
}
