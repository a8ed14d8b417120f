/*
 * Builds the application's main window from a frame presentation: a navigation pane of
 * preference-driven sections, a card panel of definition editors, a toolbar, a task list and a
 * menu bar. The constructor pairs each dialog presentation with its window factory, builds one
 * editor card per Editor value through makeFrame, and then lays out the parts. In execute-only
 * mode only the navigation pane fills the center, and the Tools menu and trash button are left
 * out. Listeners on the connected model and the trash size keep the navigation title and the trash
 * icon current. excessHeight is shared with SectionFactory and read when the navigation minimum
 * size and the window bounds are set.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationFrame;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.EnhancedActionButton;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.HelpToolButton;
import com.meldavex.rx.guiutils.components.LightSplitPane;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.components.SectionBar;
import com.meldavex.rx.guiutils.components.SectionPane;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.TitleValue;
import com.meldavex.rx.xadmin.view.AdminPaneFactory;
import com.meldavex.rx.xmanager.model.app.XManagerModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.NavPanePreferences;
import com.meldavex.rx.xmanager.model.prefs.NavSectionElement;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.model.session.XSessionInstanceNode;
import com.meldavex.rx.xmanager.present.app.frame.Editor;
import com.meldavex.rx.xmanager.present.app.frame.XManagerFramePresentation;
import com.meldavex.rx.xmanager.present.client.StartClientDialogPresentation;
import com.meldavex.rx.xmanager.view.client.ClientDefinitionPanel;
import com.meldavex.rx.xmanager.view.client.StartClientDialog;
import com.meldavex.rx.xmanager.view.color.ColorSchemeDialog;
import com.meldavex.rx.xmanager.view.font.FontCollectionDialog;
import com.meldavex.rx.xmanager.view.io.ExportDefinitionsDialog;
import com.meldavex.rx.xmanager.view.io.ImportDefinitionsDialog;
import com.meldavex.rx.xmanager.view.keyboardmap.KeyboardMapsDialog;
import com.meldavex.rx.xmanager.view.keys.TrustedHostsDialog;
import com.meldavex.rx.xmanager.view.keys.UserKeySourcesDialog;
import com.meldavex.rx.xmanager.view.launchgroup.LaunchGroupsPanel;
import com.meldavex.rx.xmanager.view.proxies.SocksProxyConfDialog;
import com.meldavex.rx.xmanager.view.session.SessionDefinitionPanel;
import com.meldavex.rx.xmanager.view.session.SessionInstancePanel;
import com.meldavex.rx.xmanager.view.task.TaskDialogManager;
import com.meldavex.rx.xmanager.view.task.TaskListView2;
import com.meldavex.rx.xmanager.view.xdmcp.XdmcpSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class XManagerMainFrame extends PresentationFrame<XManagerFramePresentation<? extends XManagerModel>> {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Pixels per scroll step for every scroll pane here; the two session-instance cards also pass
     * it to makeFrame as their border inset.
     */
    public static final int VERTICAL_SCROLL_UNIT_INCREMENT = 10;

    /**
     * Each call makes a new factory with its own minimize flag, so minimizeOnFirstOpen affects
     * only the first frame that factory creates.
     */
    public static <PresentationType extends XManagerFramePresentation<? extends XManagerModel>> WindowFactory<PresentationType> getFactory(ModalPromptHandler modalPromptHandler, boolean minimizeOnFirstOpen) {
        return new Factory<PresentationType>(modalPromptHandler, minimizeOnFirstOpen);
    }

    /**
     * The minimize field is not final because create clears it after the first frame it builds.
     */
    private static class Factory<PresentationType extends XManagerFramePresentation<? extends
            XManagerModel>> extends AbstractWindowFactory<PresentationType> {
        private final ModalPromptHandler modalPromptHandler;
        private boolean minimize;

        private Factory(ModalPromptHandler modalPromptHandler, boolean minimize) {
            this.modalPromptHandler = modalPromptHandler;
            this.minimize = minimize;
        }

        /**
         * The parent window is not used; every frame is built from the presentation and the prompt
         * handler alone.
         */
        public XManagerMainFrame create(Window parent, PresentationType presentation) {
            XManagerMainFrame frame = new XManagerMainFrame(presentation, modalPromptHandler);
            if (minimize) {
                frame.setExtendedState(ICONIFIED);    // Create the first frame minimized...
                minimize = false;                     // ...but not any following ones.
            }
            return frame;
        }
    }

    private final ResourceBundle resources;

    private final TaskDialogManager taskDialogManager = new TaskDialogManager();

    private final FramePanel navPanel;
    private final CardPanel editorPanel;

    /**
     * Starts at 0 and is handed to SectionFactory for the sessions, clients, XDMCP and
     * launch-group sections; this class only reads it with getValue, in createNavigationFrame and
     * in bindDialogBounds.
     */
    private final MutableValue<Integer> excessHeight;

    private final XManagerFramePresentation<? extends XManagerModel> mp;

    /**
     * Field setup order matters: mp, excessHeight and resources must be set before
     * createNavigationFrame, navPanel before updateConnectedState, editorPanel before the first
     * makeFrame, and taskDialogManager's factories before createTaskStatusPane.
     */
    public XManagerMainFrame(XManagerFramePresentation<? extends XManagerModel> presentation, ModalPromptHandler modalPromptHandler) throws HeadlessException {
        // The presentation's exit command goes to the superclass together with the prompt handler.
        super(presentation, presentation.getExitCommand(), modalPromptHandler);

        mp = presentation;
        // Set before createNavigationFrame, because both that method and MySectionBarFactory read
        // this holder.
        excessHeight = ValueHolder.create(0);

        // Loaded before any getString call, including those made inside createNavigationFrame and
        // makeFrame.
        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(mp.getApplicationName());
        // Domain mode picks a different frame icon list; the same isDomainMode test also chooses
        // the toolbar join label and the navigation help key.
        setIconImages(mp.getApplicationType().isDomainMode() ? XManagerIcons.xmgrdcFrameImageList : XManagerIcons.xmgrFrameImageList);

        // Each call passes this frame, one dialog presentation from the frame presentation and the
        // factory for that dialog's window.
        WindowController.create(this, presentation.getPreferencesDialog(), EditPreferencesDialog.getFactory(presentation.getApplicationType()));
        WindowController.create(this, presentation.getChangePasswordDialog(), ChangeMyPasswordDialog.getFactory());
        WindowController.create(this, presentation.getLogonPropertiesDialog(), LogonPropertiesDialog.getFactory());
        WindowController.create(this, presentation.getColorSchemesDialog(), ColorSchemeDialog.getFactory());
        WindowController.create(this, presentation.getKeyboardMapsDialog(), KeyboardMapsDialog.getFactory());
        WindowController.create(this, presentation.getFontCollectionsDialog(), FontCollectionDialog.getFactory());
        WindowController.create(this, presentation.getTrustedHostsDialog(), TrustedHostsDialog.getFactory());
        WindowController.create(this, presentation.getUserKeySourcesDialog(), UserKeySourcesDialog.getFactory());
        WindowController.create(this, presentation.getSocksProxyConfsDialog(), SocksProxyConfDialog.getFactory());
        WindowController.create(this, presentation.getTrashcanDialog(), TrashcanDialog.getFactory());
        WindowController.create(this, presentation.getImportDialog(), ImportDefinitionsDialog.getFactory());
        WindowController.create(this, presentation.getExportDialog(), ExportDefinitionsDialog.getFactory());

        // Tasks whose presentation is a StartClientDialogPresentation get StartClientDialog
        // windows; this manager is later given to the task list view.
        taskDialogManager.addFactory(StartClientDialogPresentation.class, StartClientDialog.getFactory());

        // Built before the editor cards; it does not touch editorPanel, but updateConnectedState
        // later sets its title.
        navPanel = createNavigationFrame();

        // One zero-inset object shared by all the help buttons built here.
        Insets buttonInsets = new Insets(0, 0, 0, 0);
        HelpToolButton clientHelp =
                new HelpToolButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.ClientDefinition"),
                        resources, "DLG_BTN_UniversalHelp", XManagerIcons.helpSectionIcons), buttonInsets);
        // The session help button comes from AdminPaneFactory rather than being built from a help
        // page key like the others.
        HelpToolButton sessionHelp = AdminPaneFactory.getSessionToolButton(this, presentation.getSessionDefinitionPresentation(), resources);
        HelpToolButton sessionStatusHelp =
                new HelpToolButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.SessionStatus"), resources,
                        "DLG_BTN_UniversalHelp", XManagerIcons.helpSectionIcons), buttonInsets);
        HelpToolButton offeredHelp =
                new HelpToolButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.OfferedSession"), resources,
                        "DLG_BTN_UniversalHelp", XManagerIcons.helpSectionIcons), buttonInsets);
        HelpToolButton xdmcpHelp =
                new HelpToolButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.XDMCPDefinition"), resources,
                        "DLG_BTN_UniversalHelp", XManagerIcons.helpSectionIcons), buttonInsets);
        HelpToolButton launchGroupHelp =
                new HelpToolButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.LaunchGroupDefinition"), resources,
                        "DLG_BTN_UniversalHelp", XManagerIcons.helpSectionIcons), buttonInsets);

        // Must exist before the first makeFrame call, since makeFrame adds each card to it.
        editorPanel = new CardPanel();

        // Each call adds one card keyed by its Editor constant; definition cards use a border
        // inset of 0, session-instance cards an inset of 10.
        makeFrame(XManagerIcons.clientDefIconWhite, resources.getString("MainFrameP_Definitions_PANEL_ClientSettingsPaneTitle"), new MiniToolBar(clientHelp), new ClientDefinitionPanel(
                mp.getClientDefinitionPresentation()), 0, presentation.getClientDefinitionPresentation().getName(), Editor.ClientDefinition);
        makeFrame(XManagerIcons.sessionDefIconWhite, resources.getString("MainFrameP_Definitions_PANEL_SessionSettingsPaneTitle"), new MiniToolBar(sessionHelp), new SessionDefinitionPanel(
                mp.getApplicationType(), mp.getSessionDefinitionPresentation(), true), 0,
                presentation.getSessionDefinitionPresentation().getName(), Editor.SessionDefinition);
        // The title name comes from the instance presentation's session name label rather than
        // from a getName component.
        makeFrame(XManagerIcons.sessionDefIconWhite, resources.getString("MainFrameP_Definitions_PANEL_SessionStatusPaneTitle"), new MiniToolBar(sessionStatusHelp), new SessionInstancePanel(
                mp.getApplicationType(), mp.getSessionInstancePresentation(), false), VERTICAL_SCROLL_UNIT_INCREMENT, presentation.getSessionInstancePresentation().getInstancePresentation().getSessionNameLabel(),
                Editor.SessionInstance);
        // The shared-session card reuses the session settings title and gets a text field over an
        // empty string as its name component, so that part of its bound title starts empty.
        makeFrame(XManagerIcons.sessionDefIconWhite, resources.getString("MainFrameP_Definitions_PANEL_SessionSettingsPaneTitle"), new MiniToolBar(offeredHelp), new SessionInstancePanel(
                mp.getApplicationType(), mp.getSharedSessionsPresentation().getSelectionPresentation(), false),
                VERTICAL_SCROLL_UNIT_INCREMENT, TextField.create(ValueHolder.create("")), Editor.SharedSession);
        makeFrame(XManagerIcons.xdmcpDefIconWhite, resources.getString("MainFrameP_Definitions_PANEL_XDMCPSettingsPaneTitle"), new MiniToolBar(xdmcpHelp), new XdmcpSettingsPanel(
                mp.getXdmcpDefinitionPresentation()), 0, presentation.getXdmcpDefinitionPresentation().getName(), Editor.XDMCPDefinition);
        makeFrame(XManagerIcons.launchGroupDefIconWhite, resources.getString("MainFrameP_Definitions_PANEL_LaunchGroupSettingsPaneTitle"), new MiniToolBar(launchGroupHelp), new LaunchGroupsPanel(
                mp.getLaunchGroupDefinitionPresentation()), 0, presentation.getLaunchGroupDefinitionPresentation().getName(),
                Editor.LaunchGroupDefinition);

        // The bold 12-point SansSerif title is used only when the corporate font is off; makeFrame
        // applies the same rule to each card.
        if (!Platform.useCorporateFont()) {
            navPanel.setTitleFont(new Font("SansSerif", Font.BOLD, 12));
        }

        JPanel content = (JPanel) getContentPane();

        // In execute-only mode the editor cards are still built but never added to the window, and
        // no splitter exists.
        if (!presentation.isExecuteOnly()) {
            // The shown card follows the presentation's selection editor.
            Bindings.bind(editorPanel, presentation.getSelectionEditor());

            JSplitPane mainSplitter = LightSplitPane.createLightSplitPaneWithAutoSizingDivider(JSplitPane.HORIZONTAL_SPLIT, true, navPanel, editorPanel);
            // The divider position is bound to a preference, so it is stored across runs.
            Bindings.bind(mainSplitter, mp.getPreferences().getMutableProperty(BasicPreferences.MAIN_FRAME_SPLITTER_LOCATION));
            content.add(mainSplitter, BorderLayout.CENTER);
        }
        else {
            content.add(navPanel, BorderLayout.CENTER);
        }

        // Toolbar on top and task list at the bottom in both modes.
        content.add(createMainToolBar(), BorderLayout.NORTH);
        content.add(createTaskStatusPane(), BorderLayout.SOUTH);

        JMenuBar menu = new JMenuBar();
        menu.add(MenuBuilder.buildFileMenu(mp, resources));
        menu.add(MenuBuilder.buildActionMenu(mp, resources));
        // The Tools menu is left out in execute-only mode; File, Action and Help are always added.
        if (!mp.isExecuteOnly()) {
            menu.add(MenuBuilder.buildToolsMenu(mp, resources));
        }
        menu.add(MenuBuilder.buildHelpMenu(mp, resources, this));
        setJMenuBar(menu);

        MenuBuilder.registerScreenMenus(mp, resources, this);

        content.setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));

        // The listener covers later changes only; the direct call right after it sets the initial
        // title.
        mp.getConnectedModel().addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateConnectedState();
            }
        });
        updateConnectedState();

        // excessHeight is read once, after the navigation sections have been created, and only
        // that value is passed.
        bindDialogBounds(mp.getPreferences().getMutableProperty(BasicPreferences.MAIN_FRAME_RECTANGLE), excessHeight.getValue());

        // Logs the state of the selected session instance
        Action actionListener = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // instanceof is false for a null node, so an empty selection and nodes of other
                // types do nothing.
                if (mp.getSessionsTreePresentation().getSelection().getNode() instanceof XSessionInstanceNode) {
                    XSessionInstanceNode node = (XSessionInstanceNode) mp.getSessionsTreePresentation().getSelection().getNode();
                    node.getInstance().logState();
                }
            }
        };

        // The string is only the key linking the input map entry to the action map entry below.
        Object ctrlAltLActionKey = "ctrl-alt-L";
        // Ctrl+Alt+L fires while focus is anywhere inside the navigation panel, not only on the
        // panel itself.
        navPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), ctrlAltLActionKey);
        navPanel.getActionMap().put(ctrlAltLActionKey, actionListener);
    }

    /**
     * Wraps content in a scroll pane inside a titled FramePanel, fixes its minimum size at its
     * current preferred size and registers it as the card for definition.
     */
    private FramePanel makeFrame(Icon icon, String title, JToolBar toolBar, JComponent content, int inset, Component<String> name, Editor definition) {
        JScrollPane scrollPane = new JScrollPane(content);
        FramePanel result = new FramePanel(icon, title, toolBar, scrollPane);
        // The inset becomes an empty border on all four sides; 0 for definition cards and 10 for
        // session-instance cards.
        scrollPane.setBorder(BorderFactory.createEmptyBorder(inset, inset, inset, inset));
        scrollPane.getVerticalScrollBar().setUnitIncrement(VERTICAL_SCROLL_UNIT_INCREMENT);
        if (!Platform.useCorporateFont()) {
            result.setTitleFont(new Font("SansSerif", Font.BOLD, 12));
        }

        // The frame title is bound to the fixed title text combined with the live name component.
        Bindings.bind(result, TitleValue.create(title, name));
        logger.debug("makeFrame: {} content min={}, content pref={}, result.pref={}", definition.name(), content.getMinimumSize(), content
                .getPreferredSize(), result.getPreferredSize());
        // A copy is used so the minimum size is a separate Dimension object; the card then cannot
        // be laid out smaller than its size at construction.
        Dimension preferredSize = new Dimension(result.getPreferredSize());
        result.setMinimumSize(preferredSize);
        result.applyMainTitleColorScheme();

        // The Editor constant is the card key that the selection editor binding switches between.
        editorPanel.addCard(result, definition);
        logger.debug("makeFrame: editorPanel.min={}, editorPanel.pref={}", editorPanel.getMinimumSize(), editorPanel.getPreferredSize());
        return result;
    }

    @Nullable
    private JToolBar createMainToolBar() {
        JToolBar toolbar = new JToolBar() {
            // Each toolbar button is an EnhancedActionButton that puts text below the icon.
            protected JButton createActionComponent(Action a) {
                JButton actionButton = new EnhancedActionButton();

                // Text is hidden only for a non-null action with a small or large icon; icon-less
                // actions keep their text.
                if (a != null && (a.getValue(Action.SMALL_ICON) != null || a.getValue(Action.LARGE_ICON_KEY) != null)) {
                    actionButton.setHideActionText(true);
                }
                actionButton.setHorizontalTextPosition(JButton.CENTER);
                actionButton.setVerticalTextPosition(JButton.BOTTOM);

                // Not focusable, so clicking a toolbar button leaves keyboard focus where it was.
                actionButton.setFocusable(false);
                return actionButton;
            }
        };

        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        toolbar.add(new LocalizedCommandAction(mp.getGenericStartCommand(), resources, "MainFrameP_COMMAND_StartGeneric", XManagerIcons.startIcons));
        toolbar.add(new LocalizedCommandAction(mp.getGenericStopCommand(), resources, "SessionNavP_BTN_StopSession", XManagerIcons.stopIcons));
        toolbar.addSeparator();

        // Both branches bind the same join command; only the label key differs between domain and
        // standalone mode.
        if (mp.getApplicationType().isDomainMode()) {
            toolbar.add(new LocalizedCommandAction(mp.getGenericJoinCommand(), resources, "SessionNavP_BTN_PeerJoinSession", XManagerIcons.joinSessionIcons));
        }
        else {
            toolbar.add(new LocalizedCommandAction(mp.getGenericJoinCommand(), resources, "SessionNavP_BTN_JoinSession", XManagerIcons.joinSessionIcons));
        }

        toolbar.add(new LocalizedCommandAction(mp.getGenericLeaveCommand(), resources, "SessionNavP_BTN_LeaveSession", XManagerIcons.leaveSessionIcons));

        // Built even in execute-only mode, where it is never added, because the trash-size
        // listener below still updates it.
        final LocalizedCommandAction openTrashAction = new LocalizedCommandAction(mp.getTrashcanDialog().getOpenCommand(), resources, "MainFrameP_COMMAND_Trashcan", XManagerIcons.trashcanEmptyIcons);

        if (!mp.isExecuteOnly()) {
            toolbar.addSeparator();
            toolbar.add(openTrashAction);
        }

        // Keeps the icon in step with later trash size changes; the direct call below sets the
        // starting icon.
        mp.getTrashSize().addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateTrashToolbarIcon(openTrashAction);
            }
        });
        updateTrashToolbarIcon(openTrashAction);

        return toolbar;
    }

    /**
     * A null or zero count shows the empty trashcan; for example a count of 3 shows the full one.
     */
    private void updateTrashToolbarIcon(LocalizedCommandAction ca) {
        Integer count = mp.getTrashSize().getValue();
        ca.setIconSet(count != null && count != 0 ? XManagerIcons.trashcanFullIcons : XManagerIcons.trashcanEmptyIcons);
    }

    /**
     * The task list height is clamped to a third of the content pane height after each resize, for
     * example 300 pixels for a 900-pixel pane.
     */
    private JComponent createTaskStatusPane() {
        final TaskListView2 taskListView = new TaskListView2(mp.getTaskListPresentation().getPresentations(), taskDialogManager);

        getContentPane().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                taskListView.setClampedHeight(getContentPane().getSize().height / 3);
            }
        });

        return taskListView;
    }

    /**
     * Builds the navigation pane from the nav-pane preferences: the section list is mirrored into
     * SectionBars through MySectionBarFactory, and the exclusive-expand flag is bound along with
     * it.
     */
    private FramePanel createNavigationFrame() {
        SectionPane navPane = new SectionPane();

        ObservableList<SectionBar> sections = MirroredList.create(mp.getPreferences().getProperty(XManagerPreferences.NAV_PANE_PREFERENCES, NavPanePreferences.SECTION_LIST), new MySectionBarFactory());
        Value<Boolean> exclusive = mp.getPreferences().getProperty(XManagerPreferences.NAV_PANE_PREFERENCES, NavPanePreferences.EXCLUSIVE_EXPAND);
        Bindings.bind(navPane, sections, exclusive);

        JScrollPane scroll = new JScrollPane(navPane);
        // A null border removes the scroll pane's own border inside the frame panel.
        scroll.setBorder(null);
        scroll.getVerticalScrollBar().setUnitIncrement(VERTICAL_SCROLL_UNIT_INCREMENT);

        FramePanel framePanel = new FramePanel(XManagerIcons.domainPropertiesIconsWhite, resources.getString("MainFrameP_PANEL_NavigationPaneTitle"), null, scroll, mp.getApplicationType().isDomainMode() ? "XManager.Navigation.DomainDefinitions" : "XManager.Navigation.MyDefinitions");
        framePanel.applyMainTitleColorScheme();

        // The scrollbar is forced on while measuring, so the preferred width includes its width;
        // the policy goes back to as-needed afterwards.
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        Dimension size = framePanel.getPreferredSize();
        // Height is reduced by excessHeight; for a preferred size of 240 by 600 and excessHeight 0
        // the minimum is 240 by 600.
        size = new Dimension(size.width, size.height - excessHeight.getValue());
        framePanel.setMinimumSize(size);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        return framePanel;
    }

    /**
     * Three cases: connected in standalone mode shows the standalone title alone, connected in
     * domain mode shows the navigation title, a space and the domain URL, and disconnected shows
     * the navigation title, a space and the not-connected caption.
     */
    private void updateConnectedState() {
        boolean connected = mp.isConnected();
        String navPrefix = resources.getString("MainFrameP_PANEL_NavigationPaneTitle");
        if (connected) {
            if (!mp.getApplicationType().isDomainMode()) {
                navPanel.setTitle(resources.getString("MainFrameP_PANEL_StandaloneNavigationPaneTitle"));
            }
            else {
                String connURL = mp.getDomainUrl().getValue();
                navPanel.setTitle(navPrefix + " " + connURL);
            }
        }
        else {
            navPanel.setTitle(navPrefix + " " + resources.getString("NavigationP_CAPTION_DomainNotConnected"));
        }
    }

    /**
     * An inner class because it reads mp and excessHeight; it is called for each element of the
     * mirrored section preference list.
     */
    private class MySectionBarFactory implements MirroredElementFactory<NavSectionElement, SectionBar> {
        public SectionBar create(NavSectionElement element) {
            Bean<NavSectionElement> bean = BeanHolder.create(element);
            // Expanded is taken as a mutable property and visible as a read-only one; both are
            // bound to the section below.
            MutableValue<Boolean> expanded = bean.getMutableProperty(NavSectionElement.EXPANDED);
            Value<Boolean> visible = bean.getProperty(NavSectionElement.VISIBLE);
            SectionBar section;

            switch (element.getType()) {
                case SESSIONS:
                    section = SectionFactory.createSessionDefinitionSection(mp, excessHeight);
                    break;
                case OFFERED_SESSIONS:
                    section = SectionFactory.createSharedSessionSection(mp);
                    break;
                case CLIENTS:
                    section = SectionFactory.createClientSection(mp, excessHeight);
                    break;
                case XDMCP_CONNECTIONS:
                    section = SectionFactory.createXDMCPSection(mp, excessHeight);
                    // XDMCP visibility is the element's VISIBLE flag and not rweb mode; the mode
                    // is a constant read once, so in rweb mode the section stays hidden even when
                    // VISIBLE is true.
                    visible = Expression.and(bean.getProperty(NavSectionElement.VISIBLE), Expression.not(Expression
                            .constant(mp.getApplicationType().isRwebMode())));
                    break;
                case LAUNCH_GROUPS:
                    section = SectionFactory.createLaunchGroupSection(mp, excessHeight);
                    break;
                default:
                    // Any section type without a case here throws, so a new type needs its own
                    // branch.
                    throw new IllegalStateException("Unexpected section type: " + element.getType());
            }

            // Auto-scroll is turned on for every section type.
            section.setAutoScrollEnabled(true);
            Bindings.bind(section, expanded, visible);
            return section;
        }
    }
}
