/*
 * JFrame counterpart of the dialog class, except that the caller supplies the close command and
 * the modal prompt handler. The dialog class instead takes the command from the presentation and
 * creates its own handler. A window-close request runs the close command only when it is enabled.
 * The given handler is pushed onto the presentation's user prompt manager when the frame becomes
 * displayable and popped when it stops being displayable. Bound bounds can leave a height
 * allowance off the minimum size.
 */
package com.meldavex.rx.bind.view.dialog;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.jetbrains.annotations.Nullable;

public class PresentationFrame<PresentationType extends DialogPresentation> extends JFrame
{
    private final PresentationType presentation;
    private WindowBoundsConnector boundsConnector;
    private WindowSizeConnector sizeConnector;
    private final ModalPromptHandler modalPromptHandler;
    /**
     * Pairs each handler push in addNotify with exactly one pop in removeNotify, even when these
     * run more than once.
     */
    private boolean displayable;

    public PresentationFrame(final PresentationType presentation, final Command<?> closeCommand, @Nullable ModalPromptHandler modalPromptHandler)
    {
        this.presentation = presentation;
        // May be null; setTitle checks for null before updating the handler's default message
        // title.
        this.modalPromptHandler = modalPromptHandler;

        // Closing is left to the close command, so the frame stays open while that command is
        // disabled.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        WindowAdapter windowListener = new WindowAdapter()
        {
            @Override public void windowClosing(WindowEvent e)
            {
                if (closeCommand.isEnabled())
                {
                    closeCommand.execute();
                }
            }
        };
        addWindowListener(windowListener);
    }

    @Override
    public void setTitle(String title)
    {
        super.setTitle(title);
        if (modalPromptHandler != null)
        {
            modalPromptHandler.setDefaultMessageTitle(title);
        }
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        if (!displayable)
        {
            displayable = true;
            presentation.getUserPromptManager().pushHandler(modalPromptHandler);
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

    /**
     * The minimum height is the packed height less excessHeight; for example, packed at 600 px
     * with excessHeight 150 gives a minimum height of 450.
     */
    protected void bindDialogBounds(MutableValue<Rectangle> rectangle, int excessHeight)
    {
        boundsConnector = new WindowBoundsConnector(this, rectangle);
        boundsConnector.setPreferredBounds(excessHeight);
    }

    protected void bindDialogBounds(MutableValue<Rectangle> rectangle)
    {
        bindDialogBounds(rectangle, 0);
    }

    protected void bindDialogSize(MutableValue<Dimension> size)
    {
        sizeConnector = new WindowSizeConnector(this, size);
        sizeConnector.setPreferredBounds();
    }    
}
