package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.guiutils.IconManager;
import com.meldavex.rx.util.Platform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A SectionBar is a navigable labeled section/bar that is used within
 * container to which it is attached to visually differentiate one
 * section from another. To create the look and feel of the section bar
 * a combination of borders, gradients are used.
 */
public class SectionBar extends ToggledDropPane
{
    private final JLabel title;
    private @Nullable JToolBar toolbar;
    private final Box rightBox;

    /**
     * Creates a new section bar.
     *
     * @param titleText    the section title.
     * @param component    the section content.
     */
    public SectionBar(String titleText, JComponent component)
    {
        super(createControlButton());
        // BorderLayout is needed for the NORTH, WEST and CENTER placements below.
        setLayout(new BorderLayout());

        viewport.setView(component);

        title = new JLabel(titleText);
        title.setOpaque(false);
        if (Platform.useCorporateFont())
            title.setFont(Platform.METRIC_WINDOW_FONT);
        else
            title.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 12));
        title.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));

        Box box = Box.createHorizontalBox();

        box.setOpaque(false);
        box.add(Box.createHorizontalStrut(6));
        box.add(title);
        box.add(Box.createHorizontalStrut(10));

        rightBox = Box.createHorizontalBox();
        // The control button goes in first, and toolbars are inserted at index 0, so the button
        // stays at the far right.
        rightBox.add(controlButton);

        JComponent header = new GradientPanel(new BorderLayout(), Color.WHITE);
        header.add(box, BorderLayout.WEST);
        header.add(rightBox, BorderLayout.EAST);

        add(header, BorderLayout.NORTH);
        // The strut indents the content 10 pixels from the left edge.
        add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        add(viewport, BorderLayout.CENTER);

        // Keeps the toolbar shown only while the button is selected. setExpanded does the same
        // when expansion is changed in code.
        controlButton.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                setToolBarVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
    }

    /**
     * Only the title label is returned, in a new list built on each call.
     */
    @NotNull
    @Override
    public List<JComponent> getTipComponent()
    {

        List<JComponent> result = new LinkedList<JComponent>();
        result.add(title);
        return result;
    }


    /**
     * Changes the section title.
     *
     * @param titleText  the title text.
     */
    public void setTitle(String titleText)
    {
        title.setText(titleText);
    }

    /**
     * Returns the section title.
     *
     * @return the section title
     */
    public String getTitle()
    {
        return title.getText();
    }

    /**
     * Sets the icon displayed with the title in the section header.
     *
     * @param icon the icon to add to the section title.
     */
    public void setIcon(Icon icon)
    {
        title.setIcon(icon);
    }

    /**
     * Returns the icon displayed with the section title.
     *
     * @return the icon that was set
     */
    public Icon getIcon()
    {
        return title.getIcon();
    }

    /**
     * Adds a toolbar to the section.
     *
     * @param toolbar the toolbar to add to the section.
     */
    public void setToolBar(JToolBar toolbar)
    {
        // Any previous toolbar is removed first, so passing null just clears it.
        if (this.toolbar != null)
        {
            rightBox.remove(this.toolbar);
            this.toolbar = null;
        }

        if (toolbar != null)
        {
            // Not floatable, so it cannot be dragged out of the header.
            toolbar.setFloatable(false);
            rightBox.add(toolbar, 0);
            this.toolbar = toolbar;
            // A new toolbar starts visible only if the section is already expanded.
            setToolBarVisible(isExpanded());
        }
    }

    /**
     * Returns the toolbar that was set.
     *
     * @return toolbar the toolbar that was set
     */
    public JToolBar getToolBar()
    {
        return toolbar;
    }

    /**
     * Handles the expansion/collapse of the component
     */
    @Override
    public void setExpanded(boolean orig)
    {
        super.setExpanded(orig);
        setToolBarVisible(orig);
    }

    /**
     * Registers a keyboard action for the section bar.
     *
     * @param action    keyboard action.
     * @param keyStroke the key.
     */
    public void registerKeyboardAction(Action action, KeyStroke keyStroke)
    {
        // Fires while focus is on this bar or on any component inside it.
        registerKeyboardAction(action, keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    // Object overrides

    /**
     * Returns the section title.
     *
     * @return section title
     */
    public String toString()
    {
        return title.getText();
    }

    // Internal helpers

    private static JToggleButton createControlButton()
    {
        IconManager iconManager = new IconManager("/com/meldavex/rx/guiutils/components/resources");

        final JToggleButton ctrlButton = new JCheckBox();
        ctrlButton.setIcon(iconManager.getImageIcon("sizer_down.png"));
        ctrlButton.setRolloverIcon(iconManager.getImageIcon("sizer_down_roll.png"));
        ctrlButton.setSelectedIcon(iconManager.getImageIcon("sizer_up.png"));
        ctrlButton.setRolloverSelectedIcon(iconManager.getImageIcon("sizer_up_roll.png"));
        // One pressed icon serves both states. It starts as the down icon to match the unselected
        // state, and the listener below swaps it on each change so pressing shows the icon of the
        // current state.
        ctrlButton.setPressedIcon(iconManager.getImageIcon("sizer_down.png"));
        ctrlButton.setRolloverEnabled(true);
        ctrlButton.setContentAreaFilled(false);
        // Not focusable, so clicking it leaves keyboard focus where it was.
        ctrlButton.setFocusable(false);

        ctrlButton.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (ctrlButton.isSelected())
                    ctrlButton.setPressedIcon(iconManager.getImageIcon("sizer_up.png"));
                else
                    ctrlButton.setPressedIcon(iconManager.getImageIcon("sizer_down.png"));
            }
        });

        return ctrlButton;
    }

    /**
     * Does nothing when no toolbar is set.
     */
    private void setToolBarVisible(boolean vis)
    {
        if (toolbar != null)
            toolbar.setVisible(vis);
    }

    /**
     * Header panel painted as a vertical gradient. It runs from the look-and-feel "control" colour
     * at the top to the background colour at the middle, then back to "control" at the bottom.
     */
    private static final class GradientPanel extends JPanel
    {
        private GradientPanel(LayoutManager layoutManager, Color background)
        {
            super(layoutManager);
            setBackground(background);
        }

        public void paintComponent(Graphics g)
        {
            Graphics2D g2 = (Graphics2D)g;

            // Super fills the plain background first, and the gradient is drawn over it.
            super.paintComponent(g);

            // A non-opaque panel gets no gradient.
            if (!isOpaque())
                return;

            Color control = UIManager.getColor("control");

            int width = getWidth();
            int height = getHeight();

            // The paint is restored afterwards so later drawing with this Graphics is not left
            // with the gradient.
            Paint storedPaint = g2.getPaint();
            g2.setPaint(new GradientPaint(0, 0, control,
                                          0, height / 2f,
                                          getBackground()));
            // Example: a height of 30 fills rows 0 to 14 with the upper gradient and rows from 15
            // down with the lower one.
            g2.fillRect(0, 0, width, height / 2);

            g2.setPaint(new GradientPaint(0, height / 2f, getBackground(),
                                          0, height, control));
            g2.fillRect(0, height / 2, width, height);
            g2.setPaint(storedPaint);
        }
    }
}
