/*
 * Registers the XDirectAccess extension by passing its opcode from ExtensionDefinition, the
 * supplied extension map and a true flag to the Extension base constructor.
 */
package com.meldavex.rx.xserver.extensions.xDirectAccess;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class XDirectAccessExtension extends Extension
{
	public XDirectAccessExtension(@NotNull IExtensionMap extMap)
	{
		super(ExtensionDefinition.XDirectAccess.getOpCode(), extMap, true);
	}
}
