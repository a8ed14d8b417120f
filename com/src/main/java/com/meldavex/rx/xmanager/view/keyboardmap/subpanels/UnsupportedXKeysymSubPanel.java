package com.meldavex.rx.xmanager.view.keyboardmap.subpanels;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.xmanager.present.keyboardmap.FindMappingDialogPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Unsupported X keysym message sub panel.
 */
public class UnsupportedXKeysymSubPanel extends JPanel
{
   /**
    * This is assigned this panel by createUIComponents and returned as the root component.
    */
   private JPanel contentPanel;

   /** Unsupported X Keysym label. */
   private JLabel locatedUnsupportedXKeysymLabel;

   /**
    * Create UI components method; this panel is its own content panel.
    */
   private void createUIComponents()
   {
      // This has to run before setupUI reads contentPanel, so the layout goes onto this panel.
      this.contentPanel = this;
   }

   /**
    * Construct the unsupported X keysym panel.
    *
    * @param presentation presentation
    */
   public UnsupportedXKeysymSubPanel(final FindMappingDialogPresentation presentation)
   {
      super();
      // setupUI creates the label bound below, so it has to run first.
      setupUI();
      Bindings.bind(this.locatedUnsupportedXKeysymLabel, presentation.getUnsupportedXKeysymLabel());
   }

   /**
    * Setup UI method.
    */
   private void setupUI()
   {
      createUIComponents();
      JPanel panel1 = this.contentPanel;
      // There is a single row holding only the label, with no button.
      panel1.setLayout(new FormLayout("fill:d:grow",
                                      "center:d:noGrow"));
      this.locatedUnsupportedXKeysymLabel = new JLabel();
      loadLabelText(locatedUnsupportedXKeysymLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapFindKeyDLG_MSG_LocatedUnknownCharacterDefinition"));
      panel1.add(locatedUnsupportedXKeysymLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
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
      // Example: "&Key" becomes "Key" with mnemonic 'K' at index 0. "a&&b" becomes "a&b" with no
      // mnemonic. A trailing '&' is dropped.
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
         // The index is set after the mnemonic, which otherwise underlines the first matching
         // character.
         label.setDisplayedMnemonicIndex(nextFreeIndex);
      }
   }
}
