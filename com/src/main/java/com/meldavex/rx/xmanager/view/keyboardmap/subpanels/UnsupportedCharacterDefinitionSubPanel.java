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
 * Unsupported character message sub panel.
 */
public class UnsupportedCharacterDefinitionSubPanel extends JPanel
{
   /**
    * This is assigned this panel by createUIComponents and returned as the root component.
    */
   private JPanel contentPanel;

   /** Unsupported character definition label. */
   private JLabel locatedUnsupportedCharacterLabel;
   /** Go to unsupported character definition. */
   private JButton goToUnsupportedCharacterDefinitionButton;

   /**
    * Create UI components method; this panel is its own content panel.
    */
   private void createUIComponents()
   {
      // This has to run before setupUI reads contentPanel, so all layout is applied to this panel.
      this.contentPanel = this;
   }

   /**
    * Construct the unsupported character definition panel.
    *
    * @param presentation presentation
    */
   public UnsupportedCharacterDefinitionSubPanel(final FindMappingDialogPresentation presentation)
   {
      super();
      // setupUI creates the label and button bound below. They are null until it runs, so it has
      // to come first.
      setupUI();
      Bindings.bind(this.locatedUnsupportedCharacterLabel, presentation.getUnsupportedCharacterLabel());
      Bindings.bind(this.goToUnsupportedCharacterDefinitionButton, presentation.getGoToUnsupportedCharacterDefinitionCommand());
   }

   /**
    * Setup UI method.
    */
   private void setupUI()
   {
      createUIComponents();
      JPanel panel1 = this.contentPanel;
      // One column that takes all spare width. The label is in row 1, a 4dlu gap is in row 2, and
      // the button is in row 3.
      panel1.setLayout(new FormLayout("fill:d:grow",
                                      "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      this.locatedUnsupportedCharacterLabel = new JLabel();
      loadLabelText(locatedUnsupportedCharacterLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_MSG_LocatedUnsupportedCharacterDefinition"));
      panel1.add(locatedUnsupportedCharacterLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      goToUnsupportedCharacterDefinitionButton = new JButton();
      loadButtonText(goToUnsupportedCharacterDefinitionButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_BTN_JumpToDefinion"));
      // RIGHT keeps the button at its preferred width on the right edge instead of stretching it.
      panel1.add(goToUnsupportedCharacterDefinitionButton, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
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
    *
    * @param label     label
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
         // setDisplayedMnemonic underlines the first matching character, so the index is set after
         // it to pick the marked occurrence.
         label.setDisplayedMnemonicIndex(nextFreeIndex);
      }
   }

   /**
    * Sets the button text with '&amp;' markers removed; the first marked
    * character becomes the mnemonic. "&amp;&amp;" yields a literal '&amp;'.
    *
    * @param button    button to load text into.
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
         // The index is set after setMnemonic, which would otherwise underline the first matching
         // character rather than the marked one.
         button.setDisplayedMnemonicIndex(nextFreeIndex);
      }
   }
}
