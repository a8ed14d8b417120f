/*
 * Lists user key sources on the left and shows a details card for the selected source's type on
 * the right. The list, toolbar actions, shortcuts and details card panel all take their data and
 * behaviour from a UserKeySourcesPresentation. The list model comes from its source list, each
 * add, delete and move action from one of its commands, and the visible details card from its
 * selection type. The constructor must build the layout first, then the actions, toolbar and
 * shortcuts, then the four details cards, and only then bind. The panel is its own layout root and
 * sends focus requests to the source list.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.MenuButtonAction;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MenuButton;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.components.TitledSeparator;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.present.keys.UserKeySourcesPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Panel listing the user key sources, with a details card for the selected source.
 */
public class UserKeySourcesPanel extends JPanel {
	private JPanel mainPanel;
	private FramePanel userKeySourcesFrame;
	private CardPanel detailsPanel;

	/**
	 * Single-selection list; its model is supplied in bindComponents, not here.
	 */
	private final JList sourcesList;

	private final ResourceBundle resources;
	/**
	 * Each action is created with localized text (and icons for some) but gets its behaviour only
	 * when bindComponents binds a command to it.
	 */
	private final LocalizedCommandAction addSourceAction;
	private final LocalizedCommandAction addRXASourceAction;
	private final LocalizedCommandAction addDirectorySourceAction;
	private final LocalizedCommandAction addWindowsSourceAction;
	private final LocalizedCommandAction addPKCS11SourceAction;
	private final LocalizedCommandAction deleteSourceAction;
	private final LocalizedCommandAction moveUpAction;
	private final LocalizedCommandAction moveDownAction;

	private final UserKeySourcesPresentation presentation;

	private void createUIComponents() {
		// Makes this panel the layout root, so the layout and children set in $$$setupUI$$$ go
		// onto the panel itself; it must run before mainPanel is first used.
		this.mainPanel = this;
	}

	public UserKeySourcesPanel(UserKeySourcesPresentation presentation) {
		// Runs first: it creates userKeySourcesFrame and detailsPanel, which the rest of the
		// constructor uses.
		$$$setupUI$$$();

		this.resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
		addSourceAction = new LocalizedCommandAction(null, resources, "COMMAND_AddSource", XManagerIcons.newMiniIcons);
		addRXASourceAction = new LocalizedCommandAction(null, resources, "COMMAND_AddRXASource");
		addDirectorySourceAction = new LocalizedCommandAction(null, resources, "COMMAND_AddDirectorySource");
		addWindowsSourceAction = new LocalizedCommandAction(null, resources, "COMMAND_AddWindowsSource");
		addPKCS11SourceAction = new LocalizedCommandAction(null, resources, "COMMAND_AddPKCS11Source");
		deleteSourceAction = new LocalizedCommandAction(null, resources, "COMMAND_RemoveSource", XManagerIcons.deleteMiniIcons);
		moveUpAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
		moveDownAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);

		this.presentation = presentation;
		sourcesList = new JList();
		sourcesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		userKeySourcesFrame.setContent(sourcesList);

		final MiniToolBar toolBar = new MiniToolBar();
		// The menu button's own face is addSourceAction; the per-type add actions become its menu
		// items.
		final MenuButton addMenuButton = new MenuButton(addSourceAction);
		addMenuButton.addItem(addRXASourceAction);
		addMenuButton.addItem(addDirectorySourceAction);
		// The Windows certificate store item is offered only on Windows and outside FIPS mode, yet
		// its action and its WINDOWS details card are still created and bound in every case.
		if (Platform.isWindows() && !RXSecurity.isFipsMode()) {
			addMenuButton.addItem(addWindowsSourceAction);
		}
		addMenuButton.addItem(addPKCS11SourceAction);
		toolBar.add(addMenuButton);
		toolBar.addToolButton(deleteSourceAction);
		toolBar.addToolButton(moveUpAction);
		toolBar.addToolButton(moveDownAction);
		userKeySourcesFrame.setToolBar(toolBar);

		// Shortcuts on the frame: Ctrl+Up and Ctrl+Down go to the move actions, Ctrl+= to a
		// MenuButtonAction wrapping the add menu button, and Ctrl+- to delete; they use the same
		// action objects as the toolbar buttons.
		userKeySourcesFrame.registerKeyboardAction(moveUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK));
		userKeySourcesFrame.registerKeyboardAction(moveDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK));
		userKeySourcesFrame.registerKeyboardAction(new MenuButtonAction(addMenuButton), KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
		userKeySourcesFrame.registerKeyboardAction(deleteSourceAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));

		if (Platform.useCorporateFont()) {
			userKeySourcesFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
		}

		// One details card per source type, keyed by UserKeySourceType (the RXA panel under
		// REFLECTION). Each is wrapped with a localized heading and built on its own
		// sub-presentation from the panel's presentation.
		final JPanel rxaUserKeysPanel = createTitledPanel(resources.getString("LABEL_RXASource"), new RXAUserKeySourcePanel(presentation.getRxaSourcePresentation()));
		detailsPanel.addCard(rxaUserKeysPanel, UserKeySourceType.REFLECTION);

		final JPanel directoryUserKeysPanel = createTitledPanel(resources.getString("LABEL_DirectorySource"), new DirectoryUserKeySourcePanel(presentation.getDirectorySourcePresentation()));
		detailsPanel.addCard(directoryUserKeysPanel, UserKeySourceType.DIRECTORY);

		final JPanel windowsUserKeysPanel = createTitledPanel(resources.getString("LABEL_WindowsCertificateStore"), new WindowsUserKeySourcePanel(presentation.getWindowsSourcePresentation()));
		detailsPanel.addCard(windowsUserKeysPanel, UserKeySourceType.WINDOWS);

		final JPanel pkcs11UserKeysPanel = createTitledPanel(resources.getString("LABEL_PKCS11Provider"), new PKCS11UserKeySourcePanel(presentation.getPkcs11SourcePresentation()));
		detailsPanel.addCard(pkcs11UserKeysPanel, UserKeySourceType.PKCS11);

		bindComponents();
		// Asks for list focus at construction; the hosting dialog asks again through requestFocus
		// when this panel is shown.
		sourcesList.requestFocusInWindow();
	}

	protected void bindComponents() {
		// The list contents come from the presentation's source list, turned into a list model by
		// the shared UserKeySourceListModelFactory.
		Bindings.bind(sourcesList, presentation.getUserKeySourceList(), UserKeySourceListModelFactory.getInstance());

		// The top-level add action gets an always-enabled command that does nothing, so the menu
		// button stays enabled while the per-type items carry the real commands.
		Bindings.bind(addSourceAction, new DummyCommand());
		Bindings.bind(addSourceAction, new DummyCommand());
		Bindings.bind(addRXASourceAction, presentation.getAddRXASourceCommand());
		Bindings.bind(addDirectorySourceAction, presentation.getAddDirectorySourceCommand());
		Bindings.bind(addWindowsSourceAction, presentation.getAddWindowsSourceCommand());
		Bindings.bind(addPKCS11SourceAction, presentation.getAddPKCS11SourceCommand());
		Bindings.bind(deleteSourceAction, presentation.getDeleteCommand());
		Bindings.bind(moveUpAction, presentation.getUpCommand());
		Bindings.bind(moveDownAction, presentation.getDownCommand());

		// The selection type chooses the visible card among those added under the matching
		// UserKeySourceType keys in the constructor.
		Bindings.bind(detailsPanel, presentation.getSelectionType());
	}

	/**
	 * Always-enabled command that does nothing.
	 */
	private static final class DummyCommand extends AbstractVoidCommand {
		private DummyCommand() {super(Expression.TRUE);}

		@Override
		protected void executeImpl() {
		}
	}

	private static JPanel createTitledPanel(String title, JPanel panel) {
		// A BorderLayout with a 4-pixel vertical gap puts the heading separator above the content,
		// and the content takes the remaining space.
		JPanel titledPanel = new JPanel();
		titledPanel.setLayout(new BorderLayout(0, 4));
		titledPanel.add(new TitledSeparator(title), BorderLayout.NORTH);
		titledPanel.add(panel, BorderLayout.CENTER);
		return titledPanel;
	}

	@Override
	public void requestFocus() {
		// Any focus request for the panel lands on the source list; requestFocusInWindow does not
		// try to change the focused window.
		sourcesList.requestFocusInWindow();
	}

	/**
	 * Builds the panel's component tree.
	 */
	private void $$$setupUI$$$() {
		createUIComponents();
		// Three columns: the source frame at its preferred width, a 10dlu gap, and the details
		// panel, which takes all extra width; a single row grows vertically.
		mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:10dlu:noGrow,fill:d:grow", "center:max(d;4px):grow"));
		userKeySourcesFrame = new FramePanel();
		userKeySourcesFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_UserKeySources"));
		mainPanel.add(userKeySourcesFrame, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		detailsPanel = new CardPanel();
		mainPanel.add(detailsPanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
	}

	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}
}
