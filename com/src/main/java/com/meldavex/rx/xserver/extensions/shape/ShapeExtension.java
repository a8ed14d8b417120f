package com.meldavex.rx.xserver.extensions.shape;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

/**
 * X SHAPE extension definition
 * 
 */
public class ShapeExtension extends Extension {

	/**
	 * Creates the shape extension.
	 * 
	 * @param extMap the extension map
	 */
	public ShapeExtension( @NotNull IExtensionMap extMap ) {
		// The opcode is taken from ExtensionDefinition.Shape, so this definition is where the
		// extension's opcode comes from.
		super( ExtensionDefinition.Shape.getOpCode(), extMap, true );
	}

}
