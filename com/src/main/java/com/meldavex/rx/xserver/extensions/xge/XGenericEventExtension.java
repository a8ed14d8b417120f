/*
 * Declares the generic-event extension by handing the base Extension its opcode from the extension
 * definition, the given extension map and a true flag.
 */
package com.meldavex.rx.xserver.extensions.xge;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class XGenericEventExtension extends Extension {
    public XGenericEventExtension(@NotNull IExtensionMap extMap) {
        super(ExtensionDefinition.XGenericEvent.getOpCode(), extMap, true);
    }
}
