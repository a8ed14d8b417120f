/*
 * Provides a save dialog for choosing the file that exported definitions are written to. It is
 * built on SingleFileChooserDialog in SAVE mode, with its title taken from the XManager bundle and
 * a filter for .rxd files. The static factory lets prompt code create the dialog for a given owner
 * window and presentation.
 */
package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.xmanager.present.transfer.ExportDefinitionFileChooserPresentation;
import com.meldavex.rx.xmanager.view.file.SingleFileChooserDialog;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileNameExtensionFilter;

public class ExportDefinitionFileChooser extends SingleFileChooserDialog<ExportDefinitionFileChooserPresentation> {
	/**
	 * The factory is stateless and shared; each create call builds a fresh dialog.
	 */
	private static final Factory factory = new Factory();
	
	public static PromptViewFactory<ExportDefinitionFileChooserPresentation> getFactory() {
		return factory;
	}
	
	private static class Factory implements PromptViewFactory<ExportDefinitionFileChooserPresentation> {
		@Override
		public UserPromptDialog<ExportDefinitionFileChooserPresentation> create(final Window owner, 
				                                                           	    final ExportDefinitionFileChooserPresentation presentation) {
			return new ExportDefinitionFileChooser(owner, presentation);
		}
	}	
		
	public ExportDefinitionFileChooser(final Window parent, final ExportDefinitionFileChooserPresentation presentation) {
		super(parent, presentation, SingleFileChooserDialog.ChooserType.SAVE);
		final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");  //$NON-NLS-1$
		setTitle(resources.getString("LABEL_SelectDefinitionExportFileTitle"));  //$NON-NLS-1$

		// FileNameExtensionFilter matches "rxd" case-insensitively and still lists directories. It
		// only filters what is shown, so it does not add the extension to a typed file name.
		chooser.setFileFilter(new FileNameExtensionFilter(resources.getString("LABEL_DefinitionFileFilter"), "rxd")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
