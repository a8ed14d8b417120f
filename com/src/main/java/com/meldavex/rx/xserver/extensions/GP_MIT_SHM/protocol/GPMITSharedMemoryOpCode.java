/*
 * Declares the GP MIT shared memory request opcodes; none are defined.
 */
package com.meldavex.rx.xserver.extensions.GP_MIT_SHM.protocol;

public enum GPMITSharedMemoryOpCode
{
}
