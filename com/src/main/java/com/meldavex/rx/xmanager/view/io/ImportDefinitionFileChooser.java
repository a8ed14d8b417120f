package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.xmanager.present.transfer.ImportDefinitionFileChooserPresentation;
import com.meldavex.rx.xmanager.view.file.SingleFileChooserDialog;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class implements a file chooser dialog for import of definition
 * file tree items.  The dialog allows the selection of a single file to
 * open.  The filter is initially set to the "rxd" file type.
 *
 */
public class ImportDefinitionFileChooser extends SingleFileChooserDialog<ImportDefinitionFileChooserPresentation> {


    /**
     * One shared, stateless factory. Each prompt gets a new chooser.
     */
    private static final Factory factory = new Factory();

    public static PromptViewFactory<ImportDefinitionFileChooserPresentation> getFactory() {
        return factory;
    }

    private static class Factory implements PromptViewFactory<ImportDefinitionFileChooserPresentation> {
        public UserPromptDialog<ImportDefinitionFileChooserPresentation> create(Window parent,
                ImportDefinitionFileChooserPresentation presentation) {
            return new ImportDefinitionFileChooser(parent, presentation);
        }
    }

    public ImportDefinitionFileChooser(Window parent, ImportDefinitionFileChooserPresentation presentation) {
        // OPEN mode means the user picks an existing file to read, not a save target.
        super(parent, presentation, ChooserType.OPEN);

        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        setTitle(resources.getString("LABEL_SelectDefinitionFileTitle"));

        // The filter accepts only files whose extension is "rxd", compared without regard to case.
        // Directories stay visible so the user can still navigate.
        chooser.setFileFilter(new FileNameExtensionFilter(resources.getString("LABEL_DefinitionFileFilter"), "rxd"));
    }

}
