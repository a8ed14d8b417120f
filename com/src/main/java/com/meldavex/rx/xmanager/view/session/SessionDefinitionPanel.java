/*
 * Builds the session definition editor: a padded panel holding one tabbed pane with nine tabs.
 * Each tab's panel is fed either the shared presentation or one of its sub-presentations. Tab
 * titles come from a resource bundle. The selected tab index is bound to the presentation. The
 * showEdits flag reaches only the display, font and keyboard panels.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.components.LoggingTabbedPane;
import com.meldavex.rx.guiutils.components.StackLayout;
import com.meldavex.rx.guiutils.components.TabbedPane;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.present.session.SessionDefinitionTabEnum;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.view.server.DisplayPanel;
import com.meldavex.rx.xmanager.view.server.MiddleMouseButtonPanel;
import com.meldavex.rx.xmanager.view.server.ServerExtensionsPanel;
import com.meldavex.rx.xmanager.view.server.ServerFontPanel;
import com.meldavex.rx.xmanager.view.server.SessionKeyboardPanel;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SessionDefinitionPanel extends JPanel {

    private static final Logger logger = LogManager.getLogger();

    /**
     * The one tabbed pane that holds every tab; it is given this class's logger.
     */
    private final TabbedPane pane = new LoggingTabbedPane(logger);

    public SessionDefinitionPanel(ApplicationType applicationType, SimpleSessionDefinitionPresentation presentation, boolean showEdits) {
        super(new StackLayout(1, 5));

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // getBundle and getString throw MissingResourceException when the bundle or a key is
        // absent, so a missing title stops construction.
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        this.add(pane);
        // The application type is passed only to this general tab.
        pane.createTab(SessionDefinitionTabEnum.GENERAL, new SessionBasicsPanel(applicationType, presentation), resources.getString("SessionDefDLG_GeneralP_PANEL"));
        pane.createTab(SessionDefinitionTabEnum.DISPLAY, new DisplayPanel(presentation, showEdits), resources.getString("SessionDefDLG_DisplayP_PANEL_ServerDisplaySettings"));
        // The security, mouse and extensions tabs below also get only their own sub-presentation,
        // not the whole presentation.
        pane.createTab(SessionDefinitionTabEnum.FONT, new ServerFontPanel(presentation.getFontsPresentation(), showEdits), resources.getString("SessionDefDLG_FontsP_CAPTION_ServerFontSettings"));
        pane.createTab(SessionDefinitionTabEnum.SECURITY, new SessionSecurityPanel(presentation.getSecurityPresentation()), resources.getString("SessionDefDLG_SecurityP_PANEL_SessionSecurity"));
        pane.createTab(SessionDefinitionTabEnum.MOUSE, new MiddleMouseButtonPanel(presentation.getMousePresentation()), resources.getString("SessionDefDLG_MouseP_CAPTION_ServerMouseSettings"));
        pane.createTab(SessionDefinitionTabEnum.EXTENSIONS, new ServerExtensionsPanel(presentation.getExtensionsPresentation()), resources.getString("SessionDefDLG_ExtensionsP_CAPTION_ServerExtensionSettings"));
        // The keyboard tab, like the display tab, gets both the whole presentation and the
        // showEdits flag.
        pane.createTab(SessionDefinitionTabEnum.KEYBOARD, new SessionKeyboardPanel(presentation, showEdits), resources.getString("SessionDefDLG_KeyboardP_PANEL_ServerKeyboardSettings"));
        pane.createTab(SessionDefinitionTabEnum.ADVANCED, new SessionAdvancedPanel(presentation), resources.getString("SessionDefDLG_AdvancedP_PANEL_SessionAdvanced"));
        pane.createTab(SessionDefinitionTabEnum.LOGGING, new SessionLoggingPanel(presentation), resources.getString("SessionDefDLG_LoggingP_PANEL_SessionLogging"));

        // Bound only after all nine tabs are created, so the stored index and the pane's selection
        // are linked once the full tab set exists.
        Bindings.bind(pane, presentation.getTabbedPaneIndex());
    }

}
