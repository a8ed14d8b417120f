/*
 * Defines the input method extension by passing ExtensionDefinition.ReflectionInputMethod's
 * opcode, the extension map and true to the Extension constructor, with no behaviour of its own.
 */
package com.meldavex.rx.xserver.extensions.rxaim;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class ReflectionInputMethodExtension extends Extension {
    public ReflectionInputMethodExtension(@NotNull IExtensionMap extMap) {
        super(ExtensionDefinition.ReflectionInputMethod.getOpCode(), extMap, true);
    }
}
