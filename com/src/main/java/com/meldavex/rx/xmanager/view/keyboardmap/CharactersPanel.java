package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.tree.TreeModelAdapter;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.keyboardmap.SupportedCharactersPresentation;
import com.meldavex.rx.xmanager.present.keyboardmap.XKeySymNode;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Edits the characters a keyboard map supports: the supported and the unsupported X keysyms, each as a tree by
 * category, with buttons moving the selected keysyms from one tree to the other.
 */
public class CharactersPanel extends JPanel {

    public CharactersPanel(SupportedCharactersPresentation presentation) {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        JTree includedTree = createTree();
        JTree excludedTree = createTree();
        FramePanel includedFrame = new FramePanel(resources.getString("KeyboardMapDLG_CharactersP_TREE_Supported"), null, new JScrollPane(includedTree));
        FramePanel excludedFrame = new FramePanel(resources.getString("KeyboardMapDLG_CharactersP_TREE_Unsupported"), null, new JScrollPane(excludedTree));
        JButton includeButton = new JButton(new LocalizedCommandAction(presentation.getIncludeCommand(), resources, "KeyboardMapDLG_CharactersP_BTN_Add"));
        JButton excludeButton = new JButton(new LocalizedCommandAction(presentation.getExcludeCommand(), resources, "KeyboardMapDLG_CharactersP_BTN_Remove"));

        CellConstraints cc = new CellConstraints();
        JPanel buttons = new JPanel(new FormLayout("fill:d:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow"));
        buttons.add(includeButton, cc.xy(1, 1));
        buttons.add(excludeButton, cc.xy(1, 3));

        setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "fill:d:grow"));
        ((FormLayout) getLayout()).setColumnGroups(new int[][]{{1, 5}});
        add(includedFrame, cc.xy(1, 1));
        add(buttons, cc.xy(3, 1, CellConstraints.DEFAULT, CellConstraints.CENTER));
        add(excludedFrame, cc.xy(5, 1));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(includedFrame, "XManager.KeyboardMap.Characters.Supported");
        helpTipManager.setComponentHelpKey(excludedFrame, "XManager.KeyboardMap.Characters.Unsupported");
        helpTipManager.setComponentHelpKey(includeButton, "XManager.KeyboardMap.Characters.Add");
        helpTipManager.setComponentHelpKey(excludeButton, "XManager.KeyboardMap.Characters.Remove");

        Bindings.bind(includedTree, presentation.getIncludedTree(), TreeModelAdapter.create(presentation.getIncludedTree()), presentation.getIncludedModel());
        Bindings.bind(excludedTree, presentation.getExcludedTree(), TreeModelAdapter.create(presentation.getExcludedTree()), presentation.getExcludedModel());
    }

    private static JTree createTree() {
        JTree tree = new JTree();
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new KeySymNodeRenderer());
        tree.setVisibleRowCount(15);
        tree.setMinimumSize(new Dimension(150, 100));
        return tree;
    }

    /**
     * Shows a keysym by its localized name and a category by its own name.
     */
    private static class KeySymNodeRenderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            if (value instanceof XKeySymNode) {
                XKeySym keySym = ((XKeySymNode) value).getxKeySym();
                value = keySym != null ? keySym.localizedName : "";
            }
            return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
    }
}
