/*
 * Registers the RWM extension under the opcode held by its ExtensionDefinition entry, passing the
 * extension map and a true flag to the base class.
 */
package com.meldavex.rx.xserver.extensions.rwm;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class ReflectionWindowManagerExtension extends Extension {
	public ReflectionWindowManagerExtension(@NotNull IExtensionMap extMap) {
		super(ExtensionDefinition.ReflectionWindowManager.getOpCode(), extMap, true);
	}
}
