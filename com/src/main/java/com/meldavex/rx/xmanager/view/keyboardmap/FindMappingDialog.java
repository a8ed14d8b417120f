/*
 * Shows a modeless, fixed-size find dialog whose body is a FindPanel built from the presentation.
 * The dialog repacks whenever the panel's holder is resized. It wires the panel's Close button to
 * its own close command and its Help button to the find help page, and ties its bounds to a
 * keyboard-map preference rectangle. A shared static factory creates the instances.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.present.keyboardmap.FindMappingDialogPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FindMappingDialog extends PresentationDialog<FindMappingDialogPresentation>
{
    private static final Factory factory = new Factory();
    private JPanel editor;
    private JPanel contentPane;

    private static class Factory extends AbstractWindowFactory<FindMappingDialogPresentation> {
        @Override
        public PresentationDialog<FindMappingDialogPresentation> create(Window owner, FindMappingDialogPresentation object)
        {
            return new FindMappingDialog(owner, object);
        }
    }

    public static WindowFactory<FindMappingDialogPresentation> getFactory()
    {
        return factory;
    }

    public FindMappingDialog(Window owner, FindMappingDialogPresentation presentation)
    {
        // Modeless, so other windows stay usable while the dialog is open.
        super(owner, presentation, Dialog.ModalityType.MODELESS);

        setupUI();

        ResourceBundle res = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        setTitle(res.getString("KeyboardMapFindKeyDLG_CAPTION_Find"));
        
        setContentPane(contentPane);

        // The user cannot resize the dialog; its size follows the content through the pack call in
        // the resize listener.
        setResizable(false);

        FindPanel locateMappingPanel = new FindPanel(presentation);
        editor.add( locateMappingPanel, BorderLayout.CENTER );

        // Whenever the editor holder changes size, pack resizes the dialog to the preferred size
        // of its content.
        editor.addComponentListener(new ComponentAdapter(){
            @Override
            public void componentResized(ComponentEvent e){
                pack();
            }
        });


        // Close runs the dialog's own close command rather than a presentation command, and the
        // same button is made the default button.
        Bindings.bind( locateMappingPanel.getCloseButton(), getCloseCommand() );
        Bindings.bind( locateMappingPanel.getHelpButton(), new ViewHelpCommand(this,"XManagerPage.Kbd.FindKey"));
        setDefaultButton(locateMappingPanel.getCloseButton());

        // Ties the dialog's bounds to the mutable LOCATE_MAPPING_DIALOG_RECTANGLE preference.
        bindDialogBounds( presentation.getPreferences().getMutableProperty(KeyboardMapsPreferences.LOCATE_MAPPING_DIALOG_RECTANGLE) );
    }

    private void setupUI() {
        final JPanel contentPane1 = new JPanel();
        contentPane = contentPane1;
        // A single growing cell, which the editor holder fills.
        contentPane1.setLayout(new FormLayout("fill:d:grow",
                                              "fill:d:grow"));
        // A titled border with no title, wrapped around an empty border, gives 10 pixels of
        // padding on every side.
        contentPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, 0, 0, null, null));
        final JPanel panel0 = new JPanel();
        editor = panel0;
        panel0.setLayout(new BorderLayout(0, 0));
        contentPane1.add(panel0, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

}
