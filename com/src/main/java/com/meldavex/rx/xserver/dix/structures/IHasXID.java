/*
 * Gives access to an XID, which InputClient supplies from its resource.
 */
package com.meldavex.rx.xserver.dix.structures;

public interface IHasXID {
   XID getXID();
}
