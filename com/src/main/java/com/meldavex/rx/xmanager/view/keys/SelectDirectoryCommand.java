/*
 * Lets the user pick one directory through a Swing file chooser and writes the chosen path back
 * into a bound string value. Each run builds a new chooser, presets it from the value's current
 * contents, and changes the value only when the dialog is approved. Cancelling leaves the value as
 * it was.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.present.file.FileChooserImpl;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;
import com.meldavex.rx.xmanager.present.file.IFileChooser;

import java.awt.Component;

import javax.swing.JFileChooser;

class SelectDirectoryCommand extends AbstractVoidCommand
{
  private final Component parent;
  private final String    title;
  private final String    approveButtonText;
  private final MutableValue<String> directory;

  SelectDirectoryCommand(Component parent, String title, String approveButtonText, MutableValue<String> directory, Value<Boolean> enabled)
  {
    super(enabled);
    this.parent = parent;
    this.title = title;
    this.approveButtonText = approveButtonText;
    this.directory = directory;
  }

  @Override
  protected void executeImpl()
  {
    final String path = directory.getValue();

    final JFileChooser fc = new JFileChooser();
    IFileChooser chooser = new FileChooserImpl(fc);
    // The stored directory is passed as the path argument, with null in the last-directory slot
    // that the file-load command fills from its own value.
    FileChooserUtil.setupFileLoad(chooser, null, path);
    chooser.setDialogTitle(title);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setMultiSelectionEnabled(false);

    // Any result other than APPROVE_OPTION, such as cancel or error, leaves the bound directory
    // untouched.
    int result = fc.showDialog(parent, approveButtonText);
    if (result == JFileChooser.APPROVE_OPTION)
    {
      directory.setValue(fc.getSelectedFile().toString());
    }
  }
}
