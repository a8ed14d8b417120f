/*
 * Registers the damage extension with the given extension map, using the opcode from the Damage
 * definition and passing true as the third constructor argument.
 */
package com.meldavex.rx.xserver.extensions.damage;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class DamageExtension extends Extension {
    public DamageExtension(@NotNull IExtensionMap pExtensionMap) {
        super(ExtensionDefinition.Damage.getOpCode(), pExtensionMap, true);
    }
}
