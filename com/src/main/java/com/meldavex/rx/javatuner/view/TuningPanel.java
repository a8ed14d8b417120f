package com.meldavex.rx.javatuner.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.javatuner.present.JavaTunerFramePresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/** The panel containing all of the components to configure a process. */
public class TuningPanel extends JPanel
{
    private JPanel mainPanel;
    private JRadioButton configApplicationsRadioButton;
    private JRadioButton configServicesRadioButton;
    private JLabel configProcessLabel;
    private JComboBox configProcessCombo;
    private JLabel totalHeapLabel;
    private JLabel maxHeapLabel;
    private JTextField maxHeapTextField;
    private JLabel minHeapLabel;
    private JTextField minHeapTextField;
    private JTextField maxPermGenTextField;
    private JTextField minPermGenTextField;
    private JLabel newGenerationLabel;
    private JLabel maxNewGenLabel;
    private JComboBox maxNewGenComboBox;
    private JLabel minNewGenLabel;
    private JTextField minNewGenTextField;
    private JLabel stackSizeLabel;
    private JLabel maxStackSizeLabel;
    private JTextField stackSizeTextField;
    private JLabel adaptiveSizingLabel;
    private JComboBox adaptiveSizingComboBox;
    private JComboBox garbageCollectorComboBox;
    private JLabel maxGCPauseMillisLabel;
    private JTextField maxGCPauseMillisTextField;
    private JLabel gcTimePercentLabel;
    private JComboBox gcTimePercentComboBox;
    private JLabel cmsClassUnloadingLabel;
    private JComboBox cmsClassUnloadingComboBox;
    private JLabel cmsIncrementalModeLabel;
    private JComboBox cmsIncrementalModeComboBox;
    private FramePanel advancedTableFrame;
    private JButton saveButton;
    private JButton discardButton;
    private JLabel setToLabel;
    private JComboBox setToComboBox;

    private final LocalizedCommandAction newAction;
    private final LocalizedCommandAction deleteAction;
    private final LocalizedCommandAction upAction;
    private final LocalizedCommandAction downAction;

    private void createUIComponents() {
        mainPanel = this;
    }

    public TuningPanel(JavaTunerFramePresentation framePresentation) {
        ResourceBundle resources = JavaTunerResources.resources;

        setupUI();

        ResourceBundle xmanagerResources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        newAction = new LocalizedCommandAction(null, resources, "MainPArgumentList_BTN_New", XManagerIcons.newMiniIcons);
        deleteAction = new LocalizedCommandAction(null, resources, "MainPArgumentList_BTN_Delete", XManagerIcons.deleteMiniIcons);
        upAction = new LocalizedCommandAction(null, xmanagerResources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
        downAction = new LocalizedCommandAction(null, xmanagerResources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);



        JToolBar toolBar = new MiniToolBar(newAction, deleteAction, upAction, downAction);
        final JList argumentList = new JList();

        advancedTableFrame.setContent(new JScrollPane(argumentList));
        advancedTableFrame.setToolBar(toolBar);

        advancedTableFrame.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
        advancedTableFrame.registerKeyboardAction(newAction, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
        advancedTableFrame.registerKeyboardAction(upAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK));
        advancedTableFrame.registerKeyboardAction(downAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK));

        Bindings.bind(argumentList, framePresentation.getProcessPresentation().getArgumentList());
        Bindings.bind(newAction, framePresentation.getProcessPresentation().getAddArgumentDialogComponent().getOpenCommand());
        Bindings.bind(this, framePresentation.getProcessPresentation().getAddArgumentDialogComponent(), AddArgumentDialog.getFactory());

        Bindings.bind(deleteAction, framePresentation.getProcessPresentation().getDeleteArgumentCommand());
        Bindings.bind(upAction, framePresentation.getProcessPresentation().getMoveArgumentUpCommand());
        Bindings.bind(downAction, framePresentation.getProcessPresentation().getMoveArgumentDownCommand());

        Bindings.bind(configApplicationsRadioButton, framePresentation.getConfigureApplicationsRadio());
        Bindings.bind(configServicesRadioButton, framePresentation.getConfigureServicesRadio());
        Bindings.bind(configProcessCombo, framePresentation.getProcessComboComponent());

        Bindings.bind(maxHeapTextField, framePresentation.getProcessPresentation().getMaxHeapTextField(), true);
        Bindings.bind(minHeapTextField, framePresentation.getProcessPresentation().getMinHeapTextField(), true);

        Bindings.bind(maxNewGenComboBox, framePresentation.getProcessPresentation().getMaxNewGenCombo());
        Bindings.bind(minNewGenTextField, framePresentation.getProcessPresentation().getMinNewGenTextField(), true);

        Bindings.bind(stackSizeTextField, framePresentation.getProcessPresentation().getMaxStackSizeTextField(), true);

        Bindings.bind(adaptiveSizingComboBox, framePresentation.getProcessPresentation().getAdaptiveSizingCombo());

        Bindings.bind(garbageCollectorComboBox, framePresentation.getProcessPresentation().getGarbageCollectorCombo());
        Bindings.bind(maxGCPauseMillisTextField, framePresentation.getProcessPresentation().getMaxPauseTargetTextField());
        Bindings.bind(gcTimePercentComboBox, framePresentation.getProcessPresentation().getGcTimeTargetCombo());
        Bindings.bind(cmsClassUnloadingComboBox, framePresentation.getProcessPresentation().getCmsClassUnloadingCombo());
        Bindings.bind(cmsIncrementalModeComboBox, framePresentation.getProcessPresentation().getCmsIncrementalModeCombo());

        Bindings.bind(saveButton, framePresentation.getSaveCommand());
        Bindings.bind(discardButton, framePresentation.getDiscardCommand());

        Bindings.bind(setToComboBox, framePresentation.getSetToComboComponent());
        HelpTipManager tipManager = HelpTipManager.getInstance();
        tipManager.setComponentHelpKey(configApplicationsRadioButton, "JavaTuner.Selection.Applications");
        tipManager.setComponentHelpKey(configServicesRadioButton, "JavaTuner.Selection.Services");
        tipManager.setComponentHelpKey(configProcessLabel, "JavaTuner.Selection.SelectProcess");
        tipManager.setComponentHelpKey(configProcessCombo, "JavaTuner.Selection.SelectProcess");
        tipManager.setComponentHelpKey(totalHeapLabel, "JavaTuner.Settings.MaxHeap");
        tipManager.setComponentHelpKey(maxHeapLabel, "JavaTuner.Settings.MaxHeap");
        tipManager.setComponentHelpKey(maxHeapTextField, "JavaTuner.Settings.MaxHeap");
        tipManager.setComponentHelpKey(minHeapLabel, "JavaTuner.Settings.MinHeap");
        tipManager.setComponentHelpKey(minHeapTextField, "JavaTuner.Settings.MinHeap");
        tipManager.setComponentHelpKey(newGenerationLabel, "JavaTuner.Settings.MaxNewGen");
        tipManager.setComponentHelpKey(maxNewGenLabel, "JavaTuner.Settings.MaxNewGen");
        tipManager.setComponentHelpKey(maxNewGenComboBox, "JavaTuner.Settings.MaxNewGen");
        tipManager.setComponentHelpKey(minNewGenLabel, "JavaTuner.Settings.MinNewGen");
        tipManager.setComponentHelpKey(minNewGenTextField, "JavaTuner.Settings.MinNewGen");
        tipManager.setComponentHelpKey(stackSizeLabel, "JavaTuner.Settings.MaxStackSize");
        tipManager.setComponentHelpKey(maxStackSizeLabel, "JavaTuner.Settings.MaxStackSize");
        tipManager.setComponentHelpKey(stackSizeTextField, "JavaTuner.Settings.MaxStackSize");
        tipManager.setComponentHelpKey(adaptiveSizingLabel, "JavaTuner.Settings.AdaptiveSizing");
        tipManager.setComponentHelpKey(adaptiveSizingComboBox, "JavaTuner.Settings.AdaptiveSizing");
        tipManager.setComponentHelpKey(garbageCollectorComboBox, "JavaTuner.Settings.GarbageCollector");
        tipManager.setComponentHelpKey(maxGCPauseMillisLabel, "JavaTuner.Settings.GCPauseTarget");
        tipManager.setComponentHelpKey(maxGCPauseMillisTextField, "JavaTuner.Settings.GCPauseTarget");
        tipManager.setComponentHelpKey(gcTimePercentLabel, "JavaTuner.Settings.GCTimeTarget");
        tipManager.setComponentHelpKey(gcTimePercentComboBox, "JavaTuner.Settings.GCTimeTarget");
        tipManager.setComponentHelpKey(cmsClassUnloadingLabel, "JavaTuner.Settings.GCClassUnloading");
        tipManager.setComponentHelpKey(cmsClassUnloadingComboBox, "JavaTuner.Settings.GCClassUnloading");
        tipManager.setComponentHelpKey(cmsIncrementalModeLabel, "JavaTuner.Settings.GCIncrementalMode");
        tipManager.setComponentHelpKey(cmsIncrementalModeComboBox, "JavaTuner.Settings.GCIncrementalMode");
        tipManager.setComponentHelpKey(advancedTableFrame, "JavaTuner.Settings.ExplicitArguments");
        tipManager.setComponentHelpKey(saveButton, "JavaTuner.Action.SaveSettings");
        tipManager.setComponentHelpKey(discardButton, "JavaTuner.Action.DiscardSettings");
        tipManager.setComponentHelpKey(setToLabel, "JavaTuner.Action.SetToSettings");
        tipManager.setComponentHelpKey(setToComboBox, "JavaTuner.Action.SetToSettings");


    }


    private void setupUI() {
        createUIComponents();
        JPanel mainPanel = this.mainPanel;
        mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow")); // generated
        final JPanel panel1 = new JPanel(); // generated
        panel1.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow")); // generated
        mainPanel.add(panel1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JRadioButton radioButton1 = new JRadioButton(); // generated
        this.configApplicationsRadioButton = radioButton1; // generated
        loadButtonText(radioButton1, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_BUTTON_ConfigureApplications")); // generated
        panel1.add(radioButton1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JRadioButton radioButton2 = new JRadioButton(); // generated
        this.configServicesRadioButton = radioButton2; // generated
        loadButtonText(radioButton2, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_BUTTON_ConfigureServices")); // generated
        panel1.add(radioButton2, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JPanel panel2 = new JPanel(); // generated
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow")); // generated
        mainPanel.add(panel2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label1 = new JLabel(); // generated
        this.configProcessLabel = label1; // generated
        loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LIST_Caption")); // generated
        panel2.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JComboBox comboBox1 = new JComboBox(); // generated
        this.configProcessCombo = comboBox1; // generated
        panel2.add(comboBox1, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JPanel panel3 = new JPanel(); // generated
        panel3.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow")); // generated
        mainPanel.add(panel3, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null)); // generated
        final JPanel panel4 = new JPanel(); // generated
        panel4.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,left:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,left:max(d;100px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow")); // generated
        panel3.add(panel4, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        panel4.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_GROUP_JavaMemory"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null)); // generated
        final JLabel label2 = new JLabel(); // generated
        this.totalHeapLabel = label2; // generated
        loadLabelText(label2, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_NewPlusOldTotal")); // generated
        panel4.add(label2, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label3 = new JLabel(); // generated
        this.maxHeapLabel = label3; // generated
        loadLabelText(label3, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_MaxHeap")); // generated
        panel4.add(label3, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JTextField textField1 = new JTextField(); // generated
        this.maxHeapTextField = textField1; // generated
        panel4.add(textField1, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label4 = new JLabel(); // generated
        this.minHeapLabel = label4; // generated
        loadLabelText(label4, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_MinHeap")); // generated
        panel4.add(label4, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JTextField textField2 = new JTextField(); // generated
        this.minHeapTextField = textField2; // generated
        panel4.add(textField2, new CellConstraints(9, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label5 = new JLabel(); // generated
        this.newGenerationLabel = label5; // generated
        label5.setText("New generation:"); // generated
        panel4.add(label5, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label6 = new JLabel(); // generated
        this.maxNewGenLabel = label6; // generated
        label6.setText("Max:"); // generated
        panel4.add(label6, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label7 = new JLabel(); // generated
        label7.setText("Perm generation:"); // generated
        label7.setVisible(false); // generated
        panel4.add(label7, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label8 = new JLabel(); // generated
        loadLabelText(label8, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_MaxHeap")); // generated
        label8.setVisible(false); // generated
        panel4.add(label8, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JTextField textField3 = new JTextField(); // generated
        this.maxPermGenTextField = textField3; // generated
        textField3.setVisible(false); // generated
        panel4.add(textField3, new CellConstraints(5, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label9 = new JLabel(); // generated
        loadLabelText(label9, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_MinHeap")); // generated
        label9.setVisible(false); // generated
        panel4.add(label9, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JTextField textField4 = new JTextField(); // generated
        this.minPermGenTextField = textField4; // generated
        textField4.setVisible(false); // generated
        panel4.add(textField4, new CellConstraints(9, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JPanel panel5 = new JPanel(); // generated
        panel5.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow")); // generated
        panel4.add(panel5, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JComboBox comboBox2 = new JComboBox(); // generated
        this.maxNewGenComboBox = comboBox2; // generated
        panel5.add(comboBox2, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label10 = new JLabel(); // generated
        label10.setText("of total"); // generated
        panel5.add(label10, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label11 = new JLabel(); // generated
        this.minNewGenLabel = label11; // generated
        loadLabelText(label11, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_MinHeap")); // generated
        panel4.add(label11, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JTextField textField5 = new JTextField(); // generated
        this.minNewGenTextField = textField5; // generated
        panel4.add(textField5, new CellConstraints(9, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label12 = new JLabel(); // generated
        this.stackSizeLabel = label12; // generated
        label12.setText("Stack size:"); // generated
        panel4.add(label12, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JTextField textField6 = new JTextField(); // generated
        this.stackSizeTextField = textField6; // generated
        panel4.add(textField6, new CellConstraints(5, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label13 = new JLabel(); // generated
        this.maxStackSizeLabel = label13; // generated
        loadLabelText(label13, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_MaxStack")); // generated
        panel4.add(label13, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JComboBox comboBox3 = new JComboBox(); // generated
        this.adaptiveSizingComboBox = comboBox3; // generated
        panel4.add(comboBox3, new CellConstraints(9, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label14 = new JLabel(); // generated
        this.adaptiveSizingLabel = label14; // generated
        loadLabelText(label14, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_AdaptiveSizing")); // generated
        panel4.add(label14, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JPanel panel6 = new JPanel(); // generated
        panel6.setLayout(new FormLayout("fill:d:grow", "top:max(d;4px):noGrow")); // generated
        panel3.add(panel6, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        panel6.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_GROUP_GarbageCollector"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null)); // generated
        final JPanel panel7 = new JPanel(); // generated
        panel7.setLayout(new FormLayout("left:d:noGrow,left:6dlu:noGrow,fill:max(d;50px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow")); // generated
        panel6.add(panel7, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label15 = new JLabel(); // generated
        this.maxGCPauseMillisLabel = label15; // generated
        label15.setText("Max pause target (ms):"); // generated
        panel7.add(label15, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JTextField textField7 = new JTextField(); // generated
        this.maxGCPauseMillisTextField = textField7; // generated
        panel7.add(textField7, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label16 = new JLabel(); // generated
        this.gcTimePercentLabel = label16; // generated
        label16.setText("GC time target (%):"); // generated
        panel7.add(label16, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JComboBox comboBox4 = new JComboBox(); // generated
        this.garbageCollectorComboBox = comboBox4; // generated
        panel7.add(comboBox4, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JComboBox comboBox5 = new JComboBox(); // generated
        this.gcTimePercentComboBox = comboBox5; // generated
        panel7.add(comboBox5, new CellConstraints(7, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label17 = new JLabel(); // generated
        this.cmsClassUnloadingLabel = label17; // generated
        loadLabelText(label17, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_CMSClassUnloading")); // generated
        panel7.add(label17, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JComboBox comboBox6 = new JComboBox(); // generated
        this.cmsClassUnloadingComboBox = comboBox6; // generated
        panel7.add(comboBox6, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label18 = new JLabel(); // generated
        this.cmsIncrementalModeLabel = label18; // generated
        loadLabelText(label18, ResourceBundle.getBundle("com/meldavex/rx/javatuner/view/JavaTuner").getString("MainP_LABEL_CMSIncrementalMode")); // generated
        panel7.add(label18, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JComboBox comboBox7 = new JComboBox(); // generated
        this.cmsIncrementalModeComboBox = comboBox7; // generated
        panel7.add(comboBox7, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final FramePanel framePanel1 = new FramePanel(); // generated
        this.advancedTableFrame = framePanel1; // generated
        framePanel1.setTitle("Custom Settings"); // generated
        panel3.add(framePanel1, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JPanel panel8 = new JPanel(); // generated
        panel8.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow")); // generated
        mainPanel.add(panel8, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JButton button1 = new JButton(); // generated
        this.saveButton = button1; // generated
        button1.setText("Save"); // generated
        button1.setMnemonic('S'); // generated
        button1.setDisplayedMnemonicIndex(0); // generated
        panel8.add(button1, new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JButton button2 = new JButton(); // generated
        this.discardButton = button2; // generated
        button2.setText("Discard"); // generated
        panel8.add(button2, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JLabel label19 = new JLabel(); // generated
        this.setToLabel = label19; // generated
        label19.setText("Set to:"); // generated
        panel8.add(label19, new CellConstraints(5, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        final JComboBox comboBox8 = new JComboBox(); // generated
        this.setToComboBox = comboBox8; // generated
        panel8.add(comboBox8, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); // generated
        label1.setLabelFor(comboBox1); // generated
        label3.setLabelFor(textField1); // generated
        label4.setLabelFor(textField2); // generated
        label6.setLabelFor(comboBox2); // generated
        label8.setLabelFor(textField3); // generated
        label9.setLabelFor(textField4); // generated
        label11.setLabelFor(textField5); // generated
        label13.setLabelFor(textField6); // generated
        label14.setLabelFor(comboBox3); // generated
        label15.setLabelFor(textField7); // generated
        label16.setLabelFor(comboBox5); // generated
        label17.setLabelFor(comboBox6); // generated
        label18.setLabelFor(comboBox7); // generated
        label19.setLabelFor(comboBox8); // generated
    }

    /** @return the root component of the view */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }


    private void loadLabelText(JLabel label, String text)
    {
        StringBuffer buffer = new StringBuffer();

        boolean hasMnemonic = false;

        char mnemonic = '\u0000';

        int mnemonicIndex = -1;
        for(int i = 0; i < text.length(); i++)
        {
            if(text.charAt(i) == '&')
            {
                i++;
                if(i == text.length())
                    break;
                if(!hasMnemonic && text.charAt(i) != '&')
                {
                    hasMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }

        label.setText(buffer.toString());
        if(hasMnemonic)
        {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    private void loadButtonText(AbstractButton button, String text)
    {
        StringBuffer buffer = new StringBuffer();

        boolean hasMnemonic = false;

        char mnemonic = '\u0000';

        int mnemonicIndex = -1;
        for(int i = 0; i < text.length(); i++)
        {
            if(text.charAt(i) == '&')
            {
                i++;
                if(i == text.length())
                    break;
                if(!hasMnemonic && text.charAt(i) != '&')
                {
                    hasMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }

        button.setText(buffer.toString());
        if(hasMnemonic)
        {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
