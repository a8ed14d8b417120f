/*
 * Builds the Swing component trees for the admin main window: a split pane that puts definition
 * navigation sections beside a card panel of definition editors, a tabbed domain status pane with
 * its command toolbar, and framed authentication and domain composition panes. Every builder is
 * static and takes its presentation objects from the XAdminFramePresentation it is given. It then
 * ties widgets to them through Bindings or property change listeners. The nine definition editor
 * frames each carry a help button in a MiniToolBar and a title bound to the selected item's name.
 * The four frames that show the domain each register a listener on the connected model, so calling
 * such a builder twice adds a second listener.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.HelpToolButton;
import com.meldavex.rx.guiutils.components.LightSplitPane;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.components.SectionBar;
import com.meldavex.rx.guiutils.components.SectionPane;
import com.meldavex.rx.guiutils.components.TabbedPane;
import com.meldavex.rx.util.TitleValue;
import com.meldavex.rx.xadmin.model.prefs.XAdminPreferences;
import com.meldavex.rx.xadmin.present.SharedDefinitionPresentation;
import com.meldavex.rx.xadmin.present.XAdminFramePresentation;
import com.meldavex.rx.xadmin.present.preferences.DomainStatusTabEnum;
import com.meldavex.rx.xadmin.view.node.NodeStatusPanel;
import com.meldavex.rx.xadmin.view.status.RunningSessionPanel;
import com.meldavex.rx.xadmin.view.status.SystemNodePanel;
import com.meldavex.rx.xadmin.view.user.AuthenticationPanel;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.present.app.frame.Editor;
import com.meldavex.rx.xmanager.present.client.ClientDefinitionPresentation;
import com.meldavex.rx.xmanager.present.color.ColorSchemePresentation;
import com.meldavex.rx.xmanager.present.font.FontPresentation;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsPresentation;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsPresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupDefinitionPresentation;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyPresentation;
import com.meldavex.rx.xmanager.present.session.SessionDefinitionTabEnum;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.present.xdmcp.XDMCPDefinitionPresentation;
import com.meldavex.rx.xmanager.view.ContextSensitiveViewHelpCommand;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.client.ClientDefinitionPanel;
import com.meldavex.rx.xmanager.view.color.ColorTableEditorPanel;
import com.meldavex.rx.xmanager.view.color.ImportColorsDialog;
import com.meldavex.rx.xmanager.view.font.FontCollectionDetailPanel;
import com.meldavex.rx.xmanager.view.keyboardmap.KeyboardMapsPanel;
import com.meldavex.rx.xmanager.view.keys.HostKeyInfoPanel;
import com.meldavex.rx.xmanager.view.launchgroup.LaunchGroupsPanel;
import com.meldavex.rx.xmanager.view.proxies.SocksProxyInfoPanel;
import com.meldavex.rx.xmanager.view.session.SessionDefinitionPanel;
import com.meldavex.rx.xmanager.view.session.SessionInstancePanel;
import com.meldavex.rx.xmanager.view.xdmcp.XdmcpSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.Nullable;

/**
 * Factory used to construct main window subsection components.
 *
 */
@SuppressWarnings({"OverlyCoupledClass" })
public class AdminPaneFactory {
    // Admin bundle, the source of frame titles, tab labels, toolbar captions and most help button
    // labels. ResourceBundle.getBundle throws MissingResourceException when a bundle cannot be
    // found, which here fails class initialization, so no builder can run unless both bundles
    // load.
    private static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");
    // Manager bundle, the source of the base titles of all nine definition editor frames, of the
    // help labels of the colour, keyboard map, font, host key and proxy panes, and of the status
    // frame's title prefix.
    private static final ResourceBundle mgrResources =ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
    // One bold 12-point font in the Java logical SansSerif family, applied to the title of every
    // FramePanel built in this class, including the blank placeholder frame.
    private static final Font titleFont = new Font("SansSerif", Font.BOLD, 12);

    // Every member is static, so the class only holds builders; the private constructor keeps it
    // from being instantiated.
    private AdminPaneFactory() {
        // can't instantiate
    }

    /**
     * Composes the Definition pane of the main window; the definition navigation pane on the left, and the
     * definition selection editor on the right, all in a HorizontalSplitter
     *
     * @param promptHandler the prompt handler.
     * @param adminPresentation the AdminPresentation
     * @return the definition pane
     */
    public static JComponent createSharedDefinitionPane(ModalPromptHandler promptHandler, XAdminFramePresentation adminPresentation) {
        // create components
        LightSplitPane splitter = LightSplitPane.createLightSplitPane(
            JSplitPane.HORIZONTAL_SPLIT, true, createDefinitionNavPane(adminPresentation), createDefinitionEditorPane(promptHandler, adminPresentation));
        // bind widgets
        Bindings.bind(splitter, adminPresentation.getPreferences().getMutableProperty(BasicPreferences.MAIN_FRAME_SPLITTER_LOCATION));
        // The navigation frame sits on the left and the editor card panel on the right; the
        // divider position is bound to the main frame splitter property of the preferences, so
        // nothing in this class tracks it after returning.
        return splitter;
    }

    // Builds the fixed toolbar above the status tabs: a stop session button, a separator, then
    // backward and forward buttons, each wrapping a command from the domain status presentation
    // with a label key from the admin bundle and an icon set.
    private static JToolBar createStatusToolBar(XAdminFramePresentation ap) {
        JToolBar toolbar = new JToolBar() {
            /**
             * Override to set the action's focusable property on the resulting button.
             * @param a the <code>Action</code> to add to the toolbar
             * @return the newly added button
             */
            protected JButton createActionComponent(Action a) {
                // Buttons made here never take keyboard focus, so clicking a toolbar command
                // leaves focus on whatever status table or field the user was working in.
                JButton button = super.createActionComponent(a);
                button.setFocusable(false);

                // Extra state icons travel on the Action under these string keys; each one is
                // applied only when present, so an action without it keeps Swing's default for
                // that state, which for the disabled state is a greyed version of the normal icon.
                Icon icon = (Icon) a.getValue("smallIconDisabled");
                if (icon != null) {
                    button.setDisabledIcon(icon);
                }

                icon = (Icon) a.getValue("smallIconRollover");
                if (icon != null) {
                    button.setRolloverIcon(icon);
                }

                icon = (Icon) a.getValue("smallIconPressed");
                if (icon != null) {
                    button.setPressedIcon(icon);
                }

                return button;
            }
        };
        // Not floatable, so the bar cannot be dragged out of the status frame; rollover draws
        // button borders only while the pointer is over them.
        toolbar.setFloatable(false);
        toolbar.setRollover(Boolean.TRUE);

        // The order of the adds is the visual order, left to right: stop, separator, backward,
        // forward.
        toolbar.add(new LocalizedCommandAction(ap.getDomainStatusPresentation().getStopSessionCommand(), resources, "SessionNavP_BTN_StopSession", XManagerIcons.stopIcons));
        toolbar.addSeparator();
        toolbar.add(new LocalizedCommandAction(ap.getDomainStatusPresentation().getBackwardCommand(), resources, "DLG_BTN_UniversalBackward", XManagerIcons.backwardIcons));
        toolbar.add(new LocalizedCommandAction(ap.getDomainStatusPresentation().getForwardCommand(), resources, "DLG_BTN_UniversalForward", XManagerIcons.forwardIcons));
        return toolbar;
    }

    /**
     * Creates the definition navigation pane; a collection of definition selection sections, matching the
     * top level definition editors, all contained within a frame panel.
     *
     * @param adminPresentation the AdminPresentation
     * @return the pane of nav sections
     */
    private static @Nullable JComponent createDefinitionNavPane(XAdminFramePresentation adminPresentation) {
        // Nine sections are created, each given auto scrolling, added to the section pane and then
        // expanded; the add order is their top-to-bottom order in the pane, which is not the same
        // as the card order in the editor pane.
        SectionPane navPane = new SectionPane();

        SectionBar clientSection = SectionFactory.createClientDefinitionSection(adminPresentation);
        clientSection.setAutoScrollEnabled(true);
        SectionBar xdmcpSection = SectionFactory.createXDMCPDefinitionSection(adminPresentation);
        xdmcpSection.setAutoScrollEnabled(true);
        SectionBar launchGroupSection = SectionFactory.createLaunchGroupDefinitionSection(adminPresentation);
        launchGroupSection.setAutoScrollEnabled(true);
        SectionBar sessionSection = SectionFactory.createSessionDefinitionSection(adminPresentation);
        sessionSection.setAutoScrollEnabled(true);
        SectionBar colorSection = SectionFactory.createColorSchemeSection(adminPresentation);
        colorSection.setAutoScrollEnabled(true);
        SectionBar keyboardMapSection = SectionFactory.createKeyboardMapSection(adminPresentation);
        keyboardMapSection.setAutoScrollEnabled(true);
        SectionBar fontSection = SectionFactory.createFontCollectionSection(adminPresentation);
        fontSection.setAutoScrollEnabled(true);
        SectionBar hostKeySection = SectionFactory.createTrustedHostKeySection(adminPresentation);
        hostKeySection.setAutoScrollEnabled(true);
        SectionBar socksProxySection = SectionFactory.createSocksProxySection(adminPresentation);
        socksProxySection.setAutoScrollEnabled(true);

        navPane.add(clientSection);
        navPane.add(xdmcpSection);
        navPane.add(launchGroupSection);
        navPane.add(sessionSection);
        navPane.add(colorSection);
        navPane.add(keyboardMapSection);
        navPane.add(fontSection);
        navPane.add(hostKeySection);
        navPane.add(socksProxySection);

        // All nine sections start expanded, so every definition list is visible until the user
        // collapses one.
        clientSection.setExpanded(true);
        xdmcpSection.setExpanded(true);
        launchGroupSection.setExpanded(true);
        sessionSection.setExpanded(true);
        colorSection.setExpanded(true);
        keyboardMapSection.setExpanded(true);
        fontSection.setExpanded(true);
        hostKeySection.setExpanded(true);
        socksProxySection.setExpanded(true);

        // The scroll pane drops its border so that only the frame panel's edge shows, and an
        // explicit unit increment of 10 pixels makes each arrow click or wheel notch move by that
        // fixed step instead of whatever the view would report.
        JScrollPane scroll = new JScrollPane(navPane);
        scroll.setBorder(null);
        scroll.getVerticalScrollBar().setUnitIncrement(10);

        // Null is passed where the other frames take a MiniToolBar, so this frame has no help
        // button.
        final FramePanel fp = new FramePanel(XManagerIcons.domainPropertiesIconsWhite,
            resources.getString("MainFrameP_PANEL_NavigationPaneTitle"),
            null, scroll);
        fp.setTitleFont(titleFont);
        fp.applyMainTitleColorScheme();

        // fix the min size of this pane as preferred size (measured with the scroll bar shown),
        // then let the scroll bar appear only as needed
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // The preferred size is read while the vertical bar is forced on, so the bar's width
        // counts in the result; reading it after switching back to as-needed would give a minimum
        // too narrow once the bar appears, and the list would then be squeezed under it.
        Dimension size = fp.getPreferredSize();
        fp.setMinimumSize(size);
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Rewrites the frame title on each connected model change: a true new value gives the
        // prefix, a space and the domain URL, while false or null gives the prefix, a space and
        // the not-connected caption. For prefix "Domain" and URL "host:1" the title reads "Domain
        // host:1". The constructor sets only the bare prefix; anything more comes from this
        // listener.
        adminPresentation.getConnectedModel().addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The null check comes first, so a null new value reads as disconnected instead of
                // failing when it is unboxed.
                boolean connected = evt.getNewValue() != null && (Boolean) evt.getNewValue();
                String navPrefix = resources.getString("MainFrameP_PANEL_NavigationPaneTitle");
                if (connected) {
                    // The URL is read from the domain URL holder when the event arrives, not
                    // captured at build time, so the title shows whatever that holder has when the
                    // connection state changes.
                    String connURL = adminPresentation.getDomainUrl().getValue();
                    fp.setTitle(navPrefix + " " + connURL);
                } else {
                    fp.setTitle(navPrefix + " " + resources.getString("NavigationP_CAPTION_DomainNotConnected"));
                }
            }
    });

        // hook window support for ColorSchemesController's ImportDialog
        WindowController.create(navPane,
                                adminPresentation.getSharedDefinitionPresentation().getColorSchemesPresentation().getImportDialog(),
                                ImportColorsDialog.getFactory());
        // The frame, not the scroll or section pane, is what goes into the splitter, so the
        // minimum size set above is what limits how far a JSplitPane divider can be dragged toward
        // it.
        return fp;
    }

    /*
     * Creates a definition editor pane. This is an overall frame panel which presents the selected definition,
     * encompassing a set of editor components, one per definition type.
     *
     * @return the pane
     */
    private static JComponent createDefinitionEditorPane(ModalPromptHandler promptHandler,XAdminFramePresentation adminPresentation) {
        // create components
        final FramePanel nullPanel = new FramePanel(" ", null, new JPanel());
        // Blank frame with a one-space title and an empty panel, passed to the card panel at
        // construction; it gets the shared title font but, unlike the editor frames, no main title
        // colour scheme.
        nullPanel.setTitleFont(titleFont);

        // Each of the nine editors is built once here; only the font collection editor needs the
        // prompt handler.
        FramePanel sessionPanel = createSessionDefinitionPane(adminPresentation);
        FramePanel clientPanel = createClientDefinitionPane(adminPresentation);
        FramePanel colorPanel = createColorSchemePane(adminPresentation);
        FramePanel keyboardMapPanel = createKeyboardMapsPane(adminPresentation);
        FramePanel fontPanel = createFontCollectionPane(promptHandler, adminPresentation);
        FramePanel hostKeyPanel = createHostKeyPane(adminPresentation);
        FramePanel xdmcpPanel = createXDMCPDefinitionPane(adminPresentation);
        FramePanel launchGroupPanel = createLaunchGroupDefinitionPane(adminPresentation);
        FramePanel socksProxyPanel = createSocksProxyPane(adminPresentation);
        // Cards are keyed by Editor constants, and the binding below ties the panel to the shared
        // presentation's selection editor value, so adding a definition type means adding a card
        // here under its own key as well as a builder for its frame.
        CardPanel panel = new CardPanel(nullPanel);
        panel.addCard(sessionPanel, Editor.SessionDefinition);
        panel.addCard(clientPanel, Editor.ClientDefinition);
        panel.addCard(colorPanel, Editor.ColorScheme);
        panel.addCard(keyboardMapPanel, Editor.KeyboardMap);
        panel.addCard(fontPanel, Editor.FontCollection);
        panel.addCard(hostKeyPanel, Editor.TrustedHostKey);
        panel.addCard(xdmcpPanel, Editor.XDMCPDefinition);
        panel.addCard(launchGroupPanel, Editor.LaunchGroupDefinition);
        panel.addCard(socksProxyPanel, Editor.SocksProxy);
        // bind widgets
        Bindings.bind(panel, adminPresentation.getSharedDefinitionPresentation().getSelectionEditor());
        return panel;
    }

    /**
     * Creates the client definitions panel, within a FramePanel.
     *
     * @param adminPresentation the AdminPresentation
     * @return the panel
     */
    private static FramePanel createClientDefinitionPane(XAdminFramePresentation adminPresentation) {
        // The nine definition builders share one shape: an editor panel in a borderless scroll
        // pane with a 10-pixel step, a zero-inset help button in a MiniToolBar, a white title
        // icon, the title font and main colour scheme, then a title bound to a TitleValue made
        // from the base text and the editor's name value. This one reads the client presentation
        // from the shared definition presentation.
        ClientDefinitionPresentation cp = adminPresentation.getSharedDefinitionPresentation().getClientDefinitionPresentation();
        JScrollPane sp = new JScrollPane(new ClientDefinitionPanel(cp));
        sp.setBorder(BorderFactory.createEmptyBorder());
        sp.getVerticalScrollBar().setUnitIncrement(10);
        String titleBaseText = mgrResources.getString("MainFrameP_Definitions_PANEL_ClientSettingsPaneTitle");
        // The help label key is looked up in the admin bundle here, while the frame's base title
        // comes from the manager bundle.
        HelpToolButton helpButton = new HelpToolButton(
            new LocalizedCommandAction(
                new ViewHelpCommand(null,"XManagerPage.ClientDefinition"),
                resources,
                "DLG_BTN_UniversalHelp",
                XManagerIcons.helpSectionIcons
            ), new Insets(0, 0, 0, 0));
        FramePanel panel = new FramePanel(
          XManagerIcons.clientDefIconWhite,
          titleBaseText,
          new MiniToolBar(helpButton),
          sp
        );
        panel.setTitleFont(titleFont);
        panel.applyMainTitleColorScheme();
        Bindings.bind(panel, TitleValue.create(titleBaseText, cp.getName()));
        return panel;
    }

    /**
     * Creates the XDMCP definitions panel, within a FramePanel.
     *
     * @param adminPresentation the AdminPresentation
     * @return the panel
     */
    private static FramePanel createXDMCPDefinitionPane(XAdminFramePresentation adminPresentation) {
        // Same layout as the client pane; the settings panel and the title binding both use xp, so
        // the heading follows the same XDMCP definition the panel edits.
        XDMCPDefinitionPresentation xp = adminPresentation.getSharedDefinitionPresentation().getXdmcpDefinitionPresentation();
        JScrollPane sp = new JScrollPane(new XdmcpSettingsPanel(xp));
        sp.setBorder(BorderFactory.createEmptyBorder());
        sp.getVerticalScrollBar().setUnitIncrement(10);
        String titleBaseText = mgrResources.getString("MainFrameP_Definitions_PANEL_XDMCPSettingsPaneTitle");
        HelpToolButton helpButton = new HelpToolButton(
            new LocalizedCommandAction(
                new ViewHelpCommand(null,"XManagerPage.XDMCPDefinition"),
                resources,
                "DLG_BTN_UniversalHelp",
                XManagerIcons.helpSectionIcons
            ), new Insets(0, 0, 0, 0));
        FramePanel panel = new FramePanel(
          XManagerIcons.xdmcpDefIconWhite,
          titleBaseText,
          new MiniToolBar(helpButton),
          sp
        );
        panel.setTitleFont(titleFont);
        panel.applyMainTitleColorScheme();
        Bindings.bind(panel, TitleValue.create(titleBaseText,xp.getName()));
        return panel;
    }

    /**
     * Creates the launch group definitions panel, within a FramePanel.
     *
     * @param adminPresentation the AdminPresentation
     * @return the panel
     */
    private static FramePanel createLaunchGroupDefinitionPane(XAdminFramePresentation adminPresentation) {
        // The local is named cp as in the client builder but holds the launch group presentation;
        // the panel and the title binding both read it.
        LaunchGroupDefinitionPresentation cp = adminPresentation.getSharedDefinitionPresentation().getLaunchGroupDefinitionPresentation();
        JScrollPane sp = new JScrollPane(new LaunchGroupsPanel(cp));
        sp.setBorder(BorderFactory.createEmptyBorder());
        sp.getVerticalScrollBar().setUnitIncrement(10);
        String titleBaseText = mgrResources.getString("MainFrameP_Definitions_PANEL_LaunchGroupSettingsPaneTitle");
        HelpToolButton helpButton = new HelpToolButton(
            new LocalizedCommandAction(
                new ViewHelpCommand(null,"XManagerPage.LaunchGroupDefinition"),
                resources,
                "DLG_BTN_UniversalHelp",
                XManagerIcons.helpSectionIcons
            ), new Insets(0, 0, 0, 0));
        FramePanel panel = new FramePanel(
          XManagerIcons.launchGroupDefIconWhite,
          titleBaseText,
          new MiniToolBar(helpButton),
          sp
        );
        panel.setTitleFont(titleFont);
        panel.applyMainTitleColorScheme();
        Bindings.bind(panel, TitleValue.create(titleBaseText,cp.getName()));
        return panel;
    }

    /**
     *  Create a help button for the given presentation; making it sensitive to the given presentation's tabbed pane index.
     * @param owner the main frame
     * @param presentation the presentation
     * @param resourceBundle the resources.
     * @return the button.
     */
    public static HelpToolButton getSessionToolButton(@Nullable final Window owner, final SimpleSessionDefinitionPresentation presentation, final ResourceBundle resourceBundle) {
        // The holder itself, not its current value, goes to the help command, leaving it to the
        // command to read which tab is in effect when it runs.
        final ValueHolder<SessionDefinitionTabEnum> tabbedPaneIndex = presentation.getTabbedPaneIndex();
        // A fresh map for each call, keyed by the nine session tab constants, each mapped to its
        // help page id; what happens for a tab without an entry is up to the command.
        Map<Object, String> map = new HashMap<>();
        map.put(SessionDefinitionTabEnum.GENERAL, "XManagerPage.SessionGeneral");
        map.put(SessionDefinitionTabEnum.DISPLAY,"XManagerPage.SessionDisplay");
        map.put(SessionDefinitionTabEnum.FONT,"XManagerPage.SessionFonts");
        map.put(SessionDefinitionTabEnum.SECURITY,"XManagerPage.SessionSecurity");
        map.put(SessionDefinitionTabEnum.MOUSE,"XManagerPage.SessionMouse");
        map.put(SessionDefinitionTabEnum.EXTENSIONS,"XManagerPage.SessionExtensions");
        map.put(SessionDefinitionTabEnum.KEYBOARD,"XManagerPage.SessionKeyboard");
        map.put(SessionDefinitionTabEnum.ADVANCED,"XManagerPage.SessionAdvanced");
        map.put(SessionDefinitionTabEnum.LOGGING,"XManagerPage.SessionLogging");
        // The caller picks the bundle for the label; createSessionDefinitionPane passes the admin
        // bundle and a null owner.
        return new HelpToolButton(
            new LocalizedCommandAction(
                new ContextSensitiveViewHelpCommand(owner,
                                                    map,
                                                    tabbedPaneIndex),
                resourceBundle,
                "DLG_BTN_UniversalHelp",
                XManagerIcons.helpSectionIcons
            ), new Insets(0, 0, 0, 0));
    }

    /**
     * Creates the session definitions panel, within a FramePanel.
     *
     * @param adminPresentation the AdminPresentation
     * @return the panel
     */
    private static FramePanel createSessionDefinitionPane(XAdminFramePresentation adminPresentation) {
        // Built like the other definition panes, except that the help button comes from
        // getSessionToolButton, so it follows the selected tab, and the panel is a
        // SessionDefinitionPanel for the admin application type with false as its third argument.
        final SharedDefinitionPresentation defPresentation = adminPresentation.getSharedDefinitionPresentation();
        final SimpleSessionDefinitionPresentation sessionPresentation = defPresentation.getSessionDefinitionPresentation();
        JComponent sessionPanel = new SessionDefinitionPanel(ApplicationType.X_ADMIN, sessionPresentation, false);
        JScrollPane scrollPane = new JScrollPane(sessionPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        HelpToolButton helpButton = getSessionToolButton(null, sessionPresentation, resources);

        final String titleBaseText = mgrResources.getString("MainFrameP_Definitions_PANEL_SessionSettingsPaneTitle");
        final FramePanel panel = new FramePanel(
          XManagerIcons.sessionDefIconWhite,
          titleBaseText,
          new MiniToolBar(helpButton),
          scrollPane
        );
        panel.setTitleFont(titleFont);
        panel.applyMainTitleColorScheme();
        Bindings.bind(panel, TitleValue.create(titleBaseText, sessionPresentation.getName()));
        return panel;
    }

    // Builds the colour scheme editor frame. The editor panel works on the selection presentation
    // of the colour schemes presentation, and the title follows that scheme's name field.
    private static FramePanel createColorSchemePane(XAdminFramePresentation admin) {
        SharedDefinitionPresentation defPresentation = admin.getSharedDefinitionPresentation();
        ColorSchemePresentation colorSchemePresentation = defPresentation.getColorSchemesPresentation().getSelectionPresentation();
        JComponent colorPanel = new ColorTableEditorPanel(colorSchemePresentation);
        // The border-layout spacer adds 5 pixels of empty space on the left and right, so the
        // colour table sits inset from the scroll pane edges while still filling its width.
        JPanel spacer = new JPanel(new BorderLayout());
        spacer.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        spacer.add(colorPanel, BorderLayout.CENTER);
        JScrollPane scrollPane = new JScrollPane(spacer);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        HelpToolButton helpButton = new HelpToolButton(
                new LocalizedCommandAction(
                        new ViewHelpCommand(null, "XAdminPage.ColorSchemePanel"),
                mgrResources,
                "DLG_BTN_UniversalHelp",
                XManagerIcons.helpSectionIcons
                ), new Insets(0, 0, 0, 0));
        final String titleBaseText = mgrResources.getString("MainFrameP_Definitions_PANEL_ColorSchemePaneTitle");
        FramePanel panel = new FramePanel(
          XManagerIcons.colorSchemeIconWhite,
          titleBaseText,
          new MiniToolBar(helpButton),
          scrollPane
        );
        panel.setTitleFont(titleFont);
        panel.applyMainTitleColorScheme();
        Bindings.bind(panel, TitleValue.create(titleBaseText, colorSchemePresentation.getNameField()));
        return panel;
    }

    // Same structure as the colour scheme pane, 5-pixel side spacer included, around the keyboard
    // maps panel; here the whole keyboard maps presentation goes to the panel rather than a
    // selection presentation, and it also supplies the title's name field.
    private static FramePanel createKeyboardMapsPane(XAdminFramePresentation admin) {
        SharedDefinitionPresentation defPresentation = admin.getSharedDefinitionPresentation();
        KeyboardMapsPresentation keyboardMapsPresentation = defPresentation.getKeyboardMapsPresentation();
        JComponent keyboardPanel = new KeyboardMapsPanel(keyboardMapsPresentation);
        JPanel spacer = new JPanel(new BorderLayout());
        spacer.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        spacer.add(keyboardPanel, BorderLayout.CENTER);
        JScrollPane scrollPane = new JScrollPane(spacer);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        HelpToolButton helpButton = new HelpToolButton(
                new LocalizedCommandAction(new ViewHelpCommand(null, "XAdminPage.KeyboardMapsPanel"),
                                           mgrResources,
                                           "DLG_BTN_UniversalHelp",
                                           XManagerIcons.helpSectionIcons
                ), new Insets(0, 0, 0, 0));
        final String titleBaseText = mgrResources.getString("MainFrameP_Definitions_PANEL_KeyboardMapPaneTitle");
        FramePanel panel = new FramePanel(
          XManagerIcons.keyboardMapIconWhite,
          titleBaseText,
          new MiniToolBar(helpButton),
          scrollPane
        );
        panel.setTitleFont(titleFont);
        panel.applyMainTitleColorScheme();
        Bindings.bind(panel, TitleValue.create(titleBaseText, keyboardMapsPresentation.getNameField()));
        return panel;
    }

    // Font collection frame, the only definition editor that receives the modal prompt handler,
    // which is passed on to its detail panel together with the font presentation; the title
    // follows the selected collection name.
    private static FramePanel createFontCollectionPane(ModalPromptHandler promptHandler, XAdminFramePresentation admin) {
        SharedDefinitionPresentation defPresentation  = admin.getSharedDefinitionPresentation();
        FontPresentation fontPresentation = defPresentation.getFontCollectionsPresentation();
        JComponent fontCollectionPanel = new FontCollectionDetailPanel(promptHandler, fontPresentation);
        JScrollPane scrollPane = new JScrollPane(fontCollectionPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        HelpToolButton helpButton = new HelpToolButton(
                new LocalizedCommandAction(new ViewHelpCommand(null, "XAdminPage.FontCollectionPanel"),
                                           mgrResources,
                                           "DLG_BTN_UniversalHelp",
                                           XManagerIcons.helpSectionIcons
                ), new Insets(0, 0, 0, 0));
        final String titleBaseText = mgrResources.getString("MainFrameP_Definitions_PANEL_FontCollectionPaneTitle");
        FramePanel panel = new FramePanel(
          XManagerIcons.fontCollectionIconWhite,
          titleBaseText,
          new MiniToolBar(helpButton),
          scrollPane
        );
        panel.setTitleFont(titleFont);
        panel.applyMainTitleColorScheme();
        Bindings.bind(panel, TitleValue.create(titleBaseText, fontPresentation.getSelectedName()));
        return panel;
    }

    // Trusted host key frame; getSelectionPresentation is called twice, once for the info panel
    // and once for the title, and the title follows the selected entry's host value rather than a
    // name.
    private static FramePanel createHostKeyPane(XAdminFramePresentation admin) {
        SharedDefinitionPresentation defPresentation = admin.getSharedDefinitionPresentation();
        TrustedHostsPresentation trustedHostsPresentation = defPresentation.getTrustedHostsPresentation();
        JComponent hostKeyPanel = new HostKeyInfoPanel(trustedHostsPresentation.getSelectionPresentation());
        JScrollPane scrollPane = new JScrollPane(hostKeyPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        HelpToolButton helpButton = new HelpToolButton(
                new LocalizedCommandAction(new ViewHelpCommand(null, "XAdminPage.TrustedHostsPanel"),
                                           mgrResources,
                                           "DLG_BTN_UniversalHelp",
                                           XManagerIcons.helpSectionIcons
                ), new Insets(0, 0, 0, 0));
        final String titleBaseText = mgrResources.getString("MainFrameP_Definitions_PANEL_TrustedHostKeyPaneTitle");
        FramePanel panel = new FramePanel(
          XManagerIcons.hostKeyIconWhite,
          titleBaseText,
          new MiniToolBar(helpButton),
          scrollPane
        );
        panel.setTitleFont(titleFont);
        panel.applyMainTitleColorScheme();
        Bindings.bind(panel, TitleValue.create(titleBaseText, trustedHostsPresentation.getSelectionPresentation().getHost()));
        return panel;
    }

    // SOCKS proxy frame built on the proxy list's selection presentation, fetched once and shared
    // by the info panel and the title binding.
    private static FramePanel createSocksProxyPane(XAdminFramePresentation admin) {
        SharedDefinitionPresentation sharedPresentation = admin.getSharedDefinitionPresentation();
        SocksProxyPresentation proxyPresentation = sharedPresentation.getSocksProxyPresentation().getSelectionPresentation();
        JComponent socksProxyPanel = new SocksProxyInfoPanel(proxyPresentation);
        JScrollPane scrollPane = new JScrollPane(socksProxyPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        HelpToolButton helpButton = new HelpToolButton(
                new LocalizedCommandAction(new ViewHelpCommand(null, "XAdminPage.SocksProxyPanel"),
                                           mgrResources,
                                           "DLG_BTN_UniversalHelp",
                                           XManagerIcons.helpSectionIcons
                ), new Insets(0, 0, 0, 0));
        final String titleBaseText = mgrResources.getString("MainFrameP_Definitions_PANEL_SocksProxyPaneTitle");
        FramePanel panel = new FramePanel(
          XManagerIcons.socksProxyIconWhite,
          titleBaseText,
          new MiniToolBar(helpButton),
          scrollPane
        );
        panel.setTitleFont(titleFont);
        panel.applyMainTitleColorScheme();
        Bindings.bind(panel, TitleValue.create(titleBaseText,proxyPresentation.getName()));
        return panel;
    }

    // Builds the framed authentication pane around the domain authentication panel. Unlike the
    // definition frames, the panel is not wrapped in a scroll pane, and the title follows the same
    // connected-state rule as the navigation frame: prefix plus domain URL when connected, prefix
    // plus the not-connected caption otherwise.
    public static JComponent createAuthenticationPane(XAdminFramePresentation adminPresentation) {
        JPanel authPanel = new AuthenticationPanel(adminPresentation.getDomainAuthenticationPresentation());
        HelpToolButton helpButton = new HelpToolButton(
                new LocalizedCommandAction(
                        new ViewHelpCommand(null, "XAdminPage.DomainAuthentication"), resources, "DLG_BTN_UniversalHelp", XManagerIcons.helpSectionIcons
                ), new Insets(0, 0, 0, 0));
        final FramePanel fp = new FramePanel(XManagerIcons.domainPropertiesIconsWhite,
                                             resources.getString("MainFrameP_PANEL_NavigationPaneTitle"),
                                             new MiniToolBar(helpButton),
                                             authPanel);
        fp.setTitleFont(titleFont);
        fp.applyMainTitleColorScheme();
        // A new listener is added on each call and kept for as long as the connected model holds
        // it, so each frame built here keeps following the connection state.
        adminPresentation.getConnectedModel().addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                boolean connected = evt.getNewValue() != null && (Boolean) evt.getNewValue();
                String navPrefix = resources.getString("MainFrameP_PANEL_NavigationPaneTitle");
                if (connected) {
                    String connURL = adminPresentation.getDomainUrl().getValue();
                    fp.setTitle(navPrefix + " " + connURL);
                } else {
                    fp.setTitle(navPrefix + " " + resources.getString("NavigationP_CAPTION_DomainNotConnected"));
                }
            }
        });

        return fp;
    }

    /**
     * Composes the Status pane of the main window; tabs for the running sessions and the server nodes,
     * each a split pane, all in a FramePanel.
     *
     * @param adminPresentation the XAdminFramePresentation
     * @return the status pane
     */
    public static JComponent createStatusPane(XAdminFramePresentation adminPresentation) {
        // create components
        TabbedPane tabs = new TabbedPane();

        // running sessions
        RunningSessionPanel runningSessionPanel = new RunningSessionPanel(adminPresentation.getDomainStatusPresentation());
        // The right side shows the selected running session through a SessionInstancePanel for the
        // admin type, with true as its third argument, beside the running session list; both read
        // the same domain status presentation.
        JComponent spSession = new SessionInstancePanel(ApplicationType.X_ADMIN, adminPresentation.getDomainStatusPresentation().getSessionPresentation(), true);
        JSplitPane mainSplitter = LightSplitPane.createLightSplitPaneWithAutoSizingDivider(
            JSplitPane.HORIZONTAL_SPLIT, true, runningSessionPanel, spSession);
        // Each tab's splitter is bound to its own preference key, running sessions here and domain
        // nodes below, so the two divider positions are kept in separate properties.
        Bindings.bind(mainSplitter, adminPresentation.getPreferences().getMutableProperty(XAdminPreferences.RUNNING_SESSIONS_SPLITTER_LOCATION));
        tabs.createTab(DomainStatusTabEnum.RUNNING_SESSIONS,
                        resources.getString("GROUP_RunningSessions"),
                        XManagerIcons.sessionDefIcon,
                        mainSplitter);

        // server nodes
        SystemNodePanel systemNodePanel = new SystemNodePanel(adminPresentation.getDomainStatusPresentation());
        // The node tab mirrors the session tab: a system node list beside a node status panel
        // built on the node presentation.
        JComponent spNode = new NodeStatusPanel(adminPresentation.getDomainStatusPresentation().getNodePresentation());
        JSplitPane mainSplitter2 = LightSplitPane.createLightSplitPaneWithAutoSizingDivider(
            JSplitPane.HORIZONTAL_SPLIT, true, systemNodePanel, spNode);
        Bindings.bind(mainSplitter2, adminPresentation.getPreferences().getMutableProperty(XAdminPreferences.DOMAIN_NODES_SPLITTER_LOCATION));
        tabs.createTab(DomainStatusTabEnum.NODE_STATUS,
                 resources.getString("GROUP_ServerNodes"),
            XManagerIcons.nodeDefIcon,
                        mainSplitter2);

        // The selected tab is bound to the tab index held by the domain status presentation, whose
        // values are the DomainStatusTabEnum constants the two tabs were created with.
        Bindings.bind(tabs, adminPresentation.getDomainStatusPresentation().getTabbedPaneIndex());

        // The filler puts 5 pixels between the toolbar and the tabs; outer pads the whole block by
        // 5 pixels on top and 10 on the other sides, with the toolbar above the tabs.
        JPanel filler = new JPanel(new BorderLayout());
        filler.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
        filler.add(tabs, BorderLayout.CENTER);
        JPanel outer = new JPanel(new BorderLayout());
        outer.setBorder(BorderFactory.createEmptyBorder(5,10,10,10));
        outer.add(createStatusToolBar(adminPresentation), BorderLayout.NORTH);
        outer.add(filler, BorderLayout.CENTER);
        HelpToolButton helpButton = new HelpToolButton(
                new LocalizedCommandAction(
                        new ViewHelpCommand(null, "XAdminPage.DomainStatus"), resources, "DLG_BTN_UniversalHelp", XManagerIcons.helpSectionIcons
                ), new Insets(0, 0, 0, 0));
        // The title prefix here comes from the manager bundle, while the not-connected caption in
        // the listener below still comes from the admin bundle; the other three domain frames take
        // both texts from the admin bundle.
        final FramePanel statusFrame = new FramePanel(XManagerIcons.domainPropertiesIconsWhite,
                                                      mgrResources.getString("MainFrameP_PANEL_NavigationPaneTitle"),
                                                      new MiniToolBar(helpButton),
                                                      outer);
        statusFrame.applyMainTitleColorScheme();
        statusFrame.setTitleFont(titleFont);

        // Same title rule as the other domain frames: a true new value gives the prefix, a space
        // and the domain URL; false or null gives the prefix, a space and the caption.
        adminPresentation.getConnectedModel().addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                boolean connected = evt.getNewValue() != null && (Boolean) evt.getNewValue();
                String navPrefix = mgrResources.getString("MainFrameP_PANEL_NavigationPaneTitle");
                if (connected) {
                    String connURL = adminPresentation.getDomainUrl().getValue();
                    statusFrame.setTitle(navPrefix + " " + connURL);
                } else {
                    statusFrame.setTitle(navPrefix + " " + resources.getString("NavigationP_CAPTION_DomainNotConnected"));
                }
            }
        });

        return statusFrame;
    }

    // Builds the framed domain composition pane: the composition panel, given the prompt handler
    // and the composition presentation, sits in a borderless scroll pane with a 10-pixel step
    // under a help button, and its title follows the same connected-state listener as the
    // navigation and authentication frames.
    public static JComponent createCompositionPane(ModalPromptHandler promptHandler, XAdminFramePresentation adminPresentation) {
        JPanel navPane = new DomainCompositionPanel(promptHandler, adminPresentation.getDomainCompositionPresentation());
        JScrollPane scroll = new JScrollPane(navPane);
        scroll.setBorder(null);
        scroll.getVerticalScrollBar().setUnitIncrement(10);
        HelpToolButton helpButton = new HelpToolButton(
                new LocalizedCommandAction(
                        new ViewHelpCommand(null, "XAdminPage.DomainComposition"), resources, "DLG_BTN_UniversalHelp", XManagerIcons.helpSectionIcons
                ), new Insets(0, 0, 0, 0));
        final FramePanel fp = new FramePanel(XManagerIcons.domainPropertiesIconsWhite,
                                             resources.getString("MainFrameP_PANEL_NavigationPaneTitle"),
                                             new MiniToolBar(helpButton),
                                             scroll);
        fp.setTitleFont(titleFont);
        fp.applyMainTitleColorScheme();
        adminPresentation.getConnectedModel().addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                boolean connected = evt.getNewValue() != null && (Boolean) evt.getNewValue();
                String navPrefix = resources.getString("MainFrameP_PANEL_NavigationPaneTitle");
                if (connected) {
                    String connURL = adminPresentation.getDomainUrl().getValue();
                    fp.setTitle(navPrefix + " " + connURL);
                } else {
                    fp.setTitle(navPrefix + " " + resources.getString("NavigationP_CAPTION_DomainNotConnected"));
                }
            }
        });

        return fp;
    }
}
