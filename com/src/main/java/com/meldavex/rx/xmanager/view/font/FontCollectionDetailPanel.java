/*
 * Stacks one settings panel per font collection type in a card panel and lets the presentation's
 * selected type choose the visible card. Each card is built from its own sub-presentation of
 * FontPresentation. Only the database panel also receives the prompt handler.
 */
package com.meldavex.rx.xmanager.view.font;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.identifiable.definition.FontCollectionType;
import com.meldavex.rx.xmanager.present.font.FontPresentation;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Shows the settings of the selected font collection, with the panel for its kind: a folder of font files, a font
 * server, or a set of font files kept in the database.
 */
public class FontCollectionDetailPanel extends JPanel {

    public FontCollectionDetailPanel(ModalPromptHandler promptHandler, FontPresentation presentation) {
        super(new BorderLayout());
        CardPanel detailsPanel = new CardPanel();
        // Each card is keyed by its FontCollectionType constant. The binding below shows the card
        // whose key matches the selected type.
        detailsPanel.addCard(new FontFilePanel(presentation.getBuiltInFontCollectionPresentation()), FontCollectionType.DIRECTORY);
        detailsPanel.addCard(new FontServerPanel(presentation.getFontServerCollectionPresentation()), FontCollectionType.SERVER);
        detailsPanel.addCard(new FontDatabasePanel(promptHandler, presentation.getFontFileSetCollectionPresentation()), FontCollectionType.DATABASE);
        add(detailsPanel, BorderLayout.CENTER);

        Bindings.bind(detailsPanel, presentation.getSelectedType());
    }
}
