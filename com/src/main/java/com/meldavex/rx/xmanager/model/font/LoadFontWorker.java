/*
 * Loads one font directory on a background thread and records each of its fonts in the repository.
 * It opens the directory, reads its fonts.dir and fonts.ali listings, then for each fonts.dir
 * entry reads the font bytes, hashes them and adds the font data through the editor only when a
 * query finds no stored id for that hash. The result is a FontDirectoryContent that combines both
 * listings with a map from file name to hash. Progress is published as the percentComplete
 * property, whose setter moves every update onto the foreground thread. The worker can only be
 * built and submitted through the static execute method.
 */
package com.meldavex.rx.xmanager.model.font;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.FontDataElement;
import com.meldavex.rx.identifiable.repository.clients.BeanEditor;
import com.meldavex.rx.identifiable.repository.command.AddFontDataCommand;
import com.meldavex.rx.identifiable.repository.query.FontIdQuery;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.fonts.InvalidFontDirectoryError;
import com.meldavex.rx.messages.fonts.InvalidFontFileError;
import com.meldavex.rx.messages.fonts.InvalidFontsAliError;
import com.meldavex.rx.messages.fonts.InvalidFontsDirError;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.worker.FontDirectoryContent;
import com.meldavex.rx.xserver.dix.font.fpe.FontDirectory;
import com.meldavex.rx.xserver.dix.font.fpe.FontsAli;
import com.meldavex.rx.xserver.dix.font.fpe.FontsDir;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class LoadFontWorker
    extends BackgroundCallable<FontDirectoryContent>
    implements HiddenTask {

  /**
   * Property descriptor that setPercentComplete passes to firePropertyChange, so listeners can
   * track loading progress.
   */
  @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
  public static final Property<LoadFontWorker,Integer> PERCENT_COMPLETE = Property.get(LoadFontWorker.class,
                                                                                       Integer.class,
                                                                                       "percentComplete");

  /**
   * Submits the worker and returns it at once, so the caller can attach listeners while the load
   * is still running.
   */
  public static LoadFontWorker execute(TaskExecutors executors,
                                       BeanEditor editor,
                                       File directory) {
    LoadFontWorker worker = new LoadFontWorker(executors, editor, directory);
    executors.getBackgroundExecutor().execute(worker);
    return worker;
  }

  private final File directory;
  private final BeanEditor editor;
  private int percentComplete;

  private LoadFontWorker(TaskExecutors executors,
                         BeanEditor editor,
                         File directory) {
    super(executors);
    percentComplete = 0;
    this.editor = editor;
    this.directory = directory;
  }

  @Override
  protected FontDirectoryContent call()
      throws RXException, InterruptedException {
    // Starts as null so the finally block still runs when opening the directory throws before
    // anything is assigned.
    FontDirectory fontDirectory = null;
    try {
      fontDirectory = openFontDirectory();

      FontsDir fontsDir = readFontsDir(fontDirectory);
      FontsAli fontsAli = readFontsAli(fontDirectory);
      int fontIndex = 0;
      // Used as the divisor for progress; the loop body runs only when there is at least one
      // entry, so an empty listing never divides by zero.
      int fontCount = fontsDir.getEntries().size();
      // Keyed by file name, so a name listed twice keeps the hash from its last read.
      Map<String, byte[]> fontHashes = new HashMap<>();
      for (FontsDir.Entry entry : fontsDir.getEntries()) {
        String fontFile = entry.getFileName();
        try {
          byte[] bits = fontDirectory.getFontBits(fontFile);
          byte[] hash = FontDataElement.getHash(bits);
          fontHashes.put(fontFile, hash);

          // Blocks until the query finishes; a null id means no font with these bytes is stored
          // yet, so identical bits are added once however many files contain them.
          UUID id = editor.query(new FontIdQuery(hash)).get();
          if (id == null) {
            AddFontDataCommand command = new AddFontDataCommand(bits);
            editor.execute(command).get();
          }
        } catch (IOException e) {
          // One unreadable font stops the whole load, and the error names the file resolved
          // against the worker's directory.
          File file = new File(directory, fontFile);
          throw new RXException(new InvalidFontFileError(file.getAbsolutePath()), e);
        } catch (ExecutionException e) {
          // Failures inside the query or add command arrive wrapped in ExecutionException and are
          // passed to RXException.throwRXException.
          RXException.throwRXException(e);
        }
        fontIndex++;
        // Multiplies before dividing so integer division keeps precision, e.g. after 1 of 3 fonts
        // 100*1/3 = 33 and after 3 of 3 it is 100.
        setPercentComplete(100 * fontIndex / fontCount);
      }
      return new FontDirectoryContent(fontsDir, fontsAli, fontHashes);
    } finally {
      // Closes the directory on success and on every exception path.
      Closer.close(fontDirectory);
    }
  }

  private FontsAli readFontsAli(FontDirectory fontDirectory)
      throws RXException {
    try {
      return fontDirectory.getFontsAli();
    } catch (IOException e) {
      // fonts.ali is read from the directory's own location, and the error reports that full path.
      File file = new File(fontDirectory.getLocation(), "fonts.ali");
      throw new RXException(new InvalidFontsAliError(file.getAbsolutePath()), e);
    }
  }

  private FontsDir readFontsDir(FontDirectory fontDirectory)
      throws RXException {
    try {
      return fontDirectory.getFontsDir();
    } catch (IOException e) {
      File file = new File(fontDirectory.getLocation(), "fonts.dir");
      throw new RXException(new InvalidFontsDirError(file.getAbsolutePath()), e);
    }
  }

  private FontDirectory openFontDirectory()
      throws RXException {
    try {
      return FontDirectory.openDirectory(directory);
    } catch (IOException e) {
      throw new RXException(new InvalidFontDirectoryError(directory.getAbsolutePath()), e);
    }
  }

  public final int getPercentComplete() {
    return percentComplete;
  }

  /**
   * On the foreground thread it stores the value and fires a change event only when the value
   * differs; from any other thread it re-posts itself with invokeLater, so writes made through
   * this setter and their events happen on the foreground thread.
   */
  public final void setPercentComplete(final int percentComplete) {
    if (isForegroundThread()) {
      if (this.percentComplete != percentComplete) {
        int temp = this.percentComplete;
        this.percentComplete = percentComplete;
        firePropertyChange(PERCENT_COMPLETE,
                           temp,
                           this.percentComplete);
      }
    } else {
      getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
        @Override
        public void run() {
          setPercentComplete(percentComplete);
        }
      });
    }
  }
}
