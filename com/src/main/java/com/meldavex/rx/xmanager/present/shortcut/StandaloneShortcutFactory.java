/*
 * Builds desktop shortcuts for a standalone manager, with no owner or domain login arguments. Each
 * method puts the definition's name in quotes after a selector flag (-client, -session,
 * -launchGroup or -xdmcp) and appends -trayOnly. It builds the description message from the same
 * name and passes name, description and arguments to a local-manager method of the utility
 * ShortcutFactory, returning that call's boolean result. The class holds no state.
 */
package com.meldavex.rx.xmanager.present.shortcut;

import com.meldavex.rx.messages.commandline.ClientShortcutDescriptionMsg;
import com.meldavex.rx.messages.commandline.LaunchGroupShortcutDescriptionMsg;
import com.meldavex.rx.messages.commandline.SessionShortcutDescriptionMsg;
import com.meldavex.rx.messages.commandline.XDMCPShortcutDescriptionMsg;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

public class StandaloneShortcutFactory implements ShortcutFactory {

	@Override
	public boolean createClientDesktopShortcut(ClientDefinition client) {
		// Example: a client named xterm gives the argument string -client "xterm" -trayOnly, here
		// preceded by a space.
		String arguments =  " -client \"" + client.getName() + "\" -trayOnly";
		String description = new ClientShortcutDescriptionMsg(client.getName()).toString();
		return com.meldavex.rx.util.shortcut.ShortcutFactory.createLocalXManagerClientShortcut(client.getName(), "dummy", description, arguments);
	}

	@Override
	public boolean createSessionDesktopShortcut(SessionDefinition session) {
		String arguments = "-session \"" + session.getName() + "\" -trayOnly";
		String description = new SessionShortcutDescriptionMsg(session.getName()).toString();
		return com.meldavex.rx.util.shortcut.ShortcutFactory.createLocalXManagerSessionShortcut(session.getName(), "dummy", description, arguments);
	}

	@Override
	public boolean createLaunchGroupDesktopShortcut(LaunchGroupDefinition launchGroup) {
		// Launch group and XDMCP shortcuts go through the session-shortcut utility method; only
		// the selector flag and description message differ.
		String arguments = "-launchGroup \"" + launchGroup.getName() + "\" -trayOnly";
		String description = new LaunchGroupShortcutDescriptionMsg(launchGroup.getName()).toString();
		return com.meldavex.rx.util.shortcut.ShortcutFactory.createLocalXManagerSessionShortcut(launchGroup.getName(), "dummy", description, arguments);
	}

	@Override
	public boolean createXDMCPDesktopShortcut(XDMCPDefinition xdmcpDefinition) {
		String arguments = "-xdmcp \"" + xdmcpDefinition.getName() + "\" -trayOnly";
		String description = new XDMCPShortcutDescriptionMsg(xdmcpDefinition.getName()).toString();
		return com.meldavex.rx.util.shortcut.ShortcutFactory.createLocalXManagerSessionShortcut(xdmcpDefinition.getName(), "dummy", description, arguments);
	}

}
