/*
 * JDialog bound to a DialogPresentation. Closing the window or pressing Escape runs the
 * presentation's close command if it is enabled, rather than hiding the dialog directly. While the
 * dialog is displayable, its ModalPromptHandler is pushed onto the presentation's user prompt
 * manager, and it is popped when the dialog stops being displayable. Subclasses can bind bounds or
 * size to a mutable value through the connector classes, which pack the dialog and restore stored
 * geometry. pack is widened so that the title text fits.
 */
package com.meldavex.rx.bind.view.dialog;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class PresentationDialog<PresentationType extends DialogPresentation> extends JDialog
{
    private final PresentationType presentation;
    private WindowBoundsConnector boundsConnector;
    private WindowSizeConnector sizeConnector;
    /**
     * Its default message title follows every setTitle call on this dialog.
     */
    private final ModalPromptHandler modalPromptHandler = new ModalPromptHandler(this);
    /**
     * addNotify and removeNotify can run repeatedly across show and dispose cycles; this flag
     * pairs each handler push with exactly one pop.
     */
    private boolean displayable;
    private JButton defaultButton;

    public PresentationDialog(Window owner, PresentationType presentation, Dialog.ModalityType modalityType)
    {
        super(owner);
        this.presentation = presentation;
        
        setModalityType(modalityType);
        // With DO_NOTHING_ON_CLOSE, the dialog stays open when the close command is disabled, and
        // actually closing is left to that command.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        WindowAdapter windowListener = new WindowAdapter()
        {
            @Override public void windowClosing(WindowEvent e)
            {
                if (getCloseCommand().isEnabled())
                {
                    getCloseCommand().execute();
                }
            }
        };
        addWindowListener(windowListener);

        ActionListener closeAction = new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent e)
            {
                if (getCloseCommand().isEnabled())
                {
                    getCloseCommand().execute();
                }
            }
        };
        // Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape work from
        // any focused descendant.
        getRootPane().registerKeyboardAction(closeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Read from the presentation on each call, so the window listener and the Escape action both
     * use whatever command the presentation returns at that moment.
     */
    public Command<?> getCloseCommand()
    {
        return presentation.getCloseCommand();
    }

    @Override
    public void setTitle(String title)
    {
        super.setTitle(title);
        modalPromptHandler.setDefaultMessageTitle(title);
    }

    public void setDefaultButton(JButton defaultButton)
    {
        // Remembered so addNotify can set it on the root pane again once the dialog becomes
        // displayable.
        this.defaultButton = defaultButton;
        getRootPane().setDefaultButton(defaultButton);
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        if (!displayable)
        {
            displayable = true;
            presentation.getUserPromptManager().pushHandler(modalPromptHandler);

            if (defaultButton != null)
            {
                // Re-applies a default button chosen earlier, as the dialog first becomes
                // displayable.
                getRootPane().setDefaultButton(defaultButton);
            }
        }
    }

    @Override
    public void removeNotify()
    {
        super.removeNotify();
        if (displayable)
        {
            displayable = false;
            presentation.getUserPromptManager().popHandler(modalPromptHandler);
        }
    }

    protected ModalPromptHandler getModalPromptHandler()
    {
        return modalPromptHandler;
    }

    protected void bindDialogBounds(MutableValue<Rectangle> rectangle)
    {
        boundsConnector = new WindowBoundsConnector(this, rectangle);
        // setPreferredBounds packs the window, which dispatches to the pack override below.
        boundsConnector.setPreferredBounds();
    }

    protected void bindDialogSize(MutableValue<Dimension> size)
    {
        sizeConnector = new WindowSizeConnector(this, size);
        sizeConnector.setPreferredBounds();
    }

    @Override
    public void pack()
    {
        super.pack();
        if (getTitle() != null)
        {
            FontMetrics fm = getFontMetrics(getFont());
            // Example: a title 180 px wide gives 280; against a preferred width of 250 the result
            // is 280, while a preferred width of 320 stays at 320. The height stays the packed
            // preferred height.
            int width = fm.stringWidth(getTitle()) + 100;
            width = Math.max(width, getPreferredSize().width);
            setPreferredSize(new Dimension(width, getPreferredSize().height));
            // Because the preferred size is now set explicitly, later pack calls start from this
            // fixed size rather than recomputing it from the layout.
            setSize(getPreferredSize());
            validate();
        }
    }
}
