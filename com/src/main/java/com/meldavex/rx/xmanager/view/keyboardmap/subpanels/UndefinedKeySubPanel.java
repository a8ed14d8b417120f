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
 * Sub panel definition for the undefined key panel.
 */
public class UndefinedKeySubPanel extends JPanel
{
   /**
    * This is assigned this panel by createUIComponents and returned as the root component.
    */
   private JPanel contentPanel;

   /** Undefined key label. */
   private JLabel undefinedKeyLabel;
   /** Create definition button. */
   private JButton createDefinitionButton;

   /**
    * Create UI components method; this panel is its own content panel.
    */
   private void createUIComponents()
   {
      // This has to run before setupUI reads contentPanel, so layout and children go onto this
      // panel.
      this.contentPanel = this;
   }

   /**
    * Construct the undefined key panel.
    *
    * @param presentation presentation
    */
   public UndefinedKeySubPanel(final FindMappingDialogPresentation presentation)
   {
      super();
      // The label and button bound below are created by setupUI and are null before it runs.
      setupUI();
      Bindings.bind(this.undefinedKeyLabel, presentation.getUndefinedKeyLabel());
      Bindings.bind(this.createDefinitionButton, presentation.getCreateDefinitionCommand());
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
      this.undefinedKeyLabel = new JLabel();
      loadLabelText(undefinedKeyLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_MSG_UndefinedKey"));
      panel1.add(undefinedKeyLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      createDefinitionButton = new JButton();
      loadButtonText(createDefinitionButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_BTN_CreateDefinition"));
      // RIGHT keeps the button at its preferred width against the right edge.
      panel1.add(createDefinitionButton, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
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
      // Example: "&Create" becomes "Create" with mnemonic 'C' at index 0. "x&&y" becomes "x&y"
      // with no mnemonic. A trailing '&' is dropped and empty text gives no mnemonic.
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
         // The index is set after the mnemonic, because setting the mnemonic underlines the first
         // matching character.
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
         // setMnemonic underlines the first matching character, so the index is set afterwards to
         // point at the marked one.
         button.setDisplayedMnemonicIndex(nextFreeIndex);
      }
   }
}
