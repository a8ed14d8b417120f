/*
 * Builds a read-only form for one color entry. Setup lays out caption labels and placeholder value
 * labels in a grid of seven columns and seven rows. The constructor then ties each value label to
 * the matching label model of the presentation. Layout has to come first because the value label
 * fields are only created during setup. Caption texts come from the XManager resource bundle,
 * where an ampersand in a caption marks its mnemonic letter and is removed from the shown text.
 */
package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.xmanager.present.color.ColorEntryPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/** Displays the data of a ColorEntry element in a ColorScheme.
 *
 *  The name, RGB and HSB value labels are bound to the labels of a ColorEntryPresentation,
 *  and the panel is wrapped in a titled border with 4 pixels of empty space inside.
 */
public class ColorEntryPanel extends JPanel
{
    /**
     * Stays null until createUIComponents runs, so every layout and add call in setup depends on
     * that method being called first.
     */
    private JPanel mainPanel;
    private JLabel colorNameLabel;
    /**
     * Shows the entry's name and is the only value label that spans columns three to seven of the
     * first row, so it can use the full width of the form.
     */
    private JLabel colorName;

    private JLabel redLabel;
    /**
     * Each value label starts with the placeholder text Label, which its binding in the
     * constructor then replaces.
     */
    private JLabel redValue;

    private JLabel greenLabel;
    private JLabel greenValue;

    private JLabel blueLabel;
    private JLabel blueValue;

    private JLabel hueLabel;
    /**
     * The HSB captions and values sit in columns five and seven of rows three, five and seven,
     * beside the RGB pair in the same rows.
     */
    private JLabel hueValue;

    private JLabel saturationLabel;
    private JLabel saturationValue;

    private JLabel brightnessLabel;
    private JLabel brightnessValue;

    /** create UIComponents - record reference to mainpanel */
    private void createUIComponents()
    {
        mainPanel = this;  // the panel itself is the form root
    }


    /** constructor for the ColorEntryPanel */
    public ColorEntryPanel(ColorEntryPresentation cep )
    {
        // Setup must run before anything else in the constructor because it creates every label
        // that the binding calls below read. If the order were swapped, the bindings would be
        // handed null fields.
        $$$setupUI$$$();

        Border border = BorderFactory.createCompoundBorder(                  // build a compound border...
            BorderFactory.createTitledBorder(""),               //     an outer titled border
            BorderFactory.createEmptyBorder (4, 4, 4, 4));      //     with a 4pixel empty space inside it

        // Since mainPanel is this panel, the border goes on the ColorEntryPanel itself.
        mainPanel.setBorder( border );                                // apply the nested border decor

        // bind the panel to the presentation fields
        Bindings.bind( colorName, cep.getNameLabel() );
        // Only value labels are bound here; the caption labels keep the texts loaded from the
        // resource bundle.
        Bindings.bind( redValue, cep.getRedLabel() );
        Bindings.bind( greenValue, cep.getGreenLabel() );
        Bindings.bind( blueValue, cep.getBlueLabel() );

        Bindings.bind( hueValue, cep.getHueLabel() );
        Bindings.bind( saturationValue, cep.getSaturationLabel() );
        Bindings.bind( brightnessValue, cep.getBrightnessLabel() );

    }  // end constructor

    /** IDE generate methods */
    private void $$$setupUI$$$()
    {
        createUIComponents();
        // Columns alternate content and 4dlu gaps: column 1 holds captions, 3 values, 5 captions
        // and 7 values, and columns 3 and 7 grow with extra width. Rows 1, 3, 5 and 7 hold
        // content, with an 8dlu gap after the name row and 4dlu gaps between the others.
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:8dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        colorNameLabel = new JLabel();
        $$$loadLabelText$$$(colorNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ColorSchemeDLG_FIELD_ColorName"));
        mainPanel.add(colorNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        redLabel = new JLabel();
        $$$loadLabelText$$$(redLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ColorSchemeDLG_FIELD_ColorRedValue"));
        mainPanel.add(redLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        greenLabel = new JLabel();
        $$$loadLabelText$$$(greenLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ColorSchemeDLG_FIELD_ColorGreenValue"));
        mainPanel.add(greenLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        blueLabel = new JLabel();
        $$$loadLabelText$$$(blueLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ColorSchemeDLG_FIELD_ColorBlueValue"));
        mainPanel.add(blueLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        colorName = new JLabel();
        colorName.setText("Label");
        // The CellConstraints arguments are column, row, column span and row span, so 3, 1, 5, 1
        // places the name at row one across columns three through seven.
        mainPanel.add(colorName, new CellConstraints(3, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        greenValue = new JLabel();
        greenValue.setText("Label");
        mainPanel.add(greenValue, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        blueValue = new JLabel();
        blueValue.setText("Label");
        mainPanel.add(blueValue, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        redValue = new JLabel();
        redValue.setText("Label");
        mainPanel.add(redValue, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        hueLabel = new JLabel();
        $$$loadLabelText$$$(hueLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ColorSchemeDLG_FIELD_ColorHueValue"));
        mainPanel.add(hueLabel, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        saturationLabel = new JLabel();
        $$$loadLabelText$$$(saturationLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ColorSchemeDLG_FIELD_ColorSaturationValue"));
        mainPanel.add(saturationLabel, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        brightnessLabel = new JLabel();
        $$$loadLabelText$$$(brightnessLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ColorSchemeDLG_FIELD_ColorBrightnessValue"));
        mainPanel.add(brightnessLabel, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        hueValue = new JLabel();
        hueValue.setText("Label");
        mainPanel.add(hueValue, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        saturationValue = new JLabel();
        saturationValue.setText("Label");
        mainPanel.add(saturationValue, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        brightnessValue = new JLabel();
        brightnessValue.setText("Label");
        mainPanel.add(brightnessValue, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /** IDE generated method returning the root component of the form */
    public JComponent $$$getRootComponent$$$()
    {
        return mainPanel;
    }

    /** sets the label text, using the first single '&' to mark the mnemonic character */
    private void $$$loadLabelText$$$(JLabel component, String text)
    {
        // Copies the text one character at a time while dropping marker ampersands. For example,
        // &Red yields Red with mnemonic R at index 0, and A&&B yields A&B with no mnemonic.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for( int i = 0; i < text.length(); i++ )
        {
            if( text.charAt( i ) == '&' )
            {
                // Steps past the ampersand so that the following character is the one examined and
                // appended.
                i++;
                // A lone ampersand at the end is dropped, and the scan ends.
                if( i == text.length() ) break;
                // Only the first ampersand that is followed by a non-ampersand picks the mnemonic.
                // Later markers are still removed, so &a&b shows ab with mnemonic a.
                if( !haveMnemonic && text.charAt( i ) != '&' )
                {
                    haveMnemonic = true;
                    mnemonic = text.charAt( i );
                    // The index is read before the character is appended, so it points at the
                    // mnemonic's position in the stripped text.
                    mnemonicIndex = result.length();
                }
            }
            result.append( text.charAt( i ) );
        }
        component.setText( result.toString() );
        // When the text has no marker, the label's mnemonic settings are left untouched.
        if( haveMnemonic )
        {
            component.setDisplayedMnemonic( mnemonic );
            component.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }

} // end ColorEntryPanel class
