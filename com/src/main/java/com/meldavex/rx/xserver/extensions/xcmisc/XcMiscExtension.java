/*
 * Registers the XcMisc extension through the Extension base constructor, passing its
 * ExtensionDefinition opcode, the extension map and a true flag.
 */
package com.meldavex.rx.xserver.extensions.xcmisc;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class XcMiscExtension extends Extension
{
	public XcMiscExtension(@NotNull IExtensionMap extMap)
	{
		super(ExtensionDefinition.XcMisc.getOpCode(), extMap, true);
	}

	public void init(XServer server)
	{

	}
}
