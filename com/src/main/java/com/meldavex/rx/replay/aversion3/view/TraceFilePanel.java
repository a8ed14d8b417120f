package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.components.DropPane;
import com.meldavex.rx.guiutils.components.MultiSplitLayout;
import com.meldavex.rx.guiutils.components.MultiSplitPane;
import com.meldavex.rx.replay.aversion2.model.ReplayPreferences;
import com.meldavex.rx.replay.aversion3.present.TraceFilePresentation;
import com.meldavex.rx.replay.aversion3.present.TraceFileStatisticsPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class TraceFilePanel extends JPanel implements Iterable<TraceFilePanel.MyNode> {
    private static final Logger logger = LogManager.getLogger();
    private JPanel mainPanel;
    private JLabel fileNameLabel;
    private JLabel fileName;
    private JPanel multiSplitPane;
    private JLabel mbSizeText;
    private JLabel packetSizeText;
    private JLabel durationText;
    private final TraceFilePresentation presentation;
    private MultiSplitLayout.Divider clientsDivider;
    private MultiSplitLayout.Divider packetsDivider;
    private MultiSplitLayout.Divider detailsDivider;
    private MultiSplitLayout.Divider statisticsDivider;
    private MultiSplitLayout.Divider playbackDivider;
    private MyNode clientsNode;
    private MyNode packetsNode;
    private MyNode detailsNode;
    private MyNode statisticsNode;
    private MyNode playbackNode;
    private MultiSplitLayout.Split model;
    private MultiSplitPane mySplitPane;

    public TraceFilePanel(TraceFilePresentation presentation, ForegroundExecutor foregroundExecutor) {
        setupUI();
        clientsDivider = new MultiSplitLayout.Divider();
        packetsDivider = new MultiSplitLayout.Divider();
        detailsDivider = new MultiSplitLayout.Divider();
        statisticsDivider = new MultiSplitLayout.Divider();
        playbackDivider = new MultiSplitLayout.Divider();
        clientsNode = new MyNode(new MultiSplitLayout.Leaf("clients"), clientsDivider);
        packetsNode = new MyNode(new MultiSplitLayout.Leaf("packets"), packetsDivider);
        detailsNode = new MyNode(new MultiSplitLayout.Leaf("details"), detailsDivider);
        statisticsNode = new MyNode(new MultiSplitLayout.Leaf("statistics"), statisticsDivider);
        playbackNode = new MyNode(new MultiSplitLayout.Leaf("playback"), playbackDivider);
        model = new MultiSplitLayout.Split();

        this.presentation = presentation;

        clientsNode.node.setWeight(0.0);
        packetsNode.node.setWeight(0.0);
        detailsNode.node.setWeight(1.0);
        statisticsNode.node.setWeight(0.0);
        playbackNode.node.setWeight(0.0);

        model.setRowLayout(false);
        model.setChildren(Arrays.asList(new MultiSplitLayout.Node[]{clientsNode.node, clientsDivider,
                                        packetsNode.node, packetsDivider,
                                        detailsNode.node, detailsDivider,
                                        statisticsNode.node, statisticsDivider,
                                        playbackNode.node, playbackDivider}));

        mySplitPane.setLayout(new DropPaneAwareMultiSplitLayout());
        mySplitPane.getMultiSplitLayout().setModel(model);

        StatisticsPanel statisticsPanel = new StatisticsPanel(
                new TraceFileStatisticsPresentation(presentation.getModel().metadata.isMicrosecondTiming(),
                                                    presentation.getFilteredPackets(),
                                                    foregroundExecutor));
        DropPane clientsPanel    = new DropPane("Clients", new ClientsPanel(presentation));
        DropPane packetsPanel    = new DropPane("Packets", new PacketsPanel(presentation, presentation.getExecutors().getForegroundExecutor()));
        DropPane statisticsDropPane = new DropPane("Statistics", statisticsPanel);
        DropPane detailsPanel    = new DropPane("Packet Detail", new DetailsPanel(presentation));
        DropPane playbackPanel   = new DropPane("Playback Control", new PlaybackPanel(presentation.getPlaybackPresentation()));

        mySplitPane.add(clientsPanel, "clients");
        mySplitPane.add(packetsPanel, "packets");
        mySplitPane.add(detailsPanel, "details");
        mySplitPane.add(statisticsDropPane, "statistics");
        mySplitPane.add(playbackPanel, "playback");

        clientsPanel.setAnimationEnabled(false);
        packetsPanel.setAnimationEnabled(false);
        statisticsDropPane.setAnimationEnabled(false);
        detailsPanel.setAnimationEnabled(false);
        playbackPanel.setAnimationEnabled(false);

        // listen to expand/collapse toggles
        clientsPanel.getToggleButton().addActionListener(new DropPaneListener(clientsNode));
        packetsPanel.getToggleButton().addActionListener(new DropPaneListener(packetsNode));
        detailsPanel.getToggleButton().addActionListener(new DropPaneListener(detailsNode));
        statisticsDropPane.getToggleButton().addActionListener(
                new StatisticsDropPaneListener(statisticsNode, statisticsPanel));
        playbackPanel.getToggleButton().addActionListener(new DropPaneListener(playbackNode));

        // handle initial states
        Bindings.bind(clientsPanel,   presentation.getPreferencesBean().getMutableProperty(ReplayPreferences.CLIENTS_PANE_EXPANDED));
        Bindings.bind(packetsPanel,   presentation.getPreferencesBean().getMutableProperty(ReplayPreferences.PACKETS_PANE_EXPANDED));
        Bindings.bind(detailsPanel,   presentation.getPreferencesBean().getMutableProperty(ReplayPreferences.DETAILS_PANE_EXPANDED));

        MutableValue<Boolean> statisticsPaneExpanded = presentation.getPreferencesBean().getMutableProperty(
                ReplayPreferences.STATISTICS_PANE_EXPANDED);
        Bindings.bind(statisticsDropPane, statisticsPaneExpanded);

        Bindings.bind(playbackPanel,  presentation.getPreferencesBean().getMutableProperty(ReplayPreferences.PLAYBACK_PANE_EXPANDED));

        Bindings.bind(fileName,        presentation.getFilePath());
        Bindings.bind(mbSizeText,      presentation.getSizeInMBText());
        Bindings.bind(packetSizeText,  presentation.getSizeInPacketsText());
        Bindings.bind(durationText,    presentation.getDurationText());

        // force statistics updates if initially expanded
        statisticsPanel.notifyExpandedState(statisticsPaneExpanded.getValue());
    }

    private void createUIComponents() {
        mainPanel = this;

        mySplitPane = new MultiSplitPane();
        multiSplitPane = mySplitPane;
    }

    public static class MyNode {
        private final @NotNull MultiSplitLayout.Node node;
        private final @NotNull MultiSplitLayout.Divider divider;
        private int currentHeight;
        private int expandedHeight;

        private MyNode(@NotNull MultiSplitLayout.Node node, @NotNull MultiSplitLayout.Divider divider) {
            this.node = node;
            this.divider = divider;
            currentHeight = -1;
            expandedHeight = -1;
        }
    }

    private class DropPaneListener implements ActionListener {
        private final MyNode node;

        private DropPaneListener(MyNode node) {
            this.node = node;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            logger.debug("DropPaneListener: toggled {}", ((MultiSplitLayout.Leaf) node.node).getName());
            boolean selected = ((JToggleButton) e.getSource()).isSelected();

            node.divider.setDraggable(selected);
            ((MultiSplitLayout) multiSplitPane.getLayout()).setFloatingDividers(true);
            multiSplitPane.revalidate();
        }
    }

    private class StatisticsDropPaneListener extends DropPaneListener {
        private final StatisticsPanel panel;

        private StatisticsDropPaneListener(MyNode node, StatisticsPanel statisticsPanel) {
            super(node);
            panel = statisticsPanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean selected = ((JToggleButton) e.getSource()).isSelected();

            panel.notifyExpandedState(selected);
        }
    }



    /**
     * So I can use instance member variables
     */
    private class DropPaneAwareMultiSplitLayout extends MultiSplitLayout {
        /**
         * {@inheritDoc}
         */
        @Override
        public void layoutContainer(Container parent) {
            for (TraceFilePanel.MyNode node : TraceFilePanel.this) {
                DropPane drop = (DropPane) childForNode(node.node);

                if (getFloatingDividers() && !drop.getToggleButton().isSelected()) {
                    node.node.setWeight(0.0d);
                }

                logger.debug("pre-layoutContainer: node {} height={}, expandedHeight={}",
                             ((Leaf) node.node).getName(), node.currentHeight, node.expandedHeight);
            }

            super.layoutContainer(parent);

            for (TraceFilePanel.MyNode node : TraceFilePanel.this) {
                DropPane drop = (DropPane) childForNode(node.node);
                node.currentHeight = drop.getHeight();

                if (drop.getToggleButton().isSelected() && (node.expandedHeight == -1 || !getFloatingDividers())) {
                    node.expandedHeight = node.currentHeight;
                }

                logger.debug("post-layoutContainer: node {} height={}, expandedHeight={}",
                             ((Leaf) node.node).getName(), node.currentHeight, node.expandedHeight);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Dimension preferredComponentSize(MultiSplitLayout.Node node) {
            DropPane drop = (DropPane) childForNode(node);

            for (MyNode tfp : TraceFilePanel.this) {
                if(tfp.node == node  && getFloatingDividers() && drop.getToggleButton().isSelected()) {
                    if (tfp.expandedHeight >= 0) {
                        /* The expandedHeight is updated on every layoutContainer, so the preferred
                         * size follows the most recently dragged divider location
                         */
                        Dimension pref = new Dimension(drop.getPreferredSize().width, tfp.expandedHeight);
                        drop.setPreferredSize(pref);

                        return pref;
                    } else {
                        drop.setPreferredSize(drop.getViewportPreferredSize());
                    }
                }
            }

            // Stop drag on all collapsed DropPanes
            if (drop != null && !drop.getToggleButton().isSelected()) {
                return drop.getMinimumSize();
            }

            return super.preferredComponentSize(node);
        }
    }

    private class NodeIterator implements Iterator<TraceFilePanel.MyNode> {
        private int state = 0;

        @Override public boolean hasNext() {
            return state <= 4;
        }

        @Override public TraceFilePanel.MyNode next() {
            switch (state++) {
                case 0: return clientsNode;
                case 1: return packetsNode;
                case 2: return detailsNode;
                case 3: return statisticsNode;
                case 4: return playbackNode;
                default: throw new RuntimeException("no next");
            }
        }

        @Override public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Iterator<TraceFilePanel.MyNode> iterator() {
        return new NodeIterator();
    }

    public TraceFilePresentation getPresentation() {
        return presentation;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void setupUI() {
        createUIComponents();
        final JPanel panel1 = mainPanel;
        panel1.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:p:grow", "center:d:grow"));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel1.add(scrollPane1, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, CellConstraints.FILL,
                CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:d:grow", "center:d:noGrow,top:5dlu:noGrow,center:d:grow"));
        scrollPane1.setViewportView(panel2);
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), null,
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;100px):noGrow,left:7dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:44px:noGrow,left:7dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow"));
        panel2.add(panel3, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT,
                CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label1 = new JLabel();
        fileNameLabel = label1;
        label1.setForeground(new Color(-16776961));
        loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString
                ("GeneralP_LABEL_FileName"));
        panel3.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label2 = new JLabel();
        fileName = label2;
        label2.setText("");
        panel3.add(label2, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label3 = new JLabel();
        label3.setForeground(new Color(-16776961));
        loadLabelText(label3, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString
                ("GeneralP_LABEL_SIZE"));
        panel3.add(label3, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label4 = new JLabel();
        mbSizeText = label4;
        label4.setText("");
        panel3.add(label4, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label5 = new JLabel();
        loadLabelText(label5, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString
                ("GeneralP_LABEL_Bytes"));
        panel3.add(label5, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label6 = new JLabel();
        packetSizeText = label6;
        label6.setText("");
        panel3.add(label6, new CellConstraints(11, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label7 = new JLabel();
        loadLabelText(label7, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString
                ("GeneralP_LABEL_Packets"));
        panel3.add(label7, new CellConstraints(13, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label8 = new JLabel();
        label8.setForeground(new Color(-16776961));
        loadLabelText(label8, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString
                ("GeneralP_LABEL_Duration"));
        panel3.add(label8, new CellConstraints(15, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label9 = new JLabel();
        durationText = label9;
        label9.setText("");
        panel3.add(label9, new CellConstraints(17, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:d:grow", "fill:d:grow"));
        panel2.add(panel4, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL,
                new Insets(0, 0, 0, 0)));
        panel4.add(multiSplitPane, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1,
                CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private void loadLabelText(JLabel label, String text) {
        StringBuffer bufText = new StringBuffer();
        char mnemonic = 0;
        int mnemonicIndex = -1;
        boolean foundMnemonic = false;
        boolean foundAmpersand = false;
        final int len = text.length();
        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == '&') {
                foundAmpersand = true;
                i++;
            }
            else {
                foundAmpersand = false;
            }
            if (i == len) break;
            if (foundAmpersand && !foundMnemonic && text.charAt(i) != '&') {
                // Now capture mnemonic character
                foundMnemonic = true;
                mnemonic = text.charAt(i);
                mnemonicIndex = bufText.length();
            }
            bufText.append(text.charAt(i));
        }
        label.setText(bufText.toString());
        if (foundMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
