/*
 * Callback that receives each array element together with its index.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug;

public interface IArrayElementDebug
{
    void debugElement(int index, final Object element);
}
