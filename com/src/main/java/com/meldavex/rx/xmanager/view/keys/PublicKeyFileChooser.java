package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.xmanager.present.file.PublicKeyFileChooserPresentation;
import com.meldavex.rx.xmanager.view.file.SingleFileChooserDialog;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chooser dialog used to select a public key file.
 */
public class PublicKeyFileChooser extends SingleFileChooserDialog<PublicKeyFileChooserPresentation>
{
  /**
   * One shared instance with no state; each create call builds a new dialog, so it can be
   * registered with any number of prompt handlers.
   */
  private static final Factory factory = new Factory();

  /**
   * Return the view factory for PublicKeyFileChooser dialogs.
   * 
   * @return PromptViewFactory.
   */
  public static PromptViewFactory<PublicKeyFileChooserPresentation> getFactory() {
    return factory;
  }

  /**
   * A factory for creating PublicKeyFileChooser dialogs.
   */
  private static class Factory
    implements PromptViewFactory<PublicKeyFileChooserPresentation>
  {
    /**
     * {@inheritDoc }
     */
    @Override
    public UserPromptDialog<PublicKeyFileChooserPresentation> create(Window owner,
                                                                     PublicKeyFileChooserPresentation presentation)
    {
      return new PublicKeyFileChooser(owner, presentation);
    }
  }

  /**
   * Creates a new instance.
   * 
   * @param parent Parent window.
   * @param presentation Presentation.
   */
  public PublicKeyFileChooser(Window parent, PublicKeyFileChooserPresentation presentation) {
    super(parent, presentation, ChooserType.OPEN);

    // Both filter strings come from this bundle. The extension entry is a single extension given
    // without a leading dot. FileNameExtensionFilter compares it case-insensitively and still
    // shows directories.
    ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
    setTitle(resources.getString("LABEL_SelectPublicKeyFileTitle"));

    // Make sure the chooser starts out showing only public key files
    chooser.setFileFilter(new FileNameExtensionFilter(
      resources.getString("LABEL_PublicKeyFileFilterDescription"),
      resources.getString("DT_LABEL_PublicKeyFileExtension")));
  }
}
