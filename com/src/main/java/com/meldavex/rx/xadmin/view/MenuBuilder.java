/*
 * Builds the Swing menus of the X-Admin main window from the frame presentation model. Each static
 * builder wraps the model's commands, or a dialog's open command, in CommandMenuItems that take a
 * label and icons from a resource key, and returns a new CommandMenu whose title comes from a
 * no-op localized action. When MenuHelper.useScreenMenuBar() is true, Quit, About and Preferences
 * are left out of the File and Help menus. Instead they are registered as runnables with the
 * screen menu hooks, so each appears in one place only. The class keeps no state, so every call
 * creates new components.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.AboutAction;
import com.meldavex.rx.guiutils.LocalizedAbstractAction;
import com.meldavex.rx.xadmin.present.SharedDefinitionPresentation;
import com.meldavex.rx.xadmin.present.XAdminFramePresentation;
import com.meldavex.rx.xmanager.view.CommandMenu;
import com.meldavex.rx.xmanager.view.CommandMenuItem;
import com.meldavex.rx.xmanager.view.MenuHelper;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Class Description:
 * <tt>MenuBuilder</tt> class constructs main menu of X-Admin.
 */

public class MenuBuilder {
    /**
     * Only the static builders are used, so the class cannot be instantiated.
     */
    private MenuBuilder() { }

    /**
     * Build "File" menu for X-Admin window and returns it to caller.
     *
     * @param ap - X-Admin main frame presentation model.
     * @param resources - ResourceBundle instance.
     * @param frame - parent frame.
     * @return JMenu instance
     */
    public static JMenu buildFileMenu(
            final XAdminFramePresentation ap,
            final ResourceBundle resources,
            final XAdminMainFrame frame)
    {
        // Register OS X menu and hook up related actions
        if (MenuHelper.useScreenMenuBar()) {
            // The quit hook checks isEnabled() before execute(), so a disabled exit command is
            // skipped when Quit is chosen from the application menu.
            Runnable quit = new Runnable() {
                @Override
                public void run() {
                    if (ap.getExitCommand().isEnabled()) ap.getExitCommand().execute();
                }
            };

            // A new AboutAction is created on each call and fired with a null event, because no
            // Swing event exists when the hook runs.
            Runnable about = new Runnable() {
                @Override
                public void run() {
                    new AboutAction(frame, resources, "MainFrameP_COMMAND_About").actionPerformed(null);
                }
            };

            // The preferences hook opens the same dialog command that the File menu item uses when
            // there is no screen menu bar.
            Runnable preferences = new Runnable() {
                @Override
                public void run() {
                    ap.getPreferencesDialog().getOpenCommand().execute();
                }
            };

            // The hooks are registered only in the screen-menu-bar case; they take the place of
            // the Preferences and Exit items skipped below.
            MenuHelper.registerScreenMenuHooks(quit, about, preferences);
        }

        // The menu's action only supplies the localized title and does nothing when triggered;
        // each item carries its own command.
        JMenu menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_FileMenu"));
        menu.add(new CommandMenuItem(ap.getLogoffCommand(), resources, "MainFrameP_COMMAND_Logoff", XManagerIcons.logoffIcons));

        // Separators split the menu into groups: session, account and preferences, trashcan, and
        // exit.
        menu.add(new JSeparator());
        menu.add(new CommandMenuItem(ap.getChangePasswordDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_ChangePassword", XManagerIcons.changePasswordIcons));
        menu.add(new CommandMenuItem(ap.getLogonPropertiesDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_LogonProperties", XManagerIcons.domainPropertiesIcons));

        // Preferences is added here only without the screen menu bar, since otherwise the hook
        // above already opens this dialog.
        if (!MenuHelper.useScreenMenuBar()) {
            menu.add(new CommandMenuItem(ap.getPreferencesDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_Preferences", XManagerIcons.preferencesIcons));
        }

        menu.add(new JSeparator());
        menu.add(new CommandMenuItem(ap.getTrashcanDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_Trashcan", XManagerIcons.trashcanEmptyIcons));

        // If we're on screen menu bar, we will be using the OS X application menu for Quit and the Help > About dialog
        if (!MenuHelper.useScreenMenuBar()) {
            menu.add(new JSeparator());
            // Exit gets a Ctrl+Alt+E accelerator, and only in this branch; with the screen menu
            // bar, Quit goes through the quit hook instead.
            menu.add(new CommandMenuItem(ap.getExitCommand(), resources, "MainFrameP_COMMAND_ExitApplication", KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), XManagerIcons.exitIcons));
        }

        return menu;
    }

    /**
     * Build "Go To" menu for X-Admin window and returns it to caller.
     *
     * @param ap - X-Admin main frame presentation model.
     * @param resources - ResourceBundle instance.
     * @return JMenu instance
     */
    public static JMenu buildGoToMenu(XAdminFramePresentation ap, ResourceBundle resources) {
        // Lists one command per main-window mode (composition, status, definitions,
        // authentication) so the user can switch between them.
        JMenu menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_GoTo"));

        menu.add(new CommandMenuItem(ap.getGoToCompositionCommand(), resources, "COMMAND_DomainCompositionMode", XManagerIcons.domainComposition));
        menu.add(new CommandMenuItem(ap.getGoToStatusCommand(), resources, "COMMAND_DomainStatusMode", XManagerIcons.domainStatus));
        menu.add(new CommandMenuItem(ap.getGoToDefinitionsCommand(), resources, "COMMAND_SharedDefinitionsMode", XManagerIcons.domainDefinitions));
        menu.add(new CommandMenuItem(ap.getGoToAuthenticationCommand(), resources, "COMMAND_UserAuthenticationMode", XManagerIcons.domainAuthorization));
        return menu;
    }

    /**
     * Build "Action" menu for the X-Admin domain composition mode and returns it to caller.
     *
     * @param ap - X-Admin main frame presentation model.
     * @param resources - ResourceBundle instance.
     * @return JMenu instance
     */
    public static JMenu buildCompositionActionMenu(XAdminFramePresentation ap, ResourceBundle resources) {
        // Action menu for composition mode, with a single item that deletes a node.
        JMenu menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_ActionMenu"));
        menu.add(new CommandMenuItem(ap.getDomainCompositionPresentation().getDeleteNodeCommand(), resources, "COMMAND_DeleteNode", XManagerIcons.deleteIcons));
        return menu;
    }

    /**
     * Action menu for authentication mode: new user, delete user, and a set-password item that
     * opens the change-password dialog rather than running a command directly.
     */
    public static JMenu buildAuthenticationActionMenu(XAdminFramePresentation ap, ResourceBundle resources) {
        JMenu menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_ActionMenu"));
        menu.add(new CommandMenuItem(ap.getDomainAuthenticationPresentation().getNewUserCommand(), resources, "COMMAND_NewUser", XManagerIcons.newUserIcons));
        menu.add(new CommandMenuItem(ap.getDomainAuthenticationPresentation().getDeleteUserCommand(), resources, "COMMAND_DeleteUser", XManagerIcons.deleteIcons));
        menu.add(new CommandMenuItem(ap.getDomainAuthenticationPresentation().getChangeUserPasswordDialog().getOpenCommand(), resources, "COMMAND_SetUserPassword", XManagerIcons.changePasswordIcons));
        return menu;
    }

    /**
     * Action menu for status mode: backward and forward navigation, then a separator, then stop
     * session.
     */
    public static JMenu buildStatusActionMenu(XAdminFramePresentation ap, ResourceBundle resources) {
        JMenu menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_ActionMenu"));
        menu.add(new CommandMenuItem(ap.getDomainStatusPresentation().getBackwardCommand(), resources, "DLG_BTN_UniversalBackward", XManagerIcons.backwardIcons));
        menu.add(new CommandMenuItem(ap.getDomainStatusPresentation().getForwardCommand(), resources, "DLG_BTN_UniversalForward", XManagerIcons.forwardIcons));
        menu.addSeparator();
        menu.add(new CommandMenuItem(ap.getDomainStatusPresentation().getStopSessionCommand(), resources, "SessionNavP_BTN_StopSession", XManagerIcons.stopIcons));
        return menu;
    }

    /**
     * Action menu for shared-definitions mode; all its items come from the one
     * SharedDefinitionPresentation fetched below.
     */
    public static JMenu buildDefinitionActionMenu(XAdminFramePresentation ap, ResourceBundle resources) {
        JMenu menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_ActionMenu"));
        SharedDefinitionPresentation def = ap.getSharedDefinitionPresentation();

        // The "New" submenu uses the icon overload of createMenuAction, taking the normal icon
        // from newIcons.
        JMenu newMenu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_NewMenu", XManagerIcons.newIcons.getNormalIcon()));

        // Each entry uses the new command of a different definition presentation: clients, XDMCP,
        // launch groups, sessions, font file sets and font servers.
        newMenu.add(new CommandMenuItem(def.getClientTreePresentation().getNewCommand(), resources, "ClientNavP_BTN_NewClientPlain", XManagerIcons.newClientIcons));
        newMenu.add(new CommandMenuItem(def.getXdmcpTreePresentation().getNewCommand(), resources, "XDMCPNavP_BTN_NewXDMCPPlain", XManagerIcons.newClientIcons));
        newMenu.add(new CommandMenuItem(def.getLaunchGroupTreePresentation().getNewCommand(), resources, "LaunchGroupNavP_BTN_NewLaunchGroupPlain", XManagerIcons.newClientIcons));
        newMenu.add(new CommandMenuItem(def.getMySessionsTreePresentation().getNewCommand(), resources, "SessionNavP_COMMAND_NewSessionPlain", XManagerIcons.newSessionIcons));
        newMenu.add(new CommandMenuItem(def.getFontCollectionsPresentation().getAddFontFileSetCommand(), resources, "COMMAND_NewFileBundlePlain", XManagerIcons.newFontFilesIcons));
        newMenu.add(new CommandMenuItem(def.getFontCollectionsPresentation().getAddFontServerCommand(), resources, "COMMAND_NewFontServerPlain", XManagerIcons.newFontServerIcons));

        menu.add(newMenu);
        // Clone, delete and move use the definition presentation's generic commands, not per-tree
        // commands.
        menu.add(new CommandMenuItem(def.getGenericCloneCommand(), resources, "MainFrameP_COMMAND_CloneGeneric", XManagerIcons.cloneIcons));
        menu.add(new CommandMenuItem(def.getGenericDeleteCommand(), resources, "MainFrameP_COMMAND_DeleteGeneric", XManagerIcons.deleteIcons));
        menu.add(new CommandMenuItem(def.getGenericMoveUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons));
        menu.add(new CommandMenuItem(def.getGenericMoveDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
        menu.addSeparator();
        menu.add(new CommandMenuItem(def.getColorSchemesPresentation().getImportCommand(), resources, "ColorSchemeDLG_BTN_ImportColorSchemeMenu", XManagerIcons.importColorSchemeIcons));
        menu.add(new CommandMenuItem(def.getTrustedHostsPresentation().getImportCommand(), resources, "COMMAND_AddHostKey", XManagerIcons.importHostKeyIcons));
        menu.addSeparator();
        // The public toggle item is built by DefinitionMenuBuilder and placed last, after its own
        // separator.
        menu.add(DefinitionMenuBuilder.buildTogglePublicMenuItem(def, resources));

        return menu;
    }

    /**
     * Builds the Help menu, whose About entry appears only when the screen menu bar is not used.
     */
    public static JMenu buildHelpMenu(XAdminFramePresentation ap, ResourceBundle resources, JFrame frame) {
        JMenu menu = new CommandMenu(createMenuAction(resources, "MainFrameP_MENU_HelpMenu"));

        // Each ViewHelpCommand gets the parent frame and a help page key; this item opens the help
        // topics and a later one opens the support site.
        menu.add(new CommandMenuItem(new ViewHelpCommand(frame, "XAdminPage.HelpTopics"), resources, "MainFrameP_COMMAND_HelpContents", XManagerIcons.helpContentsIcons));
        menu.add(buildShowHelpTipsMenuItem(ap, resources));
        menu.add(new JSeparator());
        menu.add(new CommandMenuItem(new ViewHelpCommand(frame, "XAdminPage.SupportWebSite"), resources, "MainFrameP_COMMAND_OnlineSupport", XManagerIcons.helpWebsiteIcons));

        // If we're on screen menu bar, we will be using the OS X application menu for Quit and the Help > About dialog
        if (!MenuHelper.useScreenMenuBar()) {
            menu.add(new JSeparator());
            // About is added as a plain JMenuItem because AboutAction is a Swing Action, not one
            // of the commands CommandMenuItem takes.
            menu.add(new JMenuItem(new AboutAction(frame, resources, "MainFrameP_COMMAND_About")));
        }

        return menu;
    }

    /**
     * Builds the check-box item that shows or hides help tips.
     */
    public static JMenuItem buildShowHelpTipsMenuItem(XAdminFramePresentation ap, ResourceBundle resources) {
        JCheckBoxMenuItem showHelpTipsItem = new JCheckBoxMenuItem(
                new LocalizedAbstractAction(resources, "MainFrameP_COMMAND_ShowHelpTips", XManagerIcons.helpTipsIcons.getNormalIcon()) {
            @Override
            public void actionPerformed(ActionEvent e) { }
        });
        // The check state comes only from binding the item to the presentation's show-tool-tips
        // check-box model.
        Bindings.bind(showHelpTipsItem, ap.getShowToolTipsCheckBox());
        return showHelpTipsItem;
    }

    /**
     * Returns a localized action whose actionPerformed does nothing, used only to give a menu its
     * title.
     */
    public static Action createMenuAction(ResourceBundle resources, String localizeKey) {
        return new LocalizedAbstractAction(resources, localizeKey) {
            @Override
            public void actionPerformed(ActionEvent e) { }
        };
    }

    /**
     * Same as the overload above, but also sets the menu's icon.
     */
    public static Action createMenuAction(ResourceBundle resources, String localizeKey, Icon icon) {
        return new LocalizedAbstractAction(resources, localizeKey, icon) {
            @Override
            public void actionPerformed(ActionEvent e) { }
        };
    }
}
