/*
 * Lets the user pick a target file, or another selection type, for saving. It stores the chosen
 * absolute path and remembers its folder for the next run. Both bound values are read to preset
 * the chooser, so neither may be null. The shorter constructor fixes the selection mode to files
 * only, while the longer one takes any JFileChooser mode. On approval, an optional extension is
 * appended and the last-directory value is updated from the selection.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.present.file.FileChooserImpl;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;
import com.meldavex.rx.xmanager.present.file.IFileChooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.Nullable;

public class SelectFileToSaveCommand extends AbstractVoidCommand
{
  private final Component parent;
  private final String    title;
  private final String    approveButtonText;
  private final FileFilter fileFilter;
  private final String extension;
  private final MutableValue<String> lastDirectory;
  private final MutableValue<String> fileName;
  /**
   * Holds a JFileChooser selection-mode constant. It also decides which path is remembered as the
   * last directory.
   */
  private final int fileSelectionMode;

  public SelectFileToSaveCommand(Component parent,
                                 @Nullable String title,
                                 String approveButtonText,
                                 @Nullable FileFilter fileFilter,
                                 @Nullable String extension,
                                 MutableValue<String> lastDirectory,
                                 MutableValue<String> fileName,
                                 Value<Boolean> enabled)
  {
    this(parent, title, approveButtonText, fileFilter, extension, lastDirectory, fileName, enabled, JFileChooser.FILES_ONLY);
  }

  public SelectFileToSaveCommand(Component parent,
                                 @Nullable String title,
                                 String approveButtonText,
                                 @Nullable FileFilter fileFilter,
                                 @Nullable String extension,
                                 MutableValue<String> lastDirectory,
                                 MutableValue<String> fileName,
                                 Value<Boolean> enabled,
                                 int fileSelectionMode)
  {
    super(enabled);
    this.parent = parent;
    this.title = title;
    this.approveButtonText = approveButtonText;
    this.fileFilter = fileFilter;
    this.extension = extension;
    this.lastDirectory = lastDirectory;
    this.fileName = fileName;
    this.fileSelectionMode = fileSelectionMode;
  }

  @Override
  protected void executeImpl()
  {
    final JFileChooser fileChooser = new JFileChooser();
    final IFileChooser chooser = new FileChooserImpl(fileChooser);

    // spot where we saved last time
    final String lastPath = lastDirectory.getValue();

    // fileName is the suggested filename if we save
    final String path = fileName.getValue();
    // Unlike the load command, setup always runs here, with the remembered directory and the
    // suggested file name.
    FileChooserUtil.setupFileSave(chooser, lastPath, path);

    // optional title for dialog
    if (title != null)
    {
      chooser.setDialogTitle(title);
    }
    chooser.setMultiSelectionEnabled(false);
    chooser.setFileSelectionMode(fileSelectionMode);

    // optional fileFilter for file types
    if (fileFilter != null)
    {
      chooser.setFileFilter(fileFilter);
    }

    // show dialog
    int result = fileChooser.showDialog(parent, approveButtonText);
    if (result == JFileChooser.APPROVE_OPTION)
    {
      // save fileName; save lastDirectory
      final File selectedFile = fileChooser.getSelectedFile();
      String newPath = selectedFile.getAbsolutePath();
      // The check adds a leading dot and is case-sensitive. With extension "pem", "/tmp/key"
      // becomes "/tmp/key.pem" and "/tmp/key.pem" stays unchanged. "/tmp/key.PEM" becomes
      // "/tmp/key.PEM.pem".
      if (extension != null && !newPath.endsWith("." + extension))
      {
        newPath += "." + extension;
      }
      fileName.setValue(newPath);
      // In DIRECTORIES_ONLY mode the selected directory itself is remembered. In other modes its
      // parent is remembered, so "/home/u/keys/id.pem" stores "/home/u/keys". The appended
      // extension does not affect this value.
      lastDirectory.setValue(fileSelectionMode == JFileChooser.DIRECTORIES_ONLY ? selectedFile.getPath() : selectedFile.getParent());
    }
  }
}
