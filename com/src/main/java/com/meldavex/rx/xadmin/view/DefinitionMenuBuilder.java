/*
 * Builds the right-click popup menus for the shared-definition categories of the admin view, along
 * with the public/private toggle item that ends each of them. Each builder takes one category's
 * presentation from the SharedDefinitionPresentation. It wraps that presentation's commands in
 * CommandMenuItems, each with a resource key and an icon set, then appends a separator and a
 * freshly built toggle item. Every toggle item is tied to the same selection-public component of
 * the SharedDefinitionPresentation. The builders are static and keep no state, so each call
 * returns a new menu.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.AlternatingTitleLocalizedCommandAction;
import com.meldavex.rx.xadmin.present.SharedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.client.ClientTreePresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPTreePresentation;
import com.meldavex.rx.xmanager.present.color.ColorPresentation;
import com.meldavex.rx.xmanager.present.font.FontPresentation;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsPresentation;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsPresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsPresentation;
import com.meldavex.rx.xmanager.present.session.MySessionsTreePresentation;
import com.meldavex.rx.xmanager.view.CommandMenuItem;
import com.meldavex.rx.xmanager.view.CommandPopupMenu;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class DefinitionMenuBuilder
{
	/**
	 * The constructor is private so the class cannot be instantiated from outside; every member is
	 * static.
	 */
	private DefinitionMenuBuilder() { }

	/**
	 * The client menu holds New, Clone, Delete, Move Up and Move Down, in that order, all taken
	 * from the client tree presentation. Its first three keys are client-specific, while the two
	 * move items use the universal move keys that every builder in this class shares.
	 */
	public static JPopupMenu buildClientPopupMenu(final SharedDefinitionPresentation sdp,
			final ResourceBundle resources)
	{
		// A CommandPopupMenu is created, but the return type stays JPopupMenu, so callers depend
		// only on the Swing type.
		final JPopupMenu menu = new CommandPopupMenu();
		final ClientTreePresentation cp = sdp.getClientTreePresentation();

		menu.add(new CommandMenuItem(cp.getNewCommand(), resources, "ClientNavP_BTN_NewClient", XManagerIcons.newIcons));
		menu.add(new CommandMenuItem(cp.getCloneCommand(), resources, "ClientNavP_BTN_CloneClient", XManagerIcons.cloneIcons));
		menu.add(new CommandMenuItem(cp.getDeleteCommand(), resources, "ClientNavP_BTN_DeleteClient", XManagerIcons.deleteIcons));
		menu.add(new CommandMenuItem(cp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(cp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
		// The separator keeps the shared toggle item apart from the category-specific commands;
		// every builder here ends with this same separator-then-toggle pair.
		menu.add(new JSeparator());
		// A new toggle item is built for each menu because a Swing component can belong to only
		// one parent container, so one item cannot be shared between menus.
		menu.add(buildTogglePublicMenuItem(sdp, resources));

		return menu;
	}

	/**
	 * The XDMCP menu has the same five commands in the same order as the client menu, read from
	 * the XDMCP tree presentation with XDMCP-specific keys.
	 */
	public static JPopupMenu buildXDMCPPopupMenu(final SharedDefinitionPresentation sdp,
			final ResourceBundle resources)
	{
		final JPopupMenu menu = new CommandPopupMenu();
		final XDMCPTreePresentation cp = sdp.getXdmcpTreePresentation();

		menu.add(new CommandMenuItem(cp.getNewCommand(), resources, "XDMCPNavP_BTN_NewXDMCP", XManagerIcons.newIcons));
		menu.add(new CommandMenuItem(cp.getCloneCommand(), resources, "XDMCPNavP_BTN_CloneXDMCP", XManagerIcons.cloneIcons));
		menu.add(new CommandMenuItem(cp.getDeleteCommand(), resources, "XDMCPNavP_BTN_DeleteXDMCP", XManagerIcons.deleteIcons));
		menu.add(new CommandMenuItem(cp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(cp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
		menu.add(new JSeparator());
		menu.add(buildTogglePublicMenuItem(sdp, resources));

		return menu;
	}

	/**
	 * The launch-group menu repeats the client layout using the launch-group tree presentation.
	 */
	public static JPopupMenu buildLaunchGroupPopupMenu(final SharedDefinitionPresentation sdp,
		final ResourceBundle resources)
	{
		final JPopupMenu menu = new CommandPopupMenu();
		final LaunchGroupTreePresentation cp = sdp.getLaunchGroupTreePresentation();

		menu.add(new CommandMenuItem(cp.getNewCommand(), resources, "LaunchGroupNavP_BTN_NewLaunchGroup", XManagerIcons.newIcons));
		menu.add(new CommandMenuItem(cp.getCloneCommand(), resources, "LaunchGroupNavP_BTN_CloneLaunchGroup", XManagerIcons.cloneIcons));
		menu.add(new CommandMenuItem(cp.getDeleteCommand(), resources, "LaunchGroupNavP_BTN_DeleteLaunchGroup", XManagerIcons.deleteIcons));
		menu.add(new CommandMenuItem(cp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(cp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
		menu.add(new JSeparator());
		menu.add(buildTogglePublicMenuItem(sdp, resources));

		return menu;
	}

	/**
	 * The session menu follows the same five-item layout, but its keys use the COMMAND naming
	 * rather than BTN.
	 */
	public static JPopupMenu buildSessionPopupMenu(final SharedDefinitionPresentation sdp,
		final ResourceBundle resources)
	{
		final JPopupMenu menu = new CommandPopupMenu();
		final MySessionsTreePresentation sp = sdp.getMySessionsTreePresentation();

		menu.add(new CommandMenuItem(sp.getNewCommand(), resources, "SessionNavP_COMMAND_NewSession", XManagerIcons.newIcons));
		menu.add(new CommandMenuItem(sp.getCloneCommand(), resources, "SessionNavP_COMMAND_CloneSession", XManagerIcons.cloneIcons));
		menu.add(new CommandMenuItem(sp.getDeleteCommand(), resources, "SessionNavP_COMMAND_DeleteSession", XManagerIcons.deleteIcons));
		menu.add(new CommandMenuItem(sp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(sp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
		menu.add(new JSeparator());
		menu.add(buildTogglePublicMenuItem(sdp, resources));

		return menu;
	}

	/**
	 * Color schemes have no New command, so the Import command takes the first slot and reuses the
	 * new icons.
	 */
	public static JPopupMenu buildColorSchemePopupMenu(final SharedDefinitionPresentation sdp,
		final ResourceBundle resources)
	{
		final JPopupMenu menu = new CommandPopupMenu();
		final ColorPresentation cp = sdp.getColorSchemesPresentation();

		menu.add(new CommandMenuItem(cp.getImportCommand(), resources, "ColorSchemeDLG_BTN_ImportColorSchemeMenu", XManagerIcons.newIcons));
		menu.add(new CommandMenuItem(cp.getCloneCommand(), resources, "MainFrameP_COMMAND_CloneColorSchemeMenu", XManagerIcons.cloneIcons));
		menu.add(new CommandMenuItem(cp.getDeleteCommand(), resources, "MainFrameP_COMMAND_DeleteColorSchemeMenu", XManagerIcons.deleteIcons));
		menu.add(new CommandMenuItem(cp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(cp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
		menu.add(new JSeparator());
		menu.add(buildTogglePublicMenuItem(sdp, resources));

		return menu;
	}

	/**
	 * Keyboard maps offer only Clone, Delete and the two move commands, so this menu has four
	 * command items instead of five.
	 */
	public static JPopupMenu buildKeyboardMapsPopupMenu(final SharedDefinitionPresentation sdp,
		final ResourceBundle resources)
	{
		final JPopupMenu menu = new CommandPopupMenu();
		final KeyboardMapsPresentation kp = sdp.getKeyboardMapsPresentation();

		menu.add(new CommandMenuItem(kp.getCloneCommand(), resources, "AdminConsoleDLG_KeyboardMapG_COMMAND_Clone", XManagerIcons.cloneIcons));
		menu.add(new CommandMenuItem(kp.getDeleteCommand(), resources, "AdminConsoleDLG_KeyboardMapG_COMMAND_Delete", XManagerIcons.deleteIcons));
		menu.add(new CommandMenuItem(kp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(kp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
		menu.add(new JSeparator());
		menu.add(buildTogglePublicMenuItem(sdp, resources));

		return menu;
	}

	/**
	 * Font collections have two creation commands, one for a file bundle and one for a font
	 * server, and both use the new icons; there is no Clone item.
	 */
	public static JPopupMenu buildFontCollectionPopupMenu(final SharedDefinitionPresentation sdp,
		final ResourceBundle resources)
	{
		final JPopupMenu menu = new CommandPopupMenu();
		final FontPresentation fp = sdp.getFontCollectionsPresentation();

		menu.add(new CommandMenuItem(fp.getAddFontFileSetCommand(), resources, "COMMAND_NewFileBundle", XManagerIcons.newIcons));
		menu.add(new CommandMenuItem(fp.getAddFontServerCommand(), resources, "COMMAND_NewFontServer", XManagerIcons.newIcons));
		menu.add(new CommandMenuItem(fp.getDeleteCommand(), resources, "COMMAND_DeleteFontCollection", XManagerIcons.deleteIcons));
		menu.add(new CommandMenuItem(fp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(fp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
		menu.add(new JSeparator());
		menu.add(buildTogglePublicMenuItem(sdp, resources));

		return menu;
	}

	/**
	 * Host keys are added through the presentation's import command, labelled with the
	 * add-host-key key; the menu has no Clone item.
	 */
	public static JPopupMenu buildHostKeyPopupMenu(final SharedDefinitionPresentation sdp,
		final ResourceBundle resources)
	{
		final JPopupMenu menu = new CommandPopupMenu();
		final TrustedHostsPresentation thp = sdp.getTrustedHostsPresentation();

		menu.add(new CommandMenuItem(thp.getImportCommand(), resources, "COMMAND_AddHostKey", XManagerIcons.newIcons));
		menu.add(new CommandMenuItem(thp.getDeleteCommand(), resources, "COMMAND_DeleteHostKey", XManagerIcons.deleteIcons));
		menu.add(new CommandMenuItem(thp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(thp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
		menu.add(new JSeparator());
		menu.add(buildTogglePublicMenuItem(sdp, resources));

		return menu;
	}

	/**
	 * SOCKS proxies use the create command for the first item, and the menu has no Clone item.
	 */
	public static JPopupMenu buildSocksProxyPopupMenu(final SharedDefinitionPresentation sdp,
		final ResourceBundle resources)
	{
		final JPopupMenu menu = new CommandPopupMenu();
		final SocksProxyConfsPresentation spcP = sdp.getSocksProxyPresentation();

		menu.add(new CommandMenuItem(spcP.getCreateCommand(), resources, "SocksProxyNavP_BTN_NewSocksProxy", XManagerIcons.newIcons));
		menu.add(new CommandMenuItem(spcP.getDeleteCommand(), resources, "SocksProxyNavP_BTN_DeleteSocksProxy", XManagerIcons.deleteIcons));
		menu.add(new CommandMenuItem(spcP.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(spcP.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
		menu.add(new JSeparator());
		menu.add(buildTogglePublicMenuItem(sdp, resources));

		return menu;
	}

	/**
	 * Builds the check-box item that switches the selection between public and private. The item's
	 * enabled state comes from the command, which follows the component's ENABLED property. The
	 * TogglePrivate and TogglePublic keys are both passed to
	 * AlternatingTitleLocalizedCommandAction as the item's two titles.
	 */
	public static JCheckBoxMenuItem buildTogglePublicMenuItem(final SharedDefinitionPresentation sdp,
			final ResourceBundle resources)
	{
		final CheckBoxCommand command = new CheckBoxCommand(sdp.getSelectionPublic());
		final JCheckBoxMenuItem menuItem = AlternatingTitleLocalizedCommandAction
				.create(command, resources, "MainFrameP_COMMAND_TogglePrivate", "MainFrameP_COMMAND_TogglePublic", XManagerIcons.makePublicIcons);
		// The check state is bound to the same selection-public component that the command reads,
		// so the item's check mark comes from that component and not from the command, whose
		// execution does nothing.
		Bindings.bind(menuItem, sdp.getSelectionPublic());
		return menuItem;
	}

	/**
	 * This command exists only to carry an enabled flag. Its availability is the ENABLED property
	 * of the given Boolean component, read through a BeanHolder wrapper, so the menu item is
	 * enabled and disabled together with that component.
	 */
	private static class CheckBoxCommand extends AbstractVoidCommand
	{
		private CheckBoxCommand(final Component<Boolean> component)
		{
			super(BeanHolder.create(component).getProperty(Component.ENABLED));
		}

		/**
		 * Executing the command does nothing; the item's check state is handled by the binding set
		 * up in buildTogglePublicMenuItem.
		 */
		@Override
		protected void executeImpl() { }
	}
}
