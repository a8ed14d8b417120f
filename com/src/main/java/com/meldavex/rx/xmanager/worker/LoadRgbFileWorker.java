/*
 * Parses a color definition file into a map from color name to AWT Color on a background thread.
 * OsColor reads the stream, an empty result is treated as an error, and the stream is closed in
 * every case.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.EmptyColorFileError;
import com.meldavex.rx.messages.general.FileDoesNotExistError;
import com.meldavex.rx.messages.general.FileOpenError;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.xserver.dix.OsColor;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class LoadRgbFileWorker extends BackgroundCallable<Map<String, Color>> implements HiddenTask {
  /**
   * Fixed at construction; call opens it once per run.
   */
  private final File file;

  public static LoadRgbFileWorker execute(final TaskExecutors executors, final File file) {
    final LoadRgbFileWorker worker = new LoadRgbFileWorker(executors, file);
    executors.getBackgroundExecutor().execute(worker);
    return worker;
  }

  private LoadRgbFileWorker(final TaskExecutors executors, final File file) {
    super(executors);
    this.file = file;
  }

  @Override
  protected Map<String, Color> call() throws RXException {
    // Starts as null so the finally block can be reached even when opening the file fails.
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      final OsColor colorParser = new OsColor();
      colorParser.initColors(fis);
      final Map<String, Color> map = colorParser.getColorMap();
      // A file that parses to no colors at all is rejected, with the error naming the file's short
      // name rather than its path.
      if (map.isEmpty()) {
        throw new RXException(new EmptyColorFileError(file.getName()));
      }
      return map;
    } catch (FileNotFoundException e) {
      throw new RXException(new FileDoesNotExistError(file.getAbsolutePath()), e);
    } catch (IOException e) {
      throw new RXException(new FileOpenError(file.getAbsolutePath(), e.getMessage()), e);
    } finally {
      Closer.close(fis);
    }
  }
}
