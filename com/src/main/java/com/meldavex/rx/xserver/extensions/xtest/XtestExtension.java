/*
 * Registers the Xtest extension in the extension map under its defined op code, always marked
 * active.
 */
package com.meldavex.rx.xserver.extensions.xtest;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

/**
 * An Xtest Extension
 */
public class XtestExtension extends Extension
{
	public XtestExtension(final @NotNull IExtensionMap extMap) {
		// The literal true is the active flag.
		super(ExtensionDefinition.XTest.getOpCode(), extMap, true);
	}
}
