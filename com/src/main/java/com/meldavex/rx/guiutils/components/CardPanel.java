package com.meldavex.rx.guiutils.components;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Simple card layout panel.  Provides a layout panel in which only a single content
 * panel is visible at a time.
 */
public class CardPanel extends JPanel {
    private final CardLayout layout = new CardLayout();

    /**
     * Constructs an instance with a blank space for the content in the default state
     */
    public CardPanel() {
        this(new JPanel());
    }

    /**
     * Constructs an instance with a customized default content
     *
     * @param blank a panel to use as the default content of the panel, with no components present.
     */
    public CardPanel(JComponent blank) {
        setLayout(layout);
        
        // "blank" names the card that showCard(null) returns to.
        add(blank, "blank");
        // The blank card is shown first.
        layout.first(this);
    }

    /**
     * Adds a card to the panel.
     *
     * @param content the content to put in the card
     * @param name name string associated with the card
     */
    public void addCard(Component content, Object name) {
        // Cards are keyed by name.toString(), so the same object later passed to showCard finds
        // its card. name must not be null.
        add(content, name.toString());
    }

    /**
     * Shows a particular card.
     *
     * @param name the name of the card to display in the foreground.
     */
    public void showCard(Object name) {
        if (name!=null) {
            // CardLayout.show does nothing for a name with no card, so the current card stays.
            layout.show(this, name.toString());
        }
        else {
            layout.show(this, "blank");
        }
    }
}
