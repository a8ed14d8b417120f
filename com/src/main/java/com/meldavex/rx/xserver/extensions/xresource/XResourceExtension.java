/*
 * Registers the XResource extension in the extension map under its defined op code, marked active,
 * and its init step needs no server setup.
 */
package com.meldavex.rx.xserver.extensions.xresource;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

/**
 * The XResource Extension
 */
public class XResourceExtension extends Extension
{
	/**
	 * Passed to the base constructor as the active flag.
	 */
	public static final boolean isActive= true;

	public XResourceExtension(final @NotNull IExtensionMap extMap) {
		super(ExtensionDefinition.XResource.getOpCode(), extMap, isActive);
	}
	
	public void init(final @SuppressWarnings("unused") XServer xServer) {
	}
}
