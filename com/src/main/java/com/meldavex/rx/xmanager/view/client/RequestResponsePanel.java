/*
 * Builds a framed table of prompt/command rows with a mini tool bar and Ctrl shortcuts for New,
 * Delete, Move Up and Move Down. Every action runs a command of the shared command-list
 * presentation. The constructor creates the columns itself and does not bind the table. A subclass
 * binds its column widths in an override of bindComponents, then calls this bindComponents, which
 * binds the table to the presentation's command table. The constructor must therefore run before
 * bindComponents, and some caller must call bindComponents.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.xmanager.present.client.CommandListPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * A framed table of prompt/command pairs with a tool bar to add, delete and reorder them. The columns are the
 * prompt, the command (or response) and whether the prompt is optional. Subclasses bind the column widths in
 * {@link #bindComponents()} and then call this one, which binds the table.
 */
public class RequestResponsePanel extends JPanel {
    /**
     * Loaded once per class load and shared by all panels and subclasses.
     */
    protected static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    /**
     * Protected, so subclass bindComponents overrides can reach the presentation's preferences and
     * the table.
     */
    protected final CommandListPresentation<?> presentation;
    protected final FramePanel commandsFrame;
    protected final JTable commandTable;

    /**
     * @param presentation the command list
     * @param headers the header texts of the prompt, command and optional columns
     * @param helpKeys the help keys of the same columns
     * @param login true for the commands of a login sequence, false for the commands that start the client
     */
    public RequestResponsePanel(CommandListPresentation<?> presentation, String[] headers, String[] helpKeys, boolean login) {
        super(new BorderLayout());
        this.presentation = presentation;

        commandTable = new JTable();
        // Without this, installing a model through the later binding would make JTable rebuild its
        // columns from the model. That would drop the headers, help keys, renderers and editors
        // added below.
        commandTable.setAutoCreateColumnsFromModel(false);
        // helpKeys must be at least as long as headers, or indexing throws. With three headers,
        // columns 0 and 1 use String renderers and editors, and column 2 uses Boolean ones.
        for (int i = 0; i < headers.length; i++) {
            // The last column holds the optional flag and is shown as a check box.
            Class<?> type = i == headers.length - 1 ? Boolean.class : String.class;
            TableColumnFactory.addColumn(commandTable, headers[i], helpKeys[i], commandTable.getDefaultRenderer(type), commandTable.getDefaultEditor(type));
        }

        // The tool bar buttons and the keyboard shortcuts share these actions, so both run the
        // same presentation commands.
        Action newAction = new LocalizedCommandAction(presentation.getNewCommand(), resources, "XClientsP_CommandsG_BTN_NewCommand", XManagerIcons.newMiniIcons);
        Action deleteAction = new LocalizedCommandAction(presentation.getDeleteCommand(), resources, "XClientsP_CommandsG_BTN_DeleteCommand", XManagerIcons.deleteMiniIcons);
        Action moveUpAction = new LocalizedCommandAction(presentation.getMoveUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
        Action moveDownAction = new LocalizedCommandAction(presentation.getMoveDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);

        JScrollPane scrollPane = new JScrollPane(commandTable);
        // The frame title depends on whether the panel holds login commands or client commands.
        commandsFrame = new FramePanel(resources.getString(login ? "XClientsP_CommandsG_TABLE_LoginCommands" : "XClientsP_CommandsG_TABLE_Commands"),
                                       new MiniToolBar(newAction, deleteAction, moveUpAction, moveDownAction), scrollPane);
        // The shortcuts are Ctrl+= to add, Ctrl+- to delete, and Ctrl+Up and Ctrl+Down to move a
        // row.
        commandsFrame.registerKeyboardAction(newAction, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
        commandsFrame.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
        commandsFrame.registerKeyboardAction(moveUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK));
        commandsFrame.registerKeyboardAction(moveDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK));
        add(commandsFrame, BorderLayout.CENTER);
    }

    /**
     * Binds the table to the command list.
     */
    protected void bindComponents() {
        // This must run after the constructor, when the table and its columns already exist.
        Bindings.bind(commandTable, presentation.getCommandTable());
    }
}
