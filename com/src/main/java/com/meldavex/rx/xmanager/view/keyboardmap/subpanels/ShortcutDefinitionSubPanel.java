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
 * Sub panel definition for the macro scripts panel.
 */
public class ShortcutDefinitionSubPanel extends JPanel
{
   /**
    * Construct the shortcut definition panel.
    *
    * @param presentation presentation
    */
   public ShortcutDefinitionSubPanel(final FindMappingDialogPresentation presentation)
   {
      super();
      // setupUI creates the label and button that are bound below. Until it runs they are null, so
      // it must come first.
      setupUI();
      Bindings.bind(this.locatedShortcutDefinitionLabel, presentation.getShortcutDefinitionLabel());
      Bindings.bind(this.goToShortcutDefinitionButton, presentation.getGoToShortcutDefinitionCommand());
   }

   /**
    * Create UI components method; this panel is its own content panel.
    */
   private void createUIComponents()
   {
      // This has to run before setupUI reads contentPanel, so the layout is applied to this panel.
      this.contentPanel = this;
   }

   /**
    * Setup UI method.
    */
   private void setupUI()
   {
      createUIComponents();
      JPanel panel1 = this.contentPanel;
      // One column that takes all spare width: the label in row 1, a fixed 4dlu gap in row 2, the
      // button in row 3.
      panel1.setLayout(new FormLayout("fill:d:grow",
                                      "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      this.locatedShortcutDefinitionLabel = new JLabel();
      loadLabelText(locatedShortcutDefinitionLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_MSG_LocatedMacroDefinition"));
      panel1.add(locatedShortcutDefinitionLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      goToShortcutDefinitionButton = new JButton();
      loadButtonText(goToShortcutDefinitionButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_BTN_JumpToDefinion"));
      // RIGHT keeps the button at its preferred width against the right edge instead of filling
      // the column.
      panel1.add(goToShortcutDefinitionButton, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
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
      // Example: "&Find" becomes "Find" with mnemonic 'F' at index 0. "a&&b" becomes "a&b" with no
      // mnemonic. A trailing '&' is dropped and empty text gives no mnemonic.
      StringBuffer strippedText = new StringBuffer();

      boolean foundMnemonic = false;
      char mnemonic = (char)0;
      int nextFreeIndex = -1;

      for (int i = 0; i < labelText.length(); ++i)
      {
         if (labelText.charAt(i) == '&')
         {
            // This steps past the marker. A lone '&' at the end stops the loop without appending.
            if (++i == labelText.length())
            {
               break;
            }

            if (!foundMnemonic
                && labelText.charAt(i) != '&')
            {
               foundMnemonic = true;
               mnemonic = labelText.charAt(i);
               // This is taken before the append, so it is the marked character's position in the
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
         // it to point at the marked one.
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
         // The index is set after setMnemonic, which otherwise underlines the first matching
         // character rather than the marked one.
         button.setDisplayedMnemonicIndex(nextFreeIndex);
      }
   }

   /** Shortcut definition label. */
   private JLabel locatedShortcutDefinitionLabel;
   /** Go to shortcut definition. */
   private JButton goToShortcutDefinitionButton;
   /** Content panel. */
   private JPanel contentPanel;
}
