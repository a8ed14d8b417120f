package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.MouseWheelEnum;
import com.meldavex.rx.xmanager.present.server.ServerMousePresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStrings;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * This panel demonstrates and configures middle mouse button emulation. Two mouse buttons clicked at the same time are emulated to be
 * a middle mouse button click.
 */
public class MiddleMouseButtonPanel extends JPanel {

    private static final int FLASH_DELAY = 100;

    private JPanel mainPanel;
    private JCheckBox enableMiddleButtonEmulationCheckBox;
    private JLabel detectionSpeedLabel;
    private JSlider detectionSpeedSlider;
    private JLabel movementLabel;
    private JTextField movementLimit;
    private JLabel leftLabel;
    private JLabel middleLabel;
    private JLabel rightLabel;
    private JPanel testAreaPanel;
    private JLabel testAreaLabel;
    private JLabel mouseWheelMapLabel;
    private JComboBox mouseWheelMap;

    private void createUIComponents() {
        mainPanel = this;
    }

    private JCheckBox enableConsolidateMouseClicksEnabled;

    private JLabel consolidateMouseClicksIntervalLabel;

    private JTextField consolidateMouseClicksInterval;

    private final MiddleMouseButton mmb;
    private final ServerMousePresentation presentation;
    private final PropertyChangeListener enabledListener = new EnabledListener();
    private final PropertyChangeListener delayListener = new DelayListener();
    private final PropertyChangeListener movementThresholdListener = new MovementThresholdListener();

    /**
     * Constructs a new MiddleMouseButtonPanel.
     *
     * @param presentation
     *            The ServerMousePresentation runtime to configure from.
     */
    public MiddleMouseButtonPanel(ServerMousePresentation presentation) {
        $$$setupUI$$$();
        this.presentation = presentation;

        UIManager.put("Slider.paintValue", Boolean.FALSE);
        Properties labelTable = new Properties();
        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        int min = presentation.getDetectionSpeedSlider().getMin();
        labelTable.put(min, new JLabel(bundle.getString("SessionDefDLG_MouseP_FIELD_Fast")));
        int max = presentation.getDetectionSpeedSlider().getMax();
        labelTable.put(max, new JLabel(bundle.getString("SessionDefDLG_MouseP_FIELD_Slow")));
        detectionSpeedSlider.setLabelTable(labelTable);

        Border bevel = new BevelBorder(BevelBorder.LOWERED);
        Border pad = new EmptyBorder(3, 3, 3, 3);
        leftLabel.setBorder(new CompoundBorder(bevel, pad));
        middleLabel.setBorder(new CompoundBorder(bevel, pad));
        rightLabel.setBorder(new CompoundBorder(bevel, pad));
        testAreaPanel.setBorder(bevel);
        testAreaPanel.setMinimumSize(new Dimension(60, 60));

        // Draws a flash effect when a mouse button is pressed or released.
        MouseAdapter drawingAdapter = new MouseAdapter() {

            private Color bg;
            private Color fg;
            private long timestamp = Long.MIN_VALUE;
            private final List<MouseEvent> queuedEvents = new LinkedList<MouseEvent>();
            private final Timer timer = new Timer(FLASH_DELAY, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    MouseEvent mouseEvent = null;
                    if (queuedEvents.size() > 0) {
                        mouseEvent = queuedEvents.get(0);
                        if (System.currentTimeMillis() - mouseEvent.getWhen() < FLASH_DELAY) {
                            return;
                        }

                        mouseEvent = queuedEvents.remove(0);
                    }

                    if (mouseEvent != null) {
                        invertLabelColors(mouseEvent);
                        timestamp = mouseEvent.getWhen();
                    }
                }
            });

            @Override
            public void mousePressed(MouseEvent e) {
                queueTask(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                queueTask(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                timer.start();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                timer.stop();

                while (queuedEvents.size() > 0) {
                    MouseEvent mouseEvent = queuedEvents.remove(0);
                    invertLabelColors(mouseEvent);
                }
            }

            private void queueTask(MouseEvent e) {
                long currTime = System.currentTimeMillis();
                if (timer.isRunning() && (queuedEvents.size() != 0 || (currTime - timestamp < FLASH_DELAY))) {
                    queuedEvents.add(e);
                }
                else {
                    timestamp = currTime;
                    invertLabelColors(e);
                }
            }

            private void invertLabelColors(MouseEvent e) {
                final JLabel label;
                switch (e.getButton()) {
                    case 1:
                        label = leftLabel;
                        break;
                    case 2:
                        label = middleLabel;
                        break;
                    case 3:
                        label = rightLabel;
                        break;
                    default:
                        label = null;
                        break;
                }
                if (label != null) {
                    bg = label.getBackground();
                    fg = label.getForeground();
                    label.setBackground(fg);
                    label.setForeground(bg);
                    label.repaint();
                }
            }
        };

        mmb = new MiddleMouseButton(drawingAdapter, drawingAdapter, new MouseMotionAdapter() {
        });
        testAreaPanel.addMouseListener(mmb);
        testAreaPanel.addMouseMotionListener(mmb);

        bindComponents();
    }

    /**
     * Setup data bindings to the runtime specified in the constructor.
     */
    private void bindComponents() {
        Bindings.bind(enableMiddleButtonEmulationCheckBox, presentation.getEnableMiddleButtonEmulationCheckBox());
        WeakPropertyChangeListener.add(presentation.getEnableMiddleButtonEmulationCheckBox(), enabledListener);
        updateEnabled();

        Bindings.bind(movementLimit, presentation.getMovementLimitField());
        WeakPropertyChangeListener.add(presentation.getMovementLimitField(), movementThresholdListener);
        updateMovementThreshold();

        Bindings.bind(detectionSpeedSlider, presentation.getDetectionSpeedSlider());
        WeakPropertyChangeListener.add(presentation.getDetectionSpeedSlider(), delayListener);
        updateDelay();

        Bindings.bind(mouseWheelMap, presentation.getMouseWheelMappingCombo());
        mouseWheelMap.setRenderer(new EnumListCellRenderer(MouseWheelEnumStrings.strings));
        mouseWheelMap.setKeySelectionManager(new EnumStringsKeySelector(MouseWheelEnumStrings.strings));

        Bindings.bind(enableConsolidateMouseClicksEnabled, presentation.getEnableConsolidateMouseClicksCheckBox());
        Bindings.bind(consolidateMouseClicksInterval, presentation.getConsolidateMouseClicksInterval());

        // Bind help keys
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(enableMiddleButtonEmulationCheckBox, "XManager.Server.Mouse.EnableEmulation");

        helpTipManager.setComponentHelpKey(detectionSpeedLabel, "XManager.Server.Mouse.DetectionSpeed");
        helpTipManager.setComponentHelpKey(detectionSpeedSlider, "XManager.Server.Mouse.DetectionSpeed");

        helpTipManager.setComponentHelpKey(movementLabel, "XManager.Server.Mouse.MovementLimit");
        helpTipManager.setComponentHelpKey(movementLimit, "XManager.Server.Mouse.MovementLimit");

        helpTipManager.setComponentHelpKey(testAreaLabel, "XManager.Server.Mouse.TestArea");
        helpTipManager.setComponentHelpKey(testAreaPanel, "XManager.Server.Mouse.TestArea");

        helpTipManager.setComponentHelpKey(mouseWheelMapLabel, "XManager.Server.Keyboard.MouseWheel");
        helpTipManager.setComponentHelpKey(mouseWheelMap, "XManager.Server.Keyboard.MouseWheel");

        helpTipManager.setComponentHelpKey(enableConsolidateMouseClicksEnabled, "XManager.Server.Mouse.EnableConsolidation");

        helpTipManager.setComponentHelpKey(consolidateMouseClicksIntervalLabel, "XManager.Server.Mouse.Consolidation.Interval");
        helpTipManager.setComponentHelpKey(consolidateMouseClicksInterval, "XManager.Server.Mouse.Consolidation.Interval");
    }

    private class EnabledListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            updateEnabled();
        }
    }

    private void updateEnabled() {
        boolean enabled = Boolean.TRUE.equals(presentation.getEnableMiddleButtonEmulationCheckBox().getValue());
        mmb.setEmulationEnabled(enabled);
    }

    private class DelayListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            updateDelay();
        }
    }

    private void updateDelay() {
        Integer delay = presentation.getDetectionSpeedSlider().getValue();
        if (delay == null) {
            delay = 30;
        }
        mmb.setDelay(delay);
    }

    private class MovementThresholdListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            updateMovementThreshold();
        }
    }

    private void updateMovementThreshold() {
        Integer movementThreshold = presentation.getMovementLimitField().getValue();
        if (movementThreshold == null) {
            movementThreshold = 3;
        }
        mmb.setMovementThreshold(movementThreshold);
    }

    /** Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel.setLayout(
                new com.jgoodies.forms.layout.FormLayout("fill:30px:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:148px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, 0, 0, null, null));
        enableMiddleButtonEmulationCheckBox = new JCheckBox();
        this.$$$loadButtonText$$$(enableMiddleButtonEmulationCheckBox, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_CHK_EnableMiddleButtonEmulation"));
        mainPanel.add(enableMiddleButtonEmulationCheckBox,
                new com.jgoodies.forms.layout.CellConstraints(1, 3, 2, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:d:noGrow,left:6dlu:noGrow,fill:d:grow",
                "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(panel1,
                new com.jgoodies.forms.layout.CellConstraints(2, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        detectionSpeedLabel = new JLabel();
        this.$$$loadLabelText$$$(detectionSpeedLabel,
                ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_SLIDER_MiddleButtonDetectionSpeed"));
        panel1.add(detectionSpeedLabel, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.RIGHT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        detectionSpeedSlider = new JSlider();
        detectionSpeedSlider.setInverted(true);
        detectionSpeedSlider.setMaximum(1000);
        detectionSpeedSlider.setMinimum(1);
        detectionSpeedSlider.setPaintLabels(true);
        detectionSpeedSlider.setPaintTicks(false);
        detectionSpeedSlider.setPaintTrack(true);
        panel1.add(detectionSpeedSlider, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        movementLimit = new JTextField();
        movementLimit.setBackground(new Color(-1));
        panel1.add(movementLimit, new com.jgoodies.forms.layout.CellConstraints(3, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        movementLabel = new JLabel();
        this.$$$loadLabelText$$$(movementLabel,
                ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_EDIT_MovementLimit"));
        panel1.add(movementLabel, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.RIGHT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        testAreaPanel = new JPanel();
        testAreaPanel.setLayout(new com.jgoodies.forms.layout.FormLayout("left:d:grow", "top:max(d;60dlu):grow"));
        panel1.add(testAreaPanel, new com.jgoodies.forms.layout.CellConstraints(3, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:22dlu:grow,left:0dlu:noGrow,fill:22dlu:grow,left:0dlu:noGrow,fill:22dlu:grow", "top:d:grow"));
        testAreaPanel.add(panel2, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        leftLabel = new JLabel();
        leftLabel.setHorizontalAlignment(0);
        leftLabel.setHorizontalTextPosition(0);
        leftLabel.setOpaque(true);
        this.$$$loadLabelText$$$(leftLabel,
                ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_FIELD_LButton"));
        panel2.add(leftLabel, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        middleLabel = new JLabel();
        middleLabel.setHorizontalAlignment(0);
        middleLabel.setHorizontalTextPosition(0);
        middleLabel.setOpaque(true);
        this.$$$loadLabelText$$$(middleLabel,
                ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_FIELD_MButton"));
        panel2.add(middleLabel, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        rightLabel = new JLabel();
        rightLabel.setHorizontalAlignment(0);
        rightLabel.setHorizontalTextPosition(0);
        rightLabel.setOpaque(true);
        this.$$$loadLabelText$$$(rightLabel,
                ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_FIELD_RButton"));
        panel2.add(rightLabel, new com.jgoodies.forms.layout.CellConstraints(5, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        testAreaLabel = new JLabel();
        this.$$$loadLabelText$$$(testAreaLabel,
                ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_FIELD_MiddleButtonTestArea"));
        panel1.add(testAreaLabel, new com.jgoodies.forms.layout.CellConstraints(1, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.RIGHT, com.jgoodies.forms.layout.CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:grow"));
        mainPanel.add(panel3,
                new com.jgoodies.forms.layout.CellConstraints(1, 1, 2, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        mouseWheelMap = new JComboBox();
        panel3.add(mouseWheelMap,
                new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        mouseWheelMapLabel = new JLabel();
        this.$$$loadLabelText$$$(mouseWheelMapLabel,
                ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_LIST_MapWheelScrollsTo"));
        panel3.add(mouseWheelMapLabel, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:m:noGrow,fill:51dlu:noGrow", "center:max(d;4px):noGrow"));
        panel4.setBackground(new Color(-986896));
        panel4.setEnabled(false);
        mainPanel.add(panel4,
                new com.jgoodies.forms.layout.CellConstraints(2, 9, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        consolidateMouseClicksIntervalLabel = new JLabel();
        this.$$$loadLabelText$$$(consolidateMouseClicksIntervalLabel,
                ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_EDIT_ConsolidateMouseClickInterval"));
        panel4.add(consolidateMouseClicksIntervalLabel, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        consolidateMouseClicksInterval = new JTextField();
        consolidateMouseClicksInterval.setBackground(new Color(-1));
        consolidateMouseClicksInterval.setHorizontalAlignment(2);
        consolidateMouseClicksInterval.setOpaque(true);
        consolidateMouseClicksInterval.setText("");
        panel4.add(consolidateMouseClicksInterval, new com.jgoodies.forms.layout.CellConstraints(2, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        enableConsolidateMouseClicksEnabled = new JCheckBox();
        this.$$$loadButtonText$$$(enableConsolidateMouseClicksEnabled,
                ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_MouseP_CHK_EnableConsolidateMouseClicks"));
        mainPanel.add(enableConsolidateMouseClicksEnabled, new com.jgoodies.forms.layout.CellConstraints(1, 7, 2, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        movementLabel.setLabelFor(movementLimit);
        consolidateMouseClicksIntervalLabel.setLabelFor(consolidateMouseClicksInterval);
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

    public static class MouseWheelEnumStrings extends EnumStrings<MouseWheelEnum> {

        public static final MouseWheelEnumStrings strings = new MouseWheelEnumStrings();

        private static synchronized Map<MouseWheelEnum, String> createKeys() {
            HashMap<MouseWheelEnum, String> keys = new HashMap<MouseWheelEnum, String>();
            keys.put(MouseWheelEnum.DISABLE_SCROLL, "SessionDefDLG_MouseP_LIST_VALUE_MouseWheelDisableScroll");
            keys.put(MouseWheelEnum.MAP_SCROLL_UP_TO_BUTTON4__SCROLL_DOWN_TO_BUTTON5,
                     "SessionDefDLG_MouseP_LIST_VALUE_Button4ScrollUp_Button5ScrollDown");
            keys.put(MouseWheelEnum.MAP_SCROLL_UP_TO_BUTTON5__SCROLL_DOWN_TO_BUTTON4,
                     "SessionDefDLG_MouseP_LIST_VALUE_Button5ScrollUp_Button4ScrollDown");
            return keys;
        }

        private MouseWheelEnumStrings() {
            super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
        }
    }
}
