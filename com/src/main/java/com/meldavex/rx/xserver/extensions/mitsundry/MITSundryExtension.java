/*
 * Registers the MIT sundry extension under the opcode from its extension definition, passing the
 * extension map and tweak flag to the base class.
 */
package com.meldavex.rx.xserver.extensions.mitsundry;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class MITSundryExtension extends Extension {
    public MITSundryExtension(boolean isTweak, @NotNull IExtensionMap extMap) {
        super(ExtensionDefinition.MITSundry.getOpCode(),
              extMap,
              isTweak
              );
    }
}
