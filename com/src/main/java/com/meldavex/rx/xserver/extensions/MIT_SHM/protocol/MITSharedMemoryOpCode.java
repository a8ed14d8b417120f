/*
 * Lists the MIT shared memory request kinds, from version query to shared pixmap creation.
 */
package com.meldavex.rx.xserver.extensions.MIT_SHM.protocol;

public enum MITSharedMemoryOpCode
{
    MIT_SHMQueryVersion,
    MIT_SHMAttach,
    MIT_SHMDetach,
    MIT_SHMPutImage,
    MIT_SHMGetImage,
    MIT_SHMCreatePixmap,
}
