/*
 * Builds the X Manager's Swing menus, popup menus and AWT tray menu from presentation objects.
 * Most items wrap one presentation command in a CommandMenuItem, together with a resource key for
 * the label and an icon set. The Action menu and the client, XDMCP and launch group popups are
 * filled by listeners each time they open and emptied when they close. The other menus are filled
 * once, when they are built. Which items appear depends on these flags: execute-only, domain, rweb
 * and standalone mode, screen menu bar use, and shortcut platform support. registerScreenMenus and
 * the File and Help builders both test MenuHelper.useScreenMenuBar(), so Preferences, Exit and
 * About appear in exactly one place.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.IndirectCommand;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.AboutAction;
import com.meldavex.rx.guiutils.ActionMenuItem;
import com.meldavex.rx.guiutils.LocalizedAbstractAction;
import com.meldavex.rx.guiutils.components.IconMenuItem;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.shortcut.ShortcutFactory;
import com.meldavex.rx.xmanager.present.app.frame.XManagerFramePresentation;
import com.meldavex.rx.xmanager.present.app.tray.XManagerTrayPresentation;
import com.meldavex.rx.xmanager.present.client.ClientTreePresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPTreePresentation;
import com.meldavex.rx.xmanager.present.client.command.StartOnCommand;
import com.meldavex.rx.xmanager.present.client.command.StartOnSessionCommand;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.present.session.MySessionsTreePresentation;
import com.meldavex.rx.xmanager.present.session.OtherSessionsPresentation;
import com.meldavex.rx.xmanager.present.session.SharedSessionsPresentation;
import com.meldavex.rx.xmanager.view.client.StartOnMenu;

import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.Nullable;

/**
 * A suite of functions are provided to construct the various menus of the X Manager.
 */
public class MenuBuilder {

	/**
	 * The class holds only static members, so it is never instantiated.
	 */
	private MenuBuilder() {
	}
	
	/**
	 * Does nothing unless MenuHelper.useScreenMenuBar() is true. In that case it hands three
	 * Runnables to MenuHelper.registerScreenMenuHooks for the application menu. buildFileMenu and
	 * buildHelpMenu leave out Preferences, Exit and About under the same condition, so the two
	 * sides must keep testing the same flag.
	 */
	public static void registerScreenMenus(final XManagerFramePresentation mp, final ResourceBundle resources, final XManagerMainFrame frame) {
		if (MenuHelper.useScreenMenuBar()) {
			Runnable quit;
			Runnable about;
			Runnable preferences;
			
			quit = new Runnable(){
				public void run() {
					// The quit hook first checks that the exit command is enabled, so a quit
					// request from the application menu is ignored while exit is disabled.
					if (mp.getExitCommand().isEnabled())
						mp.getExitCommand().execute();
				}
			};
			
			about = new Runnable() {
			
				public void run() {
					// A new AboutAction is built on every call and fired with a null event, the
					// same action the Help menu uses on other platforms.
					new AboutAction(frame, resources, "MainFrameP_COMMAND_About").actionPerformed(null);
				}
			};

			preferences = new Runnable() {				
				public void run() {
					// Opens the same preferences dialog command that the File menu item uses when
					// there is no screen menu bar.
					mp.getPreferencesDialog().getOpenCommand().execute();
				}
			};
			
			MenuHelper.registerScreenMenuHooks(quit, about, preferences);
		}
	}
	
	public static JMenu buildFileMenu(final XManagerFramePresentation mp, final ResourceBundle resources) {
		JMenu menu;
		
		// The menu's action has an empty actionPerformed; it only supplies the localized text, and
		// the menu opens on its own.
		menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_FileMenu"));
		
		// Execute-only mode drops every editing item: the New submenu, clone, delete, move, create
		// shortcut and the separator that closes this group.
		if (!mp.isExecuteOnly()) {
			final JMenu newMenu;
			
			// The New submenu has one entry per definition kind: client, XDMCP, launch group and
			// session. Each entry runs the new command of that kind's tree presentation.
			newMenu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_NewMenu", XManagerIcons.newIcons.getNormalIcon()));
			
			newMenu.add(new CommandMenuItem(mp.getClientTreePresentation().getNewCommand(), resources, "ClientNavP_BTN_NewClientPlain", XManagerIcons.newClientIcons));
			newMenu.add(new CommandMenuItem(mp.getXdmcpTreePresentation().getNewCommand(), resources, "XDMCPNavP_BTN_NewXDMCPPlain", XManagerIcons.newClientIcons));
			newMenu.add(new CommandMenuItem(mp.getLaunchGroupTreePresentation().getNewCommand(), resources, "LaunchGroupNavP_BTN_NewLaunchGroupPlain", XManagerIcons.newClientIcons));
			newMenu.add(new CommandMenuItem(mp.getMySessionsTreePresentation().getNewCommand(), resources, "SessionNavP_COMMAND_NewSessionPlain", XManagerIcons.newSessionIcons));
			
			menu.add(newMenu);
			
			// The clone, delete, move and shortcut items use the frame presentation's generic
			// commands rather than the command of any one tree.
			menu.add(new CommandMenuItem(mp.getGenericCloneCommand(), resources, "MainFrameP_COMMAND_CloneGeneric", XManagerIcons.cloneIcons));
			menu.add(new CommandMenuItem(mp.getGenericDeleteCommand(), resources, "MainFrameP_COMMAND_DeleteGeneric", XManagerIcons.deleteIcons));
			menu.add(new CommandMenuItem(mp.getGenericMoveUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
			menu.add(new CommandMenuItem(mp.getGenericMoveDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
	
			// Create shortcut is offered only where ShortcutFactory reports platform support.
			if (ShortcutFactory.isPlatformSupported()) {			
				menu.add(new CommandMenuItem(mp.getGenericCreateShortcutCommand(), resources, "M_COMMAND_UniversalCreateShortcut", XManagerIcons.createShortcutIcons));
			}
			
			menu.add(new JSeparator());
		}
		
		// Only domain mode adds the logoff, change password and logon properties group, with its
		// own closing separator.
		if (mp.getApplicationType().isDomainMode()) {
			menu.add(new CommandMenuItem(mp.getLogoffCommand(), resources, "MainFrameP_COMMAND_Logoff", XManagerIcons.logoffIcons));
			menu.add(new CommandMenuItem(mp.getChangePasswordCommand(), resources, "MainFrameP_COMMAND_ChangePassword", XManagerIcons.changePasswordIcons));
			menu.add(new CommandMenuItem(mp.getLogonPropertiesDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_LogonProperties", XManagerIcons.domainPropertiesIcons));
			menu.add(new JSeparator());
		}
		
		// Tracks whether Preferences or Trashcan was added, so the separator after them is written
		// only when the group has an item. For example, with a screen menu bar in execute-only
		// mode neither item is added, and no separator is added.
		boolean needSeparator = false;
		
		if (!MenuHelper.useScreenMenuBar()) {
			// On screen menu platforms, preferences are reached through the application menu instead.
			menu.add(new CommandMenuItem(mp.getPreferencesDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_Preferences", XManagerIcons.preferencesIcons));
			needSeparator = true;
		}
		
		if (!mp.isExecuteOnly()) {
			menu.add(new CommandMenuItem(mp.getTrashcanDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_Trashcan", XManagerIcons.trashcanEmptyIcons));
			needSeparator = true;
		}
		
		if (needSeparator)
			menu.add(new JSeparator());
		
		if (!mp.isExecuteOnly()) {
			menu.add(new CommandMenuItem(mp.getExportDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_Export", XManagerIcons.exportIcons));
			menu.add(new CommandMenuItem(mp.getImportDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_Import", XManagerIcons.importIcons));
			menu.add(new JSeparator());
		}

		// The close item, keyed TrayifyManager, is present in every mode.
		menu.add(new CommandMenuItem(mp.getCloseCommand(), resources, "MainFrameP_COMMAND_TrayifyManager", XManagerIcons.trayifyIcons));
		if (!MenuHelper.useScreenMenuBar()) {
			// We don't need an exit command on platforms which already support one for the application menu
			menu.add(new JSeparator());
			// Exit is the only item in this class with an explicit accelerator: Ctrl+Alt+E.
			menu.add(new CommandMenuItem(mp.getExitCommand(), resources, "MainFrameP_COMMAND_ExitApplication", KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK), XManagerIcons.exitIcons));
		}
		
		return menu;
	}
	
	/**
	 * The returned menu starts empty. Its items exist only between menuSelected and menuDeselected
	 * or menuCanceled.
	 */
	public static JMenu buildActionMenu(final XManagerFramePresentation<?> mp, final ResourceBundle resources) {
		final JMenu menu;	// We are using the menu in addMenuListener below, so we need final.
		
		menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_ActionMenu"));
		
		/* The items are rebuilt each time the menu is selected and removed again when it closes.
		 */
		
		menu.addMenuListener(new MenuListener() {
		
			public void menuSelected(MenuEvent e) {
				// The join label key depends on domain mode, but the item runs the same generic
				// join command in both modes.
				String joinSessionKey = mp.getApplicationType().isDomainMode() ? "SessionNavP_BTN_PeerJoinSession" : "SessionNavP_BTN_JoinSession";

				// Rebuilding on every open lets createStartMenuItem choose, from the current
				// start-on targets, between a plain Start item and a submenu of targets.
				menu.add(createStartMenuItem(mp.getGenericStartCommand(), resources));
				menu.add(new CommandMenuItem(mp.getMySessionsTreePresentation().getStopCommand(), resources, "SessionNavP_BTN_StopSession", XManagerIcons.stopIcons));
				menu.add(new CommandMenuItem(mp.getGenericJoinCommand(), resources, joinSessionKey, XManagerIcons.joinSessionIcons));
				menu.add(new CommandMenuItem(mp.getGenericLeaveCommand(), resources, "SessionNavP_BTN_LeaveSession", XManagerIcons.leaveSessionIcons));
				menu.add(new CommandMenuItem(mp.getGenericGrabFocusCommand(), resources, "SessionNavP_BTN_GrabSessionFocus", XManagerIcons.grabFocusIcons));
			}
		
			public void menuDeselected(MenuEvent e) {
				// Pairs with menuSelected. Without clearing here, every opening would append
				// another copy of the five items.
				menu.removeAll();
			}
		
			public void menuCanceled(MenuEvent e) {
				// Clears on cancel too, so the next menuSelected starts from an empty menu.
				menu.removeAll();
			}
		});
							
		return menu;
	}
	
	/**
	 * Built once, with fixed items; the SOCKS proxy item is left out in rweb mode.
	 */
	public static JMenu buildToolsMenu(final XManagerFramePresentation mp, final ResourceBundle resources) {
		JMenu menu;
		
		menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_ToolsMenu"));
		
		menu.add(new CommandMenuItem(mp.getColorSchemesDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_ColorSchemes", XManagerIcons.colorSchemeIcons));
		menu.add(new CommandMenuItem(mp.getKeyboardMapsDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_KeyboardMaps", XManagerIcons.keyboardMapsIcons));
		menu.add(new CommandMenuItem(mp.getFontCollectionsDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_FontCollections", XManagerIcons.fontCollectionIcons));
		menu.add(new CommandMenuItem(mp.getUserKeySourcesDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_SshUserKeys", XManagerIcons.sshUserKeyIcons));
		menu.add(new CommandMenuItem(mp.getTrustedHostsDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_SshHostKeys", XManagerIcons.sshHostKeyIcons));
		if (!mp.getApplicationType().isRwebMode())
			menu.add(new CommandMenuItem(mp.getSocksProxyConfsDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_SshSocksProxy", XManagerIcons.socksProxyIcons));
		
		return menu;
	}
	
	/**
	 * Rebuilt on each show, like the Action menu. executeOnly hides new, clone, delete and create
	 * shortcut, and keeps start and the two move items.
	 */
	public static JPopupMenu buildClientDefinitionPopupMenu(final ClientTreePresentation cp, final boolean executeOnly, final ResourceBundle resources) {
		final JPopupMenu menu;
		
		menu = new CommandPopupMenu();
		menu.addPopupMenuListener(new PopupMenuListener() {
			
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// The start-on command may turn into a submenu listing start targets, so it is
				// rebuilt on every show to match the current list.
				menu.add(createStartMenuItem(cp.getStartOnCommand(), resources));
				menu.add(new JSeparator());
				if (!executeOnly) {
					menu.add(new CommandMenuItem(cp.getNewCommand(), resources, "ClientNavP_BTN_NewClient", XManagerIcons.newIcons));
					menu.add(new CommandMenuItem(cp.getCloneCommand(), resources, "ClientNavP_BTN_CloneClient", XManagerIcons.cloneIcons));
					menu.add(new CommandMenuItem(cp.getDeleteCommand(), resources, "ClientNavP_BTN_DeleteClient", XManagerIcons.deleteIcons));
				}
				
				menu.add(new CommandMenuItem(cp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
				menu.add(new CommandMenuItem(cp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
				
				// Both flags must hold before the separator and shortcut item are added; otherwise
				// the popup ends at Move Down.
				if (ShortcutFactory.isPlatformSupported() && !executeOnly) {
					menu.addSeparator();
					menu.add(new CommandMenuItem(cp.getCreateShortcutCommand(), resources, "ClientNavP_BTN_CreateClientShortcut", XManagerIcons.createShortcutIcons));
				}
			}
			
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Paired with popupMenuWillBecomeVisible, which appends items. Both close paths
				// clear the popup so that items are not duplicated.
				menu.removeAll();
			}
			
			public void popupMenuCanceled(PopupMenuEvent e) {
				menu.removeAll();
			}
		});
		
		return menu;
	}
	
	/**
	 * Same layout and rules as the client popup, but Start uses the XDMCP presentation's
	 * getStartCommand.
	 */
	public static JPopupMenu buildXDMCPDefinitionPopupMenu(final XDMCPTreePresentation cp, final boolean executeOnly, final ResourceBundle resources) {
		final JPopupMenu menu;
		
		menu = new CommandPopupMenu();
		menu.addPopupMenuListener(new PopupMenuListener() {
			
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {				
				menu.add(createStartMenuItem(cp.getStartCommand(), resources));
				menu.add(new JSeparator());
				if (!executeOnly) {
					menu.add(new CommandMenuItem(cp.getNewCommand(), resources, "XDMCPNavP_BTN_NewXDMCP", XManagerIcons.newIcons));
					menu.add(new CommandMenuItem(cp.getCloneCommand(), resources, "XDMCPNavP_BTN_CloneXDMCP", XManagerIcons.cloneIcons));
					menu.add(new CommandMenuItem(cp.getDeleteCommand(), resources, "XDMCPNavP_BTN_DeleteXDMCP", XManagerIcons.deleteIcons));
				}
				
				menu.add(new CommandMenuItem(cp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
				menu.add(new CommandMenuItem(cp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
				
				if (ShortcutFactory.isPlatformSupported() && !executeOnly) {
					menu.addSeparator();
					menu.add(new CommandMenuItem(cp.getCreateShortcutCommand(), resources, "XDMCPNavP_BTN_CreateXDMCPShortcut", XManagerIcons.createShortcutIcons));
				}
			}
			
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				menu.removeAll();
			}
			
			public void popupMenuCanceled(PopupMenuEvent e) {
				menu.removeAll();
			}
		});
		
		return menu;
	}
	
	/**
	 * Same layout and rules as the client and XDMCP popups, applied to launch groups.
	 */
	public static JPopupMenu buildLaunchGroupDefinitionPopupMenu(final LaunchGroupTreePresentation cp, final boolean executeOnly, final ResourceBundle resources) {
		final JPopupMenu menu;
		
		menu = new CommandPopupMenu();
		menu.addPopupMenuListener(new PopupMenuListener() {
			
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {				
				menu.add(createStartMenuItem(cp.getStartCommand(), resources));
				menu.add(new JSeparator());
				if (!executeOnly) {
					menu.add(new CommandMenuItem(cp.getNewCommand(), resources, "LaunchGroupNavP_BTN_NewLaunchGroup", XManagerIcons.newIcons));
					menu.add(new CommandMenuItem(cp.getCloneCommand(), resources, "LaunchGroupNavP_BTN_CloneLaunchGroup", XManagerIcons.cloneIcons));
					menu.add(new CommandMenuItem(cp.getDeleteCommand(), resources, "LaunchGroupNavP_BTN_DeleteLaunchGroup", XManagerIcons.deleteIcons));
				}
				
				menu.add(new CommandMenuItem(cp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
				menu.add(new CommandMenuItem(cp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
				
				if (ShortcutFactory.isPlatformSupported() && !executeOnly) {
					menu.addSeparator();
					menu.add(new CommandMenuItem(cp.getCreateShortcutCommand(), resources, "LaunchGroupNavP_BTN_CreateLaunchGroupShortcut", XManagerIcons.createShortcutIcons));
				}
			}
			
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				menu.removeAll();
			}
			
			public void popupMenuCanceled(PopupMenuEvent e) {
				menu.removeAll();
			}
		});
		
		return menu;
	}

	/**
	 * Unlike the client, XDMCP and launch group popups, this one is filled once at construction
	 * and has no listener. Its Start item is a plain CommandMenuItem, never a start-on submenu.
	 */
	public static JPopupMenu buildSessionDefinitionPopupMenu(final MySessionsTreePresentation sp, final boolean executeOnly, final ResourceBundle resources) {
		JPopupMenu menu;
		
		menu = new CommandPopupMenu();
		
		menu.add(new CommandMenuItem(sp.getStartCommand(), resources, "SessionNavP_BTN_StartSession", XManagerIcons.startIcons));
		
		menu.add(new JSeparator());
		if (!executeOnly) {
			menu.add(new CommandMenuItem(sp.getNewCommand(), resources, "SessionNavP_COMMAND_NewSession", XManagerIcons.newIcons));
			menu.add(new CommandMenuItem(sp.getCloneCommand(), resources, "SessionNavP_COMMAND_CloneSession", XManagerIcons.cloneIcons));
			menu.add(new CommandMenuItem(sp.getDeleteCommand(), resources, "SessionNavP_COMMAND_DeleteSession", XManagerIcons.deleteIcons));
		}
		
		menu.add(new CommandMenuItem(sp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
		menu.add(new CommandMenuItem(sp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
				
		if (ShortcutFactory.isPlatformSupported() && !executeOnly) {
			menu.addSeparator();
			menu.add(new CommandMenuItem(sp.getCreateShortcutCommand(), resources, "SessionNavP_COMMAND_CreateSessionShortcut", XManagerIcons.createShortcutIcons));
		}
		
		return menu;
	}
	
	/**
	 * The item set is fixed at construction: stop and grab focus are always present, and join and
	 * leave appear only when the application is not in standalone mode.
	 */
	public static JPopupMenu buildSessionInstancePopupMenu(final MySessionsTreePresentation sp, final ResourceBundle resources) {
		JPopupMenu menu;
		
		menu = new CommandPopupMenu();
		
		menu.add(new CommandMenuItem(sp.getStopCommand(), resources, "SessionNavP_BTN_StopSession", XManagerIcons.stopIcons));
		if (!sp.getApplicationType().isStandaloneMode()) {
			menu.add(new CommandMenuItem(sp.getJoinCommand(), resources, "SessionNavP_BTN_JoinSession", XManagerIcons.joinSessionIcons));
			menu.add(new CommandMenuItem(sp.getLeaveCommand(), resources, "SessionNavP_BTN_LeaveSession", XManagerIcons.leaveSessionIcons));
		}
		menu.add(new CommandMenuItem(sp.getGrabFocusCommand(), resources, "SessionNavP_BTN_GrabSessionFocus", XManagerIcons.grabFocusIcons));
		
		// The log state item is added only when the Development system property is true, and it
		// has no icon set.
		if (SystemProperties.Development.isTrue())
			menu.add(new CommandMenuItem(sp.getLogStateCommand(), resources, "SessionNavP_BTN_LogSessionState"));
				
		// The popup ends with a separator after its last item.
		menu.add(new JSeparator());
		
		return menu;
	}
	
	/**
	 * Join is offered only when the presentation is an OtherSessionsPresentation. Any other
	 * SharedSessionsPresentation gets only Leave and Grab focus.
	 */
	public static JPopupMenu buildSharedSessionPopupMenu(final SharedSessionsPresentation ssp, final ResourceBundle resources) {
		JPopupMenu menu;
		
		menu = new CommandPopupMenu();
		
		if (ssp instanceof OtherSessionsPresentation)
			menu.add(new CommandMenuItem(ssp.getJoinCommand(), resources, "SessionNavP_BTN_JoinSession", XManagerIcons.joinSessionIcons));
		
		menu.add(new CommandMenuItem(ssp.getLeaveCommand(), resources, "SessionNavP_BTN_LeaveSession", XManagerIcons.leaveSessionIcons));
		menu.add(new CommandMenuItem(ssp.getGrabFocusCommand(), resources, "SessionNavP_BTN_GrabSessionFocus", XManagerIcons.grabFocusIcons));
				
		return menu;
	}
	
	public static JMenu buildHelpMenu(final XManagerFramePresentation mp, final ResourceBundle resources, final XManagerMainFrame frame) {
		JMenu menu;
		
		menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_HelpMenu"));

		// Each help item runs a ViewHelpCommand built with the owning frame and a page key.
		menu.add(new CommandMenuItem(new ViewHelpCommand(frame, "XManagerPage.HelpTopics"), resources, "MainFrameP_COMMAND_HelpContents", XManagerIcons.helpContentsIcons));
		
		menu.add(buildShowHelpTipsMenuItem(mp, resources));
		
		menu.add(new JSeparator());
		menu.add(new CommandMenuItem(new ViewHelpCommand(frame, "XManagerPage.SupportWebSite"), resources, "MainFrameP_COMMAND_OnlineSupport", XManagerIcons.helpWebsiteIcons));
		
		// About is added here only without a screen menu bar; otherwise registerScreenMenus routes
		// it to the application menu.
		if (!MenuHelper.useScreenMenuBar()) {
			menu.add(new JSeparator());
			menu.add(new JMenuItem(new AboutAction(frame, resources, "MainFrameP_COMMAND_About")));
		}
		
		return menu;
	}
	
	/**
	 * The tray menu is an AWT PopupMenu, so each command is wrapped in a LocalizedCommandAction
	 * inside an ActionMenuItem rather than in a Swing menu item.
	 */
	public static PopupMenu buildTrayMenu(XManagerTrayPresentation tp, ResourceBundle resources) {
		PopupMenu menu;
		
		menu = new PopupMenu();
		
		menu.add(new ActionMenuItem(
				new LocalizedCommandAction(new ViewHelpCommand(null, "XManagerPage.HelpTopics"), resources, "MainFrameP_COMMAND_HelpContents")));
		menu.addSeparator();
		
		menu.add(new ActionMenuItem(new LocalizedCommandAction(tp.getOpenFrameCommand(), resources, "MainFrameP_COMMAND_OpenManager")));
		menu.addSeparator();
		menu.add(new ActionMenuItem(new LocalizedCommandAction(tp.getExitCommand(), resources, "MainFrameP_COMMAND_ExitApplication")));
		
		return menu;
	}
	
	/**
	 * The check box's own action only supplies the localized label and icon. Bindings.bind ties
	 * its selected state to the presentation's show-tool-tips check box model.
	 */
	public static JMenuItem buildShowHelpTipsMenuItem(XManagerFramePresentation<?> mp, ResourceBundle resources) {
		final JCheckBoxMenuItem showHelpTipsItem; 

		showHelpTipsItem = new JCheckBoxMenuItem(new LocalizedAbstractAction(resources, "MainFrameP_COMMAND_ShowHelpTips", XManagerIcons.helpTipsIcons.getNormalIcon()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The item's state is driven by the binding below.
			}					
			
		});
		
		Bindings.bind(showHelpTipsItem, mp.getShowToolTipsCheckBox());
		
		return showHelpTipsItem;
	}
	
	/**
	 * Unwraps one level of IndirectCommand. If the result is a StartOnCommand with at least one
	 * start-on target, returns a StartOnMenu; otherwise returns a plain IconMenuItem for the
	 * unwrapped command. For example, an IndirectCommand wrapping a StartOnCommand with two
	 * targets gives a submenu, and the same wrapper with zero targets gives a single Start item.
	 */
	@Nullable
	public static JMenuItem createStartMenuItem(Command command, final ResourceBundle resources) {
		
		JMenuItem menu = null;
		
		// Only one level is unwrapped; an IndirectCommand nested inside another is passed on as it
		// stands.
		if (command instanceof IndirectCommand)
			command = ((IndirectCommand) command).getCommand();
		
		if (command instanceof StartOnCommand) {
			StartOnCommand startOnCommand = (StartOnCommand) command;
			ObservableList<StartOnSessionCommand> startOnCommands = startOnCommand.getCommands();
			
			// A single target is already enough for a submenu; only an empty list falls through to
			// the plain item.
			if (startOnCommands.size() >= 1) 
				menu = new StartOnMenu(startOnCommand, resources, "MainFrameP_COMMAND_StartOnGeneric", XManagerIcons.startIcons);
		}
		
		// Fall back to simple start menu item:
		if (menu == null)
			menu = new IconMenuItem(new LocalizedCommandAction(command, resources, "MainFrameP_COMMAND_StartGeneric", XManagerIcons.startIcons));
		
		return menu;
	}
	
	/**
	 * Returns an action whose actionPerformed does nothing. It is meant for menu headers, where
	 * the action only carries the localized text.
	 */
	public static Action createMenuAction(final ResourceBundle resources, final String localizeKey) {
		return new LocalizedAbstractAction(resources, localizeKey) { 
			public void actionPerformed(ActionEvent e) {
			}					
		};
	}
	
	/**
	 * Same as the overload above, but also sets an icon; the New submenu uses it.
	 */
	public static Action createMenuAction(final ResourceBundle resources, final String localizeKey, final Icon icon) {
		return new LocalizedAbstractAction(resources, localizeKey, icon) { 
			public void actionPerformed(ActionEvent e) {
			}					
		};
	}

}
