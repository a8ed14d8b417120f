/*
 * Holds a three-tab pane for testing keymap behaviour, testing keyboard behaviour and viewing the
 * compiled keymap. setupUI creates each tab as an empty BorderLayout placeholder, and the
 * constructor then fills each one with its working panel. Two of those panels take
 * sub-presentations from the TroubleshootingDialogPresentation, while the keyboard behaviour panel
 * is built without one. The panel is its own root component, because createUIComponents aliases
 * contentPane to this before setupUI lays it out. After building, the keymap behaviour tab is
 * selected and focus is steered toward it.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xmanager.present.keyboardmap.TroubleshootingDialogPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class TroubleshootingPanel extends JPanel
{
  private JPanel contentPane;
  private JTabbedPane tabbedPane;
  private JPanel testKeyboardBehaviorPanel;
  private JPanel testKeymapBehaviorPanel;
  private JPanel viewCompiledKeymapPanel;
  
  private void createUIComponents() {
    // Because of this alias, the layout and add calls made on contentPane in setupUI configure
    // this panel itself.
    contentPane = this;
  }

  public TroubleshootingPanel(TroubleshootingDialogPresentation cp)
  {
    // The placeholder panels filled below exist only after setupUI has run.
    setupUI();
    // Kept in a final local so that the focus listener below can reach it.
    final TestKeymapBehaviorPanel keymapBehaviorPanel = new TestKeymapBehaviorPanel(cp.getTestKeymapBehaviorPresentation());
    testKeymapBehaviorPanel.add(keymapBehaviorPanel, BorderLayout.CENTER);
    testKeyboardBehaviorPanel.add(new TestKeyboardBehaviorPanel(), BorderLayout.CENTER);

    viewCompiledKeymapPanel.add(new ViewCompiledKeymapPanel(cp.getCompiledKeymapPresentation()), BorderLayout.CENTER);
    
    // Whenever the tab strip itself gains focus, focus moves on to the keymap behaviour panel,
    // whichever tab happens to be selected.
    tabbedPane.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        keymapBehaviorPanel.requestFocusInWindow();
      }
    });

    // Explicitly selects the keymap behaviour tab, which setupUI also added first, at index 0.
    tabbedPane.setSelectedComponent(testKeymapBehaviorPanel);
    // If the tab strip does gain focus, the listener above passes it on to the keymap behaviour
    // panel.
    tabbedPane.requestFocusInWindow();
    testKeymapBehaviorPanel.requestFocusInWindow();
  }

  private void setupUI() {
    createUIComponents();
    // A single cell that fills and grows, so the tab pane takes all the space it is given.
    contentPane.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
    tabbedPane = new JTabbedPane();
    contentPane.add(tabbedPane, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    tabbedPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    testKeymapBehaviorPanel = new JPanel();
    testKeymapBehaviorPanel.setLayout(new BorderLayout(0, 0));
    // The order of these addTab calls fixes the tab indices: keymap behaviour is 0, keyboard
    // behaviour is 1 and the compiled keymap is 2.
    tabbedPane.addTab(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapTroubleshootingDLG_PANEL_TestKeymapBehavior"), null, testKeymapBehaviorPanel, null);
    // Each tab's content is inset by a 5-pixel empty margin, since a titled border with a null
    // title draws no text.
    testKeymapBehaviorPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    testKeyboardBehaviorPanel = new JPanel();
    testKeyboardBehaviorPanel.setLayout(new BorderLayout(0, 0));
    tabbedPane.addTab(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapTroubleshootingDLG_PANEL_TestKeyboardBehavior"), null, testKeyboardBehaviorPanel, null);
    testKeyboardBehaviorPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    viewCompiledKeymapPanel = new JPanel();
    viewCompiledKeymapPanel.setLayout(new BorderLayout(0, 0));
    tabbedPane.addTab(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapTroubleshootingDLG_PANEL_ViewCompiledKeymap"), null, viewCompiledKeymapPanel, null);
    viewCompiledKeymapPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return contentPane;
  }
}
