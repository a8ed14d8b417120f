/*
 * Lets the user choose one file to load and stores its path in a bound string value. executeImpl
 * builds a new JFileChooser on each run and wraps it for setup. It then shows the dialog through
 * the plain chooser and writes back only on approval. Parent, title, filter and the last-directory
 * value may each be null. Only a null last-directory value skips the initial positioning.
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
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.Nullable;

public class SelectFileToLoadCommand extends AbstractVoidCommand
{
  private final Component parent;
  private final String    title;
  private final String    approveButtonText;
  private final FileFilter fileFilter;
  private final MutableValue<String> lastDirectory;
  private final MutableValue<String> fileName;

  public SelectFileToLoadCommand(@Nullable Component parent,
                                 @Nullable String title,
                                 String approveButtonText,
                                 @Nullable FileFilter fileFilter,
                                 @Nullable MutableValue<String> lastDirectory,
                                 MutableValue<String> fileName,
                                 Value<Boolean> enabled)
  {
    super(enabled);
    this.parent = parent;
    this.title = title;
    this.approveButtonText = approveButtonText;
    this.fileFilter = fileFilter;
    this.lastDirectory = lastDirectory;
    this.fileName = fileName;
  }

  @Override
  protected void executeImpl()
  {
    final JFileChooser fc = new JFileChooser();
    IFileChooser chooser = new FileChooserImpl(fc);
    // The remembered directory and the current file name are used together, and only when a
    // last-directory value was supplied. Without one, no setup call is made.
    if (lastDirectory != null)
    {
      final String lastPath = lastDirectory.getValue();
      final String path = fileName.getValue();
      FileChooserUtil.setupFileLoad(chooser, lastPath, path);
    }
    if (title != null)
    {
      chooser.setDialogTitle(title);
    }
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    if (fileFilter != null)
    {
      chooser.setFileFilter(fileFilter);
    }

    // Only fileName changes on approval; lastDirectory is read here but never written. A null
    // parent is accepted by JFileChooser.showDialog.
    int result = fc.showDialog(parent, approveButtonText);
    if (result == JFileChooser.APPROVE_OPTION)
    {
      fileName.setValue(fc.getSelectedFile().toString());
    }
  }
}
