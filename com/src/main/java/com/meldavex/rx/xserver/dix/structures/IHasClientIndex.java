/*
 * Lets holders of a resource report the client index it belongs to. Grab and InputClient implement
 * it by asking their resource.
 */
package com.meldavex.rx.xserver.dix.structures;

public interface IHasClientIndex {
   int getClientIndex();
}
