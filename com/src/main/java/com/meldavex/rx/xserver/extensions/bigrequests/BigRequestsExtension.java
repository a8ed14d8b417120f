package com.meldavex.rx.xserver.extensions.bigrequests;

import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

/**
 * The BigRequest Extension is an extension to the X11 protocol that allows clients to send requests larger than the default maximum size.
 * A client that wishes to make use of the BigRequest extension first needs to get the extension major opcode of BIG-REQUESTS via the QueryExtension request.
 * That in turn allows it to send a BigReqEnable request.
 */
public class BigRequestsExtension extends Extension {

	/**
	 * @param extMap The extension map of the X server.
	 */
	public BigRequestsExtension(@NotNull IExtensionMap extMap) {
		// The major opcode comes from ExtensionDefinition. That is the value clients get back from
		// QueryExtension before they send BigReqEnable.
		super(ExtensionDefinition.BigRequests.getOpCode(), extMap, true);

	}

}
