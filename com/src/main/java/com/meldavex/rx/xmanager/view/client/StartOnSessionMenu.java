/*
 * Submenu listing the screens of one session. On each opening it reads the screen commands from
 * its session command and adds one item per screen, which runs that screen's command and is
 * labelled by screen index. Cancel or deselect removes every item, so each opening rebuilds the
 * submenu from the current list.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.guiutils.ButtonIconSet;
import com.meldavex.rx.xmanager.present.client.command.StartOnSessionCommand;
import com.meldavex.rx.xmanager.present.client.command.StartOnSessionScreenCommand;
import com.meldavex.rx.xmanager.view.CommandMenu;
import com.meldavex.rx.xmanager.view.CommandMenuItem;

import java.util.ResourceBundle;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StartOnSessionMenu extends CommandMenu
{
    private final StartOnSessionCommand startOnSessionCommand;
    private final ResourceBundle resources;

    /**
     * Passes a null label key and null icons to the base class; StartOnMenu sets the text and icon
     * after constructing this menu.
     */
    public StartOnSessionMenu(@NotNull StartOnSessionCommand startOnSessionCommand, @NotNull ResourceBundle resources)
    {
        this(startOnSessionCommand, resources, null, null);
    }

    public StartOnSessionMenu(
            @NotNull StartOnSessionCommand startOnSessionCommand,
            @NotNull ResourceBundle resources,
            @Nullable String labelKey,
            @Nullable ButtonIconSet icons)
    {
        super(startOnSessionCommand, resources, labelKey, icons);
        this.startOnSessionCommand = startOnSessionCommand;
        this.resources = resources;
    }

    protected void onMenuSelected()
    {
        ObservableList<StartOnSessionScreenCommand> screenCommands = startOnSessionCommand.getCommands();

        // Loop over all the screens this client can start on inside this session
        for(int screenNumber = 0;screenNumber < screenCommands.size();screenNumber++)
        {
            StartOnSessionScreenCommand startOnScreenCommand = screenCommands.get(screenNumber);

            JMenuItem startOnSessionMenuItem = new CommandMenuItem(startOnScreenCommand);
            startOnSessionMenuItem.setText(getTextForScreen(screenNumber));
            add(startOnSessionMenuItem);
        }

        super.onMenuSelected();
    }

    protected void onMenuCanceled()
    {
        super.onMenuCanceled();
        removeAll();
    }

    protected void onMenuDeselected()
    {
        super.onMenuDeselected();
        removeAll();
    }

    /**
     * The label is the localized screen heading, a space, then the index; index 2 gives that
     * heading followed by " 2".
     */
    private String getTextForScreen(int screenNumber)
    {
        // REV: Set mnemonic?
        return resources.getString("SessionDefDLG_DisplayP_COLUMN_Screen") + " " + screenNumber;
    }
}
