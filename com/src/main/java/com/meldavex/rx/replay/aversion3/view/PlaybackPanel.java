package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.ButtonIconSet;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.table.ProgressTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.replay.aversion3.present.PlaybackPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class PlaybackPanel extends JPanel {
  private JPanel mainPanel;
  private JSplitPane splitPane;
  private FramePanel framePanel;
  private JButton realTimeButton;
  private JTextField stopAtPacketText;
  private JCheckBox showPointerMotionCheckBox;
  private JCheckBox stopOnErrorCheckBox;
  private JButton resetButton;
  private JButton stepButton;
  private JSlider speedSlider;
  private JButton playButton;
  private JButton pauseButton;
  private JButton stopButton;
  private JTextField lastMessageTextField;
  private JButton messagesButton;
  private JButton viewSurfacesButton;
  private JTextField stepCountTextField;

  private final ResourceBundle resources = ReplayMainFrame.resources;
  private final LocalizedCommandAction newAction;
  private final LocalizedCommandAction deleteAction;
  private final JTable table;

  private void createUIComponents() {
    mainPanel = this;
  }

  public PlaybackPanel(PlaybackPresentation presentation) {
    ButtonIconSet newIcons = XManagerIcons.newMiniIcons;
    $$$setupUI$$$();
    newAction = new LocalizedCommandAction(null, resources, "PlaybackP_BTN_New", newIcons);
    deleteAction = new LocalizedCommandAction(null, resources, "PlaybackP_BTN_Delete", XManagerIcons.deleteMiniIcons);
    JToolBar toolbar = new MiniToolBar(newAction, deleteAction);

    splitPane.setResizeWeight(0.667f);

    table = new JTable();
    table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    table.setAutoCreateColumnsFromModel(false);

    TableColumnFactory.addColumn(table, resources.getString("PlaybackP_Table_Display"), "Replay.Trace.Playback.Table.Display");
    TableColumnFactory.addColumn(table, resources.getString("PlaybackP_Table_Status"), "Replay.Trace.Playback.Table.Status");
    TableColumnFactory.addColumn(table, resources.getString("PlaybackP_Table_Progress"), "Replay.Trace.Playback.Table.Progress", new ProgressTableCellRenderer(0,100));
    TableColumnFactory.addColumn(table, resources.getString("PlaybackP_Table_LastIndex"), "Replay.Trace.Playback.Table.LastIndex");
    TableColumnFactory.addColumn(table, resources.getString("PlaybackP_Table_LastTime"), "Replay.Trace.Playback.Table.LastTime", new ElapsedTimeCellRenderer(presentation.isTraceInMicroseconds()));
    TableColumnFactory.addColumn(table, resources.getString("PlaybackP_Table_ElapsedTime"), "Replay.Trace.Playback.Table.ElapsedTime", new ElapsedTimeCellRenderer(false));

    table.setPreferredScrollableViewportSize(new Dimension(250,100));

    framePanel.setContent(new JScrollPane(table));
    framePanel.setTitle(resources.getString("PlaybackP_Table_Title"));
    framePanel.setToolBar(toolbar);
    framePanel.registerKeyboardAction(newAction, KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK));
    framePanel.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));

    //bind widgets.
    Bindings.bind(table, presentation.getTable(), true);
    Bindings.bind(newAction, presentation.getAddPlaybackCommand());
    Bindings.bind(deleteAction, presentation.getDeletePlaybackCommand());

    Bindings.bind(this, presentation.getAddPlaybackDialog(), AddPlaybackDialog.getFactory());

    Bindings.bind(stepCountTextField, presentation.getStepCountNumericField());
    Bindings.bind(speedSlider, presentation.getSpeedSlider());
    Bindings.bind(realTimeButton, presentation.getRealTimeCommand());
    Bindings.bind(stopAtPacketText, presentation.getStopAtPacketNumericField());
    Bindings.bind(showPointerMotionCheckBox, presentation.getShowPointerMotionCheckBox());
    Bindings.bind(stopOnErrorCheckBox, presentation.getStopOnErrorCheckBox());

    Bindings.bind(stepButton, presentation.getStepCommand());
    Bindings.bind(resetButton, presentation.getResetCommand());
    Bindings.bind(playButton, presentation.getPlayCommand());
    Bindings.bind(pauseButton, presentation.getPauseCommand());
    Bindings.bind(stopButton, presentation.getStopCommand());

    Bindings.bind(lastMessageTextField, presentation.getLastMessageTextField());

    Bindings.bind(this, presentation.getViewMessagesDialog(), ViewMessagesDialog.getFactory());
    Bindings.bind(messagesButton, presentation.getViewMessagesCommand());

    Bindings.bind(this, presentation.getViewSurfacesDialog(), ViewSurfacesDialog.getFactory());
    Bindings.bind(viewSurfacesButton, presentation.getViewSurfacesCommand());

    HelpTipManager helpTipManager = HelpTipManager.getInstance();
    helpTipManager.setTableHeaderHelpEnabled(table.getTableHeader(), true);
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    final JSplitPane splitPane1 = new JSplitPane();
    splitPane = splitPane1;
    mainPanel.add(splitPane1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    final FramePanel framePanel1 = new FramePanel();
    framePanel = framePanel1;
    splitPane1.setLeftComponent(framePanel1);
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    splitPane1.setRightComponent(panel1);
    panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JSlider slider1 = new JSlider();
    speedSlider = slider1;
    panel1.add(slider1, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new FormLayout("left:d:noGrow,left:4dlu:noGrow,center:max(d;4px):grow,left:4dlu:noGrow,right:max(d;4px):noGrow", "center:max(d;4px):noGrow"));
    panel1.add(panel2, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label1 = new JLabel();
    $$$loadLabelText$$$(label1, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_LABEL_Slowest"));
    panel2.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JButton button1 = new JButton();
    realTimeButton = button1;
    $$$loadButtonText$$$(button1, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_BTN_RealTime"));
    panel2.add(button1, new CellConstraints(3, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label2 = new JLabel();
    $$$loadLabelText$$$(label2, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_LABEL_Fastest"));
    panel2.add(label2, new CellConstraints(5, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
    panel1.add(panel3, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JCheckBox checkBox1 = new JCheckBox();
    showPointerMotionCheckBox = checkBox1;
    $$$loadButtonText$$$(checkBox1, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_CHK_ShowPointerMotion"));
    panel3.add(checkBox1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JCheckBox checkBox2 = new JCheckBox();
    stopOnErrorCheckBox = checkBox2;
    $$$loadButtonText$$$(checkBox2, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_CHK_StopOnError"));
    panel3.add(checkBox2, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel panel4 = new JPanel();
    panel4.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:grow"));
    panel1.add(panel4, new CellConstraints(1, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JTextField textField1 = new JTextField();
    stopAtPacketText = textField1;
    textField1.setText(ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_TEXT_StopAtPacket"));
    panel4.add(textField1, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label3 = new JLabel();
    $$$loadLabelText$$$(label3, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_LABEL_StopAtPacket"));
    panel4.add(label3, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel panel5 = new JPanel();
    panel5.setLayout(new FormLayout("left:d:noGrow,left:10dlu:noGrow,left:max(d;4px):noGrow,left:4dlu:noGrow,fill:30dlu:noGrow", "center:d:grow"));
    panel1.add(panel5, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JToolBar toolBar1 = new JToolBar();
    toolBar1.setFloatable(false);
    panel5.add(toolBar1, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JButton button2 = new JButton();
    playButton = button2;
    button2.setIcon(new ImageIcon(getClass().getResource("/com/meldavex/rx/replay/icons/start.png")));
    button2.setText("");
    toolBar1.add(button2);
    final JButton button3 = new JButton();
    pauseButton = button3;
    button3.setIcon(new ImageIcon(getClass().getResource("/com/meldavex/rx/replay/icons/pause.png")));
    button3.setText("");
    toolBar1.add(button3);
    final JButton button4 = new JButton();
    stepButton = button4;
    button4.setHorizontalAlignment(0);
    button4.setIcon(new ImageIcon(getClass().getResource("/com/meldavex/rx/replay/icons/single_step.png")));
    button4.setText("");
    toolBar1.add(button4);
    final JButton button5 = new JButton();
    resetButton = button5;
    button5.setIcon(new ImageIcon(getClass().getResource("/com/meldavex/rx/xmanager/icons/reset.png")));
    button5.setText("");
    toolBar1.add(button5);
    final JButton button6 = new JButton();
    stopButton = button6;
    button6.setIcon(new ImageIcon(getClass().getResource("/com/meldavex/rx/replay/icons/stop.png")));
    button6.setText("");
    toolBar1.add(button6);
    final JLabel label4 = new JLabel();
    $$$loadLabelText$$$(label4, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_LABEL_StepCount"));
    panel5.add(label4, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JTextField textField2 = new JTextField();
    stepCountTextField = textField2;
    panel5.add(textField2, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel panel6 = new JPanel();
    panel6.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow"));
    mainPanel.add(panel6, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label5 = new JLabel();
    $$$loadLabelText$$$(label5, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_LABEL_LastMessage"));
    panel6.add(label5, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JTextField textField3 = new JTextField();
    lastMessageTextField = textField3;
    textField3.setEditable(false);
    panel6.add(textField3, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JButton button7 = new JButton();
    messagesButton = button7;
    button7.setEnabled(true);
    button7.setHorizontalAlignment(0);
    $$$loadButtonText$$$(button7, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_BTN_ViewMessages"));
    panel6.add(button7, new CellConstraints(5, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JButton button8 = new JButton();
    viewSurfacesButton = button8;
    $$$loadButtonText$$$(button8, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackP_BTN_ViewSurfaces"));
    panel6.add(button8, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    label3.setLabelFor(textField1);
    label4.setLabelFor(textField2);
    label5.setLabelFor(textField3);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
