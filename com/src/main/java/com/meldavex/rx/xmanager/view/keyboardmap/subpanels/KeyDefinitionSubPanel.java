package com.meldavex.rx.xmanager.view.keyboardmap.subpanels;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.xmanager.present.keyboardmap.FindMappingDialogPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Sub panel definition for the key definition panel.
 */
public class KeyDefinitionSubPanel extends JPanel
{
   /**
    * Construct the key definition panel.
    *
    * @param presentation presentation
    */
   public KeyDefinitionSubPanel(final FindMappingDialogPresentation presentation)
   {
      super();
      // The label and button bound below stay null until setupUI creates them, so setupUI has to
      // run first.
      setupUI();
      Bindings.bind(this.locatedKeyDefinitionLabel, presentation.getKeyDefinitionLabel());
      Bindings.bind(this.goToKeyDefinitionButton, presentation.getGoToKeyDefinitionCommand());
   }

   /**
    * Create UI components method; this panel is its own content panel.
    */
   private void createUIComponents()
   {
      // This has to run before setupUI reads contentPanel, so the layout and children go onto this
      // panel itself.
      this.contentPanel = this;
   }

   /**
    * Setup UI method.
    */
   private void setupUI()
   {
      createUIComponents();
      JPanel panel1 = this.contentPanel;
      // One column that takes all spare width. Row 1 holds the label, row 2 is a fixed 4dlu gap,
      // and row 3 holds the button.
      panel1.setLayout(new FormLayout("fill:d:grow",
                                      "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      this.locatedKeyDefinitionLabel = new JLabel();
      loadLabelText(locatedKeyDefinitionLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_MSG_LocatedKeyDefinition"));
      panel1.add(locatedKeyDefinitionLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      goToKeyDefinitionButton = new JButton();
      // If an Action is later set on the button, its name is not shown, so the text loaded below
      // stays.
      goToKeyDefinitionButton.setHideActionText(true);
      // 0 is SwingConstants.CENTER.
      goToKeyDefinitionButton.setHorizontalAlignment(0);
      loadButtonText(goToKeyDefinitionButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_BTN_JumpToDefinion"));
      // RIGHT keeps the button at its preferred width against the right edge instead of stretching
      // it across the column.
      panel1.add(goToKeyDefinitionButton, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
   }

   /**
    * @return root component as a JComponent.
    */
   public JComponent $$$getRootComponent$$$()
   {
      // This is the same object as this panel, set by createUIComponents.
      return this.contentPanel;
   }

   /**
    * Sets the label text with '&amp;' markers removed; the first marked
    * character becomes the displayed mnemonic. "&amp;&amp;" yields a literal '&amp;'.
    * @param label label
    * @param labelText text
    */
   private void loadLabelText(final JLabel label, final String labelText)
   {
      // Example: "Go &to" becomes "Go to" with mnemonic 't' at index 3. "A&&B" becomes "A&B" with
      // no mnemonic. An empty string gives empty text and no mnemonic.
      StringBuffer strippedText = new StringBuffer();

      boolean foundMnemonic = false;
      char mnemonic = (char)0;
      int nextFreeIndex = -1;

      for (int i = 0; i < labelText.length(); ++i)
      {
         if (labelText.charAt(i) == '&')
         {
            // This skips the marker. A lone '&' at the very end stops the loop and is dropped.
            if (++i == labelText.length())
            {
               break;
            }

            if (!foundMnemonic
                && labelText.charAt(i) != '&')
            {
               foundMnemonic = true;
               mnemonic = labelText.charAt(i);
               // This is read before the append, so it is the marked character's index in the
               // stripped text.
               nextFreeIndex = strippedText.length();
            }
         }
         strippedText.append(labelText.charAt(i));
      }

      label.setText(strippedText.toString());

      if(foundMnemonic)
      {
         label.setDisplayedMnemonic(mnemonic);
         // Setting the mnemonic underlines its first occurrence, so the index is set after it to
         // point at the marked one.
         label.setDisplayedMnemonicIndex(nextFreeIndex);
      }
   }

   /**
    * Sets the button text with '&amp;' markers removed; the first marked
    * character becomes the mnemonic. "&amp;&amp;" yields a literal '&amp;'.
    * @param button button
    * @param labelText text
    */
   private void loadButtonText(final AbstractButton button, final String labelText)
   {
      StringBuffer strippedText = new StringBuffer();

      boolean foundMnemonic = false;
      char mnemonic = (char)0;
      int nextFreeIndex = -1;

      for (int i = 0; i < labelText.length(); ++i)
      {
         if (labelText.charAt(i) == '&')
         {
            if (++i == labelText.length())
            {
               break;
            }

            if (!foundMnemonic
                && labelText.charAt(i) != '&')
            {
               foundMnemonic = true;
               mnemonic = labelText.charAt(i);
               nextFreeIndex = strippedText.length();
            }
         }
         strippedText.append(labelText.charAt(i));
      }

      button.setText(strippedText.toString());

      if(foundMnemonic)
      {
         button.setMnemonic(mnemonic);
         // Setting the mnemonic underlines the first matching character, so the index is set
         // afterwards to point at the marked one.
         button.setDisplayedMnemonicIndex(nextFreeIndex);
      }
   }

   /** Key definition label. */
   private JLabel locatedKeyDefinitionLabel;
   /** Go to key definition. */
   private JButton goToKeyDefinitionButton;
   /** Content panel. */
   private JPanel contentPanel;
}
