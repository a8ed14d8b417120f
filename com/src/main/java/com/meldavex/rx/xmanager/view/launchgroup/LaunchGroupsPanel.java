/*
 * Builds the editor for one launch group: a name field with its label, a framed list of launch
 * item references with a mini toolbar, and an auto-start check box. The layout setup runs first
 * and creates the form fields. The constructor then creates the list and four actions,
 * customizeComponents puts them into the frame, and bindComponents ties every control and action
 * to the LaunchGroupDefinitionPresentation. The actions start without a command and get their
 * behavior only from these bindings.
 */
package com.meldavex.rx.xmanager.view.launchgroup;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupDefinitionPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.client.LaunchItemNamedReferenceListCellRenderer;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListModelFactory;
import com.meldavex.rx.xmanager.view.session.SelectLaunchItemDefinitionsDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class LaunchGroupsPanel extends JPanel
{
	private JPanel mainPanel;
	private FramePanel launchItemsFrame;
	private JLabel launchGroupNameLabel;
	private JTextField launchGroupName;
	private JCheckBox autoStart;

	/**
	 * Shows the group's launch item references; its model comes from the list binding.
	 */
	private final JList launchItemList;
	private final ResourceBundle resources;
	/**
	 * Created with a null command; the matching presentation command is bound in bindComponents.
	 */
	private final LocalizedCommandAction addAction;
	private final LocalizedCommandAction deleteAction;
	private final LocalizedCommandAction moveUpAction;
	private final LocalizedCommandAction moveDownAction;

	private void createUIComponents()
	{
		mainPanel = this;
	}

	public LaunchGroupsPanel(final LaunchGroupDefinitionPresentation sp)
	{
		// Must run first: it creates the frame, label, name field and check box that
		// customizeComponents and bindComponents use.
		$$$setupUI$$$();

		this.resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

		addAction = new LocalizedCommandAction(null, resources, "LaunchGroupsDefDLG_XClientsG_BTN_AddLaunchItemRefs", XManagerIcons.newMiniIcons);
		deleteAction = new LocalizedCommandAction(null, resources, "LaunchGroupsDefDLG_XClientsG_BTN_DeleteLaunchItemRefs", XManagerIcons.deleteMiniIcons);
		moveUpAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
		moveDownAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);

		// Keeps the preferred height at 40 pixels or more, so an empty list stays visible. A list
		// reporting height 0 becomes its width by 40, while a height of 120 is kept.
		launchItemList = new JList()
		{
			@Override
			public Dimension getPreferredSize()
			{
				Dimension d = super.getPreferredSize();
				if (d.height < 40) {
					d = new Dimension(d.width, 40);
				}
				return d;
			}
		};

		// Order matters: the list and the four actions must exist before customizeComponents
		// places them, and bindComponents runs last on the finished components.
		customizeComponents();
		bindComponents(sp);
	}

	private void bindComponents(LaunchGroupDefinitionPresentation sdp)
	{
		// The select-clients dialog binding is anchored on this panel and built through
		// SelectLaunchItemDefinitionsDialog's factory.
		Bindings.bind(this, sdp.getSelectClientsDialog(), SelectLaunchItemDefinitionsDialog.getFactory());

		Bindings.bind(launchGroupName, sdp.getName());
		Bindings.bind(launchItemList, sdp.getLaunchItemList(), NamedReferenceListModelFactory.getInstance());
		Bindings.bind(addAction, sdp.getAddClientRefCommand());
		Bindings.bind(deleteAction, sdp.getDeleteClientRefCommand());
		Bindings.bind(moveUpAction, sdp.getMoveClientRefUpCommand());
		Bindings.bind(moveDownAction, sdp.getMoveClientRefDownCommand());
		Bindings.bind(autoStart, sdp.getAutoStartCheckBox());

		HelpTipManager helpTipManager = HelpTipManager.getInstance();
		// The label and the field share one help key, so both show the same tip.
		helpTipManager.setComponentHelpKey(launchGroupNameLabel, "XManager.LaunchGroup.LaunchGroupName");
		helpTipManager.setComponentHelpKey(launchGroupName, "XManager.LaunchGroup.LaunchGroupName");
		helpTipManager.setComponentHelpKey(launchItemsFrame, "XManager.Session.General.ClientList");
		helpTipManager.setComponentHelpKey(autoStart, "XManager.LaunchGroup.AutoStart");
	}

	private void customizeComponents()
	{
		// The toolbar holds the four actions in add, delete, up, down order.
		JToolBar tb = new MiniToolBar(addAction, deleteAction, moveUpAction, moveDownAction);

		launchItemList.setCellRenderer(
			new LaunchItemNamedReferenceListCellRenderer(
				XManagerIcons.clientDefIcon,
				XManagerIcons.clientDefPublicIcon,
				XManagerIcons.xdmcpDefIcon,
				XManagerIcons.xdmcpDefPublicIcon));

		launchItemsFrame.setToolBar(tb);
		launchItemsFrame.setContent(launchItemList);
		// Ctrl+= adds, Ctrl+- deletes, and Ctrl+Up and Ctrl+Down run the move actions, the same
		// actions as the toolbar buttons.
		launchItemsFrame.registerKeyboardAction(addAction, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
		launchItemsFrame.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
		launchItemsFrame.registerKeyboardAction(moveUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK));
		launchItemsFrame.registerKeyboardAction(moveDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK));

		// The title font changes only when the platform asks for the corporate font.
		if (Platform.useCorporateFont())
		{
			launchItemsFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
		}
	}

	/**
	 * Builds the form components and layout.
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$()
	{
		createUIComponents();
		// Three columns (label, 4dlu gap, growing field) and five rows (name, gap, item frame,
		// gap, check box). The frame and the check box span all three columns.
		mainPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		// A titled border with no title; it serves only as 5 pixels of empty space on each side.
		mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		launchItemsFrame = new FramePanel();
		launchItemsFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LaunchGroupsDefDLG_TABLE_LaunchApplications"));
		mainPanel.add(launchItemsFrame, new CellConstraints(1, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		launchGroupNameLabel = new JLabel();
		$$$loadLabelText$$$(launchGroupNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LaunchGroupsDefDLG_EDIT_LaunchGroupName"));
		mainPanel.add(launchGroupNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		launchGroupName = new JTextField();
		mainPanel.add(launchGroupName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		autoStart = new JCheckBox();
		$$$loadButtonText$$$(autoStart, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LaunchGroupsDefDLG_CHK_AutoStart"));
		mainPanel.add(autoStart, new CellConstraints(1, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		// Lets the label's mnemonic move focus to the name field.
		launchGroupNameLabel.setLabelFor(launchGroupName);
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$()
	{
		return mainPanel;
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadLabelText$$$(JLabel component, String text)
	{
		// Parses '&' markers the same way as the button variant: "&Name" yields text "Name" with
		// 'N' at index 0. A label takes the key through setDisplayedMnemonic, not setMnemonic.
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '&')
			{
				i++;
				if (i == text.length())
				{
					break;
				}
				if (!haveMnemonic && text.charAt(i) != '&')
				{
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		component.setText(result.toString());
		if (haveMnemonic)
		{
			component.setDisplayedMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadButtonText$$$(AbstractButton component, String text)
	{
		// The same parsing for buttons; the check box gets a real mnemonic through setMnemonic, so
		// the key press toggles it.
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '&')
			{
				i++;
				if (i == text.length())
				{
					break;
				}
				// Only the first single marker counts; "&&" passes through as one literal '&'.
				if (!haveMnemonic && text.charAt(i) != '&')
				{
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		component.setText(result.toString());
		if (haveMnemonic)
		{
			component.setMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}
}
