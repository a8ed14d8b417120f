/*
 * Builds a menu for starting a client each time it opens. The first item runs the given start
 * command under a default-session label, followed by a separator. After that comes one entry per
 * session command, taken from the list that the start command supplies. A session with exactly one
 * screen gets a plain item, and any other session gets a StartOnSessionMenu of its screens. Cancel
 * or deselect empties the menu, so the next opening rebuilds it from the list as it then stands.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.guiutils.ButtonIconSet;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.present.client.command.StartOnCommand;
import com.meldavex.rx.xmanager.present.client.command.StartOnSessionCommand;
import com.meldavex.rx.xmanager.present.client.command.StartOnSessionScreenCommand;
import com.meldavex.rx.xmanager.view.CommandMenu;
import com.meldavex.rx.xmanager.view.CommandMenuItem;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class StartOnMenu extends CommandMenu
{
    /**
     * Session commands are fetched from the start command once, at construction, and walked again
     * on every opening.
     */
    private final ObservableList<StartOnSessionCommand> sessionCommands;
    private final ResourceBundle resources;

    public StartOnMenu(StartOnCommand command, ResourceBundle resources, String labelKey, ButtonIconSet icons)
    {
        super(command, resources, labelKey, icons);

        sessionCommands = command.getCommands();
        this.resources = resources;
    }

    /**
     * All items are added first, and only then does control pass to the base class's selection
     * handling.
     */
    protected void onMenuSelected()
    {
        // Begin by adding an item that will start the default session
        JMenuItem defaultStartMenuItem = new CommandMenuItem(command);
        defaultStartMenuItem.setText(resources.getString("XClientsP_DefaultSessionG_GROUP_DefaultSessionTitle"));
        defaultStartMenuItem.setIcon(XManagerIcons.sessionDefIcon);
        add(defaultStartMenuItem);
        add(new JSeparator());

        // Loop over all of the sessions we can start this client on
        for(int sessionIndex = 0;sessionIndex < sessionCommands.size();sessionIndex++)
        {
            JMenuItem startOnSessionMenuItem;
            StartOnSessionCommand sessionCommand = sessionCommands.get(sessionIndex);
            ObservableList<StartOnSessionScreenCommand> screenCommands = sessionCommand.getCommands();

            // Only a count of exactly one gives a direct item; zero, two or more screens give a
            // submenu, so a session with three screens gets a submenu of three items.
            if(screenCommands.size() == 1)
                startOnSessionMenuItem = new CommandMenuItem(sessionCommand);
            else
                startOnSessionMenuItem = new StartOnSessionMenu(sessionCommand, resources);

            startOnSessionMenuItem.setText(getTextForSession(sessionCommand));
            startOnSessionMenuItem.setIcon(getIconForSession(sessionCommand));
            add(startOnSessionMenuItem);
        }

        super.onMenuSelected();
    }

    protected void onMenuCanceled()
    {
        super.onMenuCanceled();
        // Emptying the menu here pairs with the rebuild in onMenuSelected; without it, each
        // opening would append another copy of every item.
        removeAll();
    }

    protected void onMenuDeselected()
    {
        super.onMenuDeselected();
        removeAll();
    }

    private String getTextForSession(StartOnSessionCommand command)
    {
        // REV: Set menu item mnemonic?
        return command.getSessionName();
    }

    /**
     * A RESETTING session gets the resetting icon; every other state chooses between the joined
     * and unjoined icons by whether the session is being viewed.
     */
    private Icon getIconForSession(StartOnSessionCommand command)
    {
        XSessionInstance instance = command.getSession();

        switch(instance.getState())
        {
            case RESETTING:
                return XManagerIcons.sessionResettingIcon;

            default:
                return instance.isViewing()
                        ? XManagerIcons.sessionRunningJoinedIcon
                        : XManagerIcons.sessionRunningUnjoinedIcon;
        }
    }
}
