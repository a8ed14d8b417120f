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
 * Sub panel definition for the supported character panel.
 */
public class SupportedCharacterDefinitionSubPanel extends JPanel
{
   /**
    * This is assigned this panel by createUIComponents and returned as the root component.
    */
   private JPanel contentPanel;

   /** Supported character definition label. */
   private JLabel locatedSupportedCharacterLabel;
   /** Go to supported character definition. */
   private JButton goToSupportedCharacterDefinitionButton;

   /**
    * Create UI components method; this panel is its own content panel.
    */
   private void createUIComponents()
   {
      // This has to run before setupUI reads contentPanel, so all layout goes onto this panel.
      this.contentPanel = this;
   }

   /**
    * Construct the supported character definition panel.
    *
    * @param presentation presentation
    */
   public SupportedCharacterDefinitionSubPanel(final FindMappingDialogPresentation presentation)
   {
      super();
      // setupUI creates the label and button bound below. They are null before it runs, so it has
      // to come first.
      setupUI();
      Bindings.bind(this.locatedSupportedCharacterLabel, presentation.getSupportedCharacterLabel());
      Bindings.bind(this.goToSupportedCharacterDefinitionButton, presentation.getGoToSupportedCharacterDefinitionCommand());
   }

   /**
    * Setup UI method.
    */
   private void setupUI()
   {
      createUIComponents();
      JPanel panel1 = this.contentPanel;
      // One column that takes all spare width. The label sits in row 1, row 2 is a fixed 4dlu gap,
      // and the button sits in row 3.
      panel1.setLayout(new FormLayout("fill:d:grow",
                                      "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      this.locatedSupportedCharacterLabel = new JLabel();
      loadLabelText(locatedSupportedCharacterLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_MSG_LocatedSupportedCharacterDefinition"));
      panel1.add(locatedSupportedCharacterLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      goToSupportedCharacterDefinitionButton = new JButton();
      loadButtonText(goToSupportedCharacterDefinitionButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_BTN_JumpToDefinion"));
      // RIGHT keeps the button at its preferred width on the right edge instead of spanning the
      // column.
      panel1.add(goToSupportedCharacterDefinitionButton, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
   }

   /**
    * @return root component as a JComponent.
    */
   public JComponent $$$getRootComponent$$$()
   {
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
      // Example: "Jump &to" becomes "Jump to" with mnemonic 't' at index 5. "&&x" becomes "&x"
      // with no mnemonic. Empty text gives an empty label and no mnemonic.
      StringBuffer strippedText = new StringBuffer();

      boolean foundMnemonic = false;
      char mnemonic = (char)0;
      int nextFreeIndex = -1;

      for (int i = 0; i < labelText.length(); ++i)
      {
         if (labelText.charAt(i) == '&')
         {
            // This skips the marker. A lone '&' at the end ends the loop and is dropped.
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
         // setDisplayedMnemonic underlines the first occurrence, so the index is set after it to
         // select the marked occurrence.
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
         // character instead of the marked one.
         button.setDisplayedMnemonicIndex(nextFreeIndex);
      }
   }
}
