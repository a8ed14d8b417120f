/*
 * Registers the GP MIT shared memory extension with the server's extension map, using the opcode
 * from its ExtensionDefinition entry, and keeps no state of its own.
 */
package com.meldavex.rx.xserver.extensions.GP_MIT_SHM;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class GP_MIT_SHMExtension extends Extension
{
    public GP_MIT_SHMExtension(@NotNull IExtensionMap extMap)
    {
        super(ExtensionDefinition.GPMITSharedMemory.getOpCode(), extMap, true);
    }
}
