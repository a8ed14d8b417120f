package com.meldavex.rx.javatuner.view;

import com.meldavex.rx.guiutils.AboutAction;
import com.meldavex.rx.javatuner.present.JavaTunerFramePresentation;
import com.meldavex.rx.xmanager.view.CommandMenu;
import com.meldavex.rx.xmanager.view.CommandMenuItem;
import com.meldavex.rx.xmanager.view.MenuBuilder;
import com.meldavex.rx.xmanager.view.MenuHelper;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Static helpers that build the File and Help menus of the JavaTuner menu bar; the class is never
 * instantiated.
 */
public class JavaTunerMenuBuilder {
    /**
     * Builds and returns the File menu for the JavaTuner menu bar.
     *
     * @param jtPresentation JavaTuner frame presentation
     * @param resources JavaTuner resources
     * @return menu
     */
    public static JMenu buildFileMenu(JavaTunerFramePresentation jtPresentation, ResourceBundle resources) {
        // Labels, mnemonics and icons come from the JavaTuner bundle under the given keys, so a
        // missing key surfaces when the menu is built.
        JMenu menu = new CommandMenu(MenuBuilder.createMenuAction(resources, "MainP_MENU_FileMenu"));
        // The Preferences item runs the dialog's own open command, so the dialog must already
        // exist on the presentation before this menu is built.
        menu.add(new CommandMenuItem(jtPresentation.getPreferencesDialog().getOpenCommand(), resources,
                "MainP_COMMAND_File_Preferences", XManagerIcons.preferencesIcons));
        menu.add(new JSeparator());
        menu.add(new CommandMenuItem(jtPresentation.getExitCommand(), resources,
                "MainP_COMMAND_File_Exit", XManagerIcons.exitIcons));
        return menu;
    }

    /**
     * Builds and returns the Help menu for the JavaTuner menu bar.
     * 
     * @param jtPresentation JavaTuner frame presentation
     * @param resources JavaTuner resources
     * @param jtFrame JavaTuner main frame
     * @return menu
     */
    public static JMenu buildHelpMenu(JavaTunerFramePresentation jtPresentation, ResourceBundle resources, JavaTunerMainFrame jtFrame) {
        // The Help menu takes its labels from the shared XManager bundle, not the JavaTuner
        // bundle. Only the About item below uses the JavaTuner resources passed in.
        ResourceBundle xmgrResources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        JMenu menu = new CommandMenu(MenuBuilder.createMenuAction(xmgrResources, "MainFrameP_MENU_HelpMenu"));
        // The string passed with the frame selects the help page to show; it must match an entry
        // the help system knows.
        menu.add(new CommandMenuItem(new ViewHelpCommand(jtFrame, "JavaTunerPage.HelpTopics"), xmgrResources,
                "MainFrameP_COMMAND_HelpContents", XManagerIcons.helpContentsIcons));
        menu.add(new JSeparator());
        menu.add(new CommandMenuItem(new ViewHelpCommand(jtFrame, "JavaTunerPage.SupportWebSite"), xmgrResources,
                "MainFrameP_COMMAND_OnlineSupport", XManagerIcons.helpWebsiteIcons));
        // The About item and its separator are added here only when MenuHelper.useScreenMenuBar()
        // is false.
        if (!MenuHelper.useScreenMenuBar()) {
            menu.add(new JSeparator());
            menu.add(new JMenuItem(new AboutAction(jtFrame, resources, "MainP_COMMAND_About")));
        }
        return menu;
    }

    /**
     * Private constructor
     */
    private JavaTunerMenuBuilder() {
    }
}
