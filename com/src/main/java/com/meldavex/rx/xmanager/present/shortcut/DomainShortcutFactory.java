/*
 * Builds desktop shortcuts that reopen a client, session, launch group or XDMCP definition in a
 * manager logged into a domain. Each create method quotes the definition's name after a selector
 * flag and adds the owner's account name, looked up by owner id in the domain's users model. It
 * then adds the domain URL and user name and ends with -trayOnly. The name, the description
 * message text and the arguments go to the utility ShortcutFactory, whose boolean result is
 * returned.
 */
package com.meldavex.rx.xmanager.present.shortcut;

import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.messages.commandline.ClientShortcutDescriptionMsg;
import com.meldavex.rx.messages.commandline.LaunchGroupShortcutDescriptionMsg;
import com.meldavex.rx.messages.commandline.SessionShortcutDescriptionMsg;
import com.meldavex.rx.messages.commandline.XDMCPShortcutDescriptionMsg;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

import java.util.UUID;

public class DomainShortcutFactory implements ShortcutFactory {

	/**
	 * The domain model is read through getValue() on every call rather than cached, so each
	 * shortcut uses whatever model the holder has at that moment.
	 */
	private final Value<XManagerDomainModel> domainModel;

	public DomainShortcutFactory(Value<XManagerDomainModel> domainModel) {
		this.domainModel = domainModel;
	}

	@Override
	public boolean createClientDesktopShortcut(ClientDefinition client) {
		// Example: client "xterm" owned by "bob", domain URL "d" and user "u" give -client "xterm"
		// -owner "bob" -domain "d" -user "u" -trayOnly.
		String arguments = "-client \"" + client.getName() + "\" -owner \"" + getUserAccountName(client.getOwnerId()) + "\" " + getDomainLogonArguments() + " -trayOnly";
		String description = new ClientShortcutDescriptionMsg(client.getName()).toString();
		return com.meldavex.rx.util.shortcut.ShortcutFactory.createDomainXManagerClientShortcut(client.getName(), "dummy", description, arguments);
	}

	@Override
	public boolean createSessionDesktopShortcut(SessionDefinition session) {
		String arguments = "-session \"" + session.getName() + "\" -owner \""+ getUserAccountName(session.getOwnerId()) + "\" " + getDomainLogonArguments() + " -trayOnly";
		String description = new SessionShortcutDescriptionMsg(session.getName()).toString();
		return com.meldavex.rx.util.shortcut.ShortcutFactory.createDomainXManagerSessionShortcut(session.getName(), "dummy", description, arguments);
	}

	@Override
	public boolean createLaunchGroupDesktopShortcut(LaunchGroupDefinition launchGroup) {
		// Same layout as the client and session arguments with -launchGroup as the selector; the
		// shortcut is made through the client-shortcut utility method, as the XDMCP one is.
		String arguments = "-launchGroup \"" + launchGroup.getName() + "\" -owner \"" + getUserAccountName(launchGroup.getOwnerId())+ "\" " +  getDomainLogonArguments() + " -trayOnly";
		String description = new LaunchGroupShortcutDescriptionMsg(launchGroup.getName()).toString();
		return com.meldavex.rx.util.shortcut.ShortcutFactory.createDomainXManagerClientShortcut(launchGroup.getName(), "dummy", description, arguments);
	}

	@Override
	public boolean createXDMCPDesktopShortcut(XDMCPDefinition xdmcpDefinition) {
		String arguments = "-xdmcp \"" + xdmcpDefinition.getName() + "\" -owner \"" + getUserAccountName(xdmcpDefinition.getOwnerId()) + "\" " + getDomainLogonArguments() + " -trayOnly";
		String description = new XDMCPShortcutDescriptionMsg(xdmcpDefinition.getName()).toString();
		return com.meldavex.rx.util.shortcut.ShortcutFactory.createDomainXManagerClientShortcut(xdmcpDefinition.getName(), "dummy", description, arguments);
	}

	/**
	 * Supplies the -domain and -user pair shared by all four argument strings; each part comes
	 * from its own getValue() read of the holder.
	 */
	private String getDomainLogonArguments() {
		return "-domain \"" + domainModel.getValue().getDomainURL() + "\" -user \"" + domainModel.getValue().getUserName() + "\"";
	}

	/**
	 * Turns an owner id into the account name passed after -owner, through the users model of the
	 * current domain model.
	 */
	private String getUserAccountName(UUID userId) {
		return domainModel.getValue().getUsersModel().getUser(userId).getName();
	}
}
