/*
 * Builds a scrollable panel of collapsible sections, one per kind of definition: clients, XDMCP
 * connections, launch groups, sessions, color schemes, keyboard maps, font collections, SSH host
 * keys, SSH user keys and SOCKS proxies. Each section shows a check list bound to the matching
 * list from the TransferPresentation. createSectionBar wires each list to a renderer with that
 * kind's icons, a model from the shared factory, and a mini tool bar whose two actions run the
 * presentation's select-all and deselect-all commands. A section is hidden while its model is
 * empty. The constructor expands every section with animation off, then turns animation back on.
 */
package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.list.AbstractCheckListModelFactory;
import com.meldavex.rx.bind.view.list.BeanCheckListModelAdapter;
import com.meldavex.rx.bind.view.list.CheckListElementRenderer;
import com.meldavex.rx.guiutils.components.CheckList;
import com.meldavex.rx.guiutils.components.CheckListModel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.components.SectionBar;
import com.meldavex.rx.guiutils.components.SectionPane;
import com.meldavex.rx.xmanager.model.transfer.DefinitionTransferEntry;
import com.meldavex.rx.xmanager.present.transfer.DefinitionTransferEntryCheckListElement;
import com.meldavex.rx.xmanager.present.transfer.TransferPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DefinitionSelectionPanel extends JPanel {
	/**
	 * Shared by the section titles and the tool-bar action labels; it is loaded per panel
	 * instance, so a missing bundle fails the constructor with MissingResourceException.
	 */
	private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"); //$NON-NLS-1$

	public DefinitionSelectionPanel(final TransferPresentation present) {
		super(new BorderLayout());
		
		final SectionPane pane = new SectionPane();
		
		// The order of the add calls sets the top-to-bottom order of the sections, so sessions
		// appear fourth even though they are expanded first below.
		final SectionBar clientBar = createSectionBar(resources.getString("NavigationP_CAPTION_ClientListTitle"), present.getClientList(),  //$NON-NLS-1$
																			  XManagerIcons.clientDefIcon, XManagerIcons.clientDefPublicIcon,
																			  present.getAllClientsCommand(), present.getNoClientsCommand());
		pane.add(clientBar);

		// The XDMCP connection and launch group sections reuse the client definition icons rather
		// than having icons of their own.
		final SectionBar xdmcpBar = createSectionBar(resources.getString("NavigationP_CAPTION_XDMPConnectionListTitle"), present.getXdmcpConnectionList(),			   //$NON-NLS-1$
													 XManagerIcons.clientDefIcon, XManagerIcons.clientDefPublicIcon,
													 present.getAllXdmcpConnectionsCommand(), present.getNoXdmcpConnectionsCommand());
		pane.add(xdmcpBar);

		final SectionBar launchGroupBar = createSectionBar(resources.getString("NavigationP_CAPTION_LaunchGroupListTitle"), present.getLaunchGroupList(),	   //$NON-NLS-1$
													 XManagerIcons.clientDefIcon, XManagerIcons.clientDefPublicIcon,
													 present.getAllLaunchGroupsCommand(), present.getNoLaunchGroupsCommand());
		pane.add(launchGroupBar);

		final SectionBar sessionBar = createSectionBar(resources.getString("NavigationP_CAPTION_SessionListTitle"), present.getSessionList(), XManagerIcons.sessionDefIcon, XManagerIcons.sessionDefPublicIcon,  //$NON-NLS-1$
																				  present.getAllSessionsCommand(), present.getNoSessionsCommand());
		pane.add(sessionBar);


		final SectionBar colorBar = createSectionBar(resources.getString("NavigationP_CAPTION_ColorSchemeListTitle"), present.getColorSchemeList(), XManagerIcons.colorSchemeIcon, XManagerIcons.colorSchemePublicIcon,		   //$NON-NLS-1$
																				  present.getAllColorSchemesCommand(), present.getNoColorSchemesCommand());
		pane.add(colorBar);

		final SectionBar keyboardMapBar = createSectionBar(resources.getString("NavigationP_CAPTION_KeyboardMapListTitle"), present.getKeyboardMapList(),  //$NON-NLS-1$
																			 XManagerIcons.keyboardMapIcon, XManagerIcons.keyboardMapPublicIcon,
																			 present.getAllKeyboardMapsCommand(), present.getNoKeyboardMapsCommand());
		pane.add(keyboardMapBar);
		
		final SectionBar fontBar = createSectionBar(resources.getString("NavigationP_CAPTION_FontCollectionListTitle"), present.getFontCollectionList(), //$NON-NLS-1$
																		XManagerIcons.fontCollectionIcon, XManagerIcons.fontCollectionPublicIcon,
																		present.getAllFontCollectionsCommand(), present.getNoFontCollectionsCommand());
		pane.add(fontBar);

		final SectionBar hostKeyBar = createSectionBar(resources.getString("NavigationP_CAPTION_SshHostKeyListTitle"), present.getHostKeyList(),			   //$NON-NLS-1$
													   XManagerIcons.hostKeyIcon, XManagerIcons.hostKeyPublicIcon,
													   present.getAllHostKeysCommand(), present.getNoHostKeysCommand());
		pane.add(hostKeyBar);

		// The user key and SOCKS proxy sections pass the same icon twice, so public and non-public
		// entries render with an identical icon.
		final SectionBar userKeyBar = createSectionBar(resources.getString("NavigationP_CAPTION_SshUserKeyListTitle"), present.getUserKeyList(),			   //$NON-NLS-1$
													   XManagerIcons.userKeyIcon, XManagerIcons.userKeyIcon,
													   present.getAllUserKeysCommand(), present.getNoUserKeysCommand());
		pane.add(userKeyBar);

		final SectionBar socksProxiesBar = createSectionBar(resources.getString("NavigationP_CAPTION_SocksProxyListTitle"), present.getSocksProxyList(),			   //$NON-NLS-1$
													   XManagerIcons.socksProxyIcon, XManagerIcons.socksProxyIcon,
													   present.getAllSocksProxiesCommand(), present.getNoSocksProxiesCommand());
		pane.add(socksProxiesBar);

		// The scroll pane lets the stacked, expanded sections grow taller than the window; 250x400
		// is only the initial size hint for the CENTER slot.
		final JScrollPane scroll = new JScrollPane(pane);
		
		// An empty border replaces the scroll pane's default frame.
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.setPreferredSize(new Dimension(250, 400));
		add(scroll, BorderLayout.CENTER);

		// Animation is switched off around the initial expand so the sections appear already open,
		// then switched back on so later user toggles still animate.
		sessionBar.setAnimationEnabled(false);
		xdmcpBar.setAnimationEnabled(false);
		launchGroupBar.setAnimationEnabled(false);
		clientBar.setAnimationEnabled(false);
		colorBar.setAnimationEnabled(false);
		keyboardMapBar.setAnimationEnabled(false);
		fontBar.setAnimationEnabled(false);
		hostKeyBar.setAnimationEnabled(false);
		userKeyBar.setAnimationEnabled(false);
		socksProxiesBar.setAnimationEnabled(false);

		sessionBar.setExpanded(true);
		xdmcpBar.setExpanded(true);
		launchGroupBar.setExpanded(true);
		clientBar.setExpanded(true);
		colorBar.setExpanded(true);
		keyboardMapBar.setExpanded(true);
		fontBar.setExpanded(true);
		hostKeyBar.setExpanded(true);
		userKeyBar.setExpanded(true);
		socksProxiesBar.setExpanded(true);

		sessionBar.setAnimationEnabled(true);
		xdmcpBar.setAnimationEnabled(true);
		launchGroupBar.setAnimationEnabled(true);
		clientBar.setAnimationEnabled(true);
		colorBar.setAnimationEnabled(true);
		keyboardMapBar.setAnimationEnabled(true);
		fontBar.setAnimationEnabled(true);
		hostKeyBar.setAnimationEnabled(true);
		userKeyBar.setAnimationEnabled(true);
		socksProxiesBar.setAnimationEnabled(true);
	}


	/**
	 * Builds one section but does not add it; the caller adds it to the SectionPane, and that add
	 * order decides where it appears. The icon and publicIcon are handed to TransferEntryRenderer,
	 * and the two commands back the tool-bar buttons.
	 */
	private SectionBar createSectionBar(final String title, final CheckListComponent<DefinitionTransferEntry> component, 
										final Icon icon, final Icon publicIcon,
										final Command<Void> selectAll, final Command<Void> unselectAll) {

		final CheckList checkList = new CheckList();
        checkList.setCellRenderer(new CheckListElementRenderer<DefinitionTransferEntry>(new TransferEntryRenderer(icon, publicIcon)));

		// All ten sections get their models from the same stateless factory instance.
		final CheckListModel model = DefinitionTransferEntryListModelFactory.getInstance().create(component);
		checkList.setModel(model);
		
		final SectionBar sectionBar = new SectionBar(title, checkList);
		
		// The first button runs selectAll with the check icon and the second runs unselectAll with
		// the uncheck icon, both labelled from the bundle.
		final MiniToolBar clientTools = new MiniToolBar(new LocalizedCommandAction(selectAll, resources, "M_COMMAND_UniversalSelectAll", XManagerIcons.checkItIconsMini),  //$NON-NLS-1$
														new LocalizedCommandAction(unselectAll, resources, "M_COMMAND_UniversalDeselectAll", XManagerIcons.uncheckItIconsMini)); //$NON-NLS-1$
		
		// When focus arrives with no row selected and at least one row present, row 0 is selected
		// so keyboard navigation has a starting point. An empty list is left without a selection.
		checkList.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// If we have no selection, then select the first item.
				if(checkList.getSelectedIndex() == -1 && checkList.getModel().getSize() > 0) {
					checkList.setSelectedIndex(0);
				}
			}
		});

		// Only size changes affect visibility, so contentsChanged is ignored. For example,
		// removing the single remaining entry drops the size from 1 to 0 and hides the section,
		// and adding one entry shows it again.
		model.addListDataListener(new ListDataListener() {
			@Override
			public void contentsChanged(ListDataEvent e) {
			}

			@Override
			public void intervalAdded(ListDataEvent e) {
				sectionBar.setVisible(model.getSize() > 0);
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				sectionBar.setVisible(model.getSize() > 0);
			}
		});		
		
		sectionBar.setToolBar(clientTools);
		sectionBar.setAutoScrollEnabled(false);
		// The listener only reacts to later changes, so visibility is set once here. A list that
		// is already empty at construction starts hidden.
		sectionBar.setVisible(model.getSize() > 0);
		
		return sectionBar;
	}
	
	/**
	 * The factory adapts a presentation list into a CheckListModel. Each of the three property
	 * paths reaches through the element's VALUE to an entry property: name, public flag and
	 * transfer state.
	 */
	private static class DefinitionTransferEntryListModelFactory extends AbstractCheckListModelFactory<DefinitionTransferEntry> {
		private final static DefinitionTransferEntryListModelFactory instance = new DefinitionTransferEntryListModelFactory();

		public static DefinitionTransferEntryListModelFactory getInstance() {
			return instance;
		}

		@Override
		public CheckListModel create(final ObservableList<CheckListElement<DefinitionTransferEntry>> list) {
			return BeanCheckListModelAdapter.create(list,
													PropertyPath.property(DefinitionTransferEntryCheckListElement.VALUE, DefinitionTransferEntry.NAME),
													PropertyPath.property(DefinitionTransferEntryCheckListElement.VALUE, DefinitionTransferEntry.PUBLIC),
													PropertyPath.property(DefinitionTransferEntryCheckListElement.VALUE, DefinitionTransferEntry.TRANSFER_STATE));
		}
	}
}
