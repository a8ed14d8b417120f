/*
 * Builds the main frame's File menu from commands on a ReplayMainFramePresentation, looking up
 * each caption by key in the given bundle. The items run Open and Close, then a separator, then
 * Preferences (the preferences dialog's open command) and Exit.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.replay.aversion3.present.ReplayMainFramePresentation;
import com.meldavex.rx.xmanager.view.CommandMenu;
import com.meldavex.rx.xmanager.view.CommandMenuItem;
import com.meldavex.rx.xmanager.view.MenuBuilder;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JSeparator;

public class ReplayMenuBuilder {
    /**
     * Holds only static methods, so instances are not allowed.
     */
    private ReplayMenuBuilder() {
    }

    public static JMenu buildFileMenu(ReplayMainFramePresentation presentation, ResourceBundle resources) {
        JMenu menu = new CommandMenu(MenuBuilder.createMenuAction(resources, "MainFrameP_MENU_FileMenu"));

        menu.add(new CommandMenuItem(presentation.getFileOpenCommand(), resources, "MainFrameP_COMMAND_File_Open"));
        menu.add(new CommandMenuItem(presentation.getFileCloseCommand(), resources, "MainFrameP_COMMAND_File_Close"));
        menu.add(new JSeparator());
        menu.add(new CommandMenuItem(presentation.getPreferencesDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_File_Preferences"));
        // Exit is the only item that also gets icons.
        menu.add(new CommandMenuItem(presentation.getExitCommand(), resources, "MainFrameP_COMMAND_File_Exit", XManagerIcons.exitIcons));

        return menu;
    }
}
