package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.guiutils.MnemonicString;

import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * ToggledDropPane adds toggle button support (like SectionBar) to the AbstractDropPane.
 *
 * @see AbstractDropPane
 * @see com.meldavex.rx.guiutils.components.SectionBar
 */
public abstract class ToggledDropPane extends AbstractDropPane {
    protected final JToggleButton controlButton;

    /**
     * Create a ToggledDropPane which uses the provided JToggleButton to expand and collapse the dropped pane.
     * The ToggledDropPane does not take ownership of the button and expects it to be added to the display.
     *
     * @param button  The button to use for visible control.
     */
    public ToggledDropPane(JToggleButton button) {
        super();

        controlButton = button;
        // Every selection change goes through updateViewportExpanded(), which does nothing when
        // the button and viewport already agree.
        controlButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateViewportExpanded(isAnimationEnabled());
            }
        });

        // Handle initial selected state... we know enough to set this now but we can't work with all the parts
        // until they all exist which is why we have to handle it differently.
        viewport.setExpanded(controlButton.isSelected());
    }

    /**
     * Get the toggle button that is used to control the visibility of the pane.
     *
     * @return The toggle button for this ToggledDropPane
     */
    public JToggleButton getToggleButton() {
        return controlButton;
    }


    /**
     * Set the text shown for the control button.  The text is parsed as a MnemonicString and
     * applied to the button.
     *
     * @param newValue The new value to use.
     */
    public void setText(String newValue) {
        final String oldValue = getText();
        final MnemonicString mnemonicString = MnemonicString.parse(newValue);
        // imbue() applies the parsed text to the button; the old value was read before.
        mnemonicString.imbue(controlButton);
        firePropertyChange("text", oldValue, newValue);
    }

    /**
     * Returns whatever text will be shown to the user.
     *
     * @return  Returns whatever text will be shown to the user.
     *
     * @see #setText(String)
     */
    public String getText() {
        return controlButton.getText();
    }


    /**
     * Set the dropped pane to be either visible (expanded) or invisible (collapsed).
     *
     * @param newValue   true to display, false to hide.
     */
    public void setExpanded(boolean newValue) {
        // Set only when different, so no redundant item event is fired.
        if (newValue != controlButton.isSelected()) {
            controlButton.setSelected(newValue);
        }
    }

    /**
     * Return true if the dropped pane is visible (expanded).
     *
     * @return  True if the dropped pane is visible (expanded).
     */
    public boolean isExpanded() {
        return controlButton.isSelected();
    }

    /**
     * Set the button model to be used when managing the state of the dropped pane.
     *
     * @param model  The <em>ButtonModel</em> to be used.
     */
    public void setModel(ButtonModel model) {
        // This will fire an ItemEvent, but we want to update without animation when initially set as well...
        controlButton.setModel(model);
        // Applies the new model without animation or scrolling. If an item event already synced
        // the viewport, the states match and this call does nothing.
        updateViewportExpanded(false);
    }

    /**
     * Get the model being used by this ToggledDropPane.  The model controls the visibility status of the dropped pane.
     *
     * @return  The button model being used for this ToggledDropPane.
     */
    public ButtonModel getModel() {
        return controlButton.getModel();
    }

    /**
     * @inheritDoc
     */
    @NotNull
    public List<JComponent> getTipComponent() {
        // A new list is built on each call, holding only the button.
        final List<JComponent> result = new LinkedList<JComponent>();
        result.add(controlButton);

        return result;
    }

    /**
     * This method is called to notify the pane about changes caused by the button logic.
     *
     * @param scrollMeIntoView  <em>true</em> to scroll the pane into view once it has been expanded.
     */
    private void updateViewportExpanded(final boolean scrollMeIntoView) {
        // watch for going from unpressed to pressed, shared button model transitions will occur in both,
        // but disabled states will prevent unpressed -> unpressed or pressed -> pressed transitions...
        if (controlButton.getModel().isSelected() && !viewport.isExpanded()) {
            if (isAnimationEnabled()) {
                // Stays true until grow()'s callback runs, which then scrolls if asked and clears
                // the flag.
                expandUnderway = true;

                viewport.grow(new Runnable() {
                    public void run() {
                        if (scrollMeIntoView) {
                            scrollMeIntoView();
                        }
                        expandUnderway = false;
                    }
                });
            } else {
                // we have to be sure the viewport size is correct *before* we call scroll,
                // there is no way to tell when the value is correct except to wait until
                // after everything has been layed out.  Presumably having the parent JViewport
                // a two levels above us would indicate that layout has been completed.
                viewport.setExpanded(true);
                if (scrollMeIntoView) {
                    // Scroll only inside a JViewport, after validating it so the sizes are
                    // current.
                    final Container ancestor = SwingUtilities.getAncestorOfClass(JViewport.class, this);
                    if (ancestor != null) {
                        ancestor.validate();
                        scrollMeIntoView();
                    }
                }
            }

            // "expanded" is fired only on a real transition. SectionPane listens to it to keep
            // exclusive expansion.
            firePropertyChange("expanded", false, true);
        } else if (!controlButton.getModel().isSelected() && viewport.isExpanded()) {
            if (isAnimationEnabled()) {
                // Collapsing has no callback and does not touch expandUnderway.
                viewport.shrink();
            } else {
                viewport.setExpanded(false);
            }
            firePropertyChange("expanded", true, false);
        }
    }
}
