package com.meldavex.rx.xmanager.present.shortcut;

import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

/**
 * Creates a desktop shortcut for each kind of definition. Each method returns the result reported
 * by the shortcut utility it calls.
 */
public interface ShortcutFactory {

	/**
	 * Create shortcut for the given client definition
	 */
	public boolean createClientDesktopShortcut(ClientDefinition client);


	/**
	 * Create shortcut for the given session definition
	 */
	public boolean createSessionDesktopShortcut(SessionDefinition session);


	/**
	 * Create shortcut for the given launch group definition
	 */
	public boolean createLaunchGroupDesktopShortcut(LaunchGroupDefinition launchGroup);

	/**
	 * Create shortcut for the given xdmcp definition
	 */
	public boolean createXDMCPDesktopShortcut(XDMCPDefinition xdmcpDefinition);
}
