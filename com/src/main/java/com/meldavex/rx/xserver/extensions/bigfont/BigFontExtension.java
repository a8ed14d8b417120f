/*
 * Registers the BigFont extension by passing its opcode from ExtensionDefinition and the extension
 * map to the base Extension constructor.
 */
package com.meldavex.rx.xserver.extensions.bigfont;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class BigFontExtension extends Extension {
    public BigFontExtension(@NotNull IExtensionMap extMap) {
        super(ExtensionDefinition.BigFont.getOpCode(), extMap, true);
    }
}
