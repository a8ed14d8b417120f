/*
 * Writes an eXist configuration for a schema version by picking a bundled template by version,
 * streaming it through a byte-level search and replace for the namespace, and copying the result
 * to the output in 4K character chunks. The file overload opens and closes its own stream and
 * delegates to the stream overload. Instances hold no state, so getInstance returns a fresh one
 * each time.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.Namespace;
import com.meldavex.rx.identifiable.schema.SchemaVersion;
import com.meldavex.rx.util.Closer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Provides access to a properly configured configuration file for a version of eXist.
 *
 * The configuration template is chosen by schema version, and the generic rx namespace in it is replaced
 * by the namespace URI of that version.
 */
public class ExistConfigurationFactory {
  private static final int CHAR_BUF_SIZE = 0x1000; // 4K

  @NotNull
  static public ExistConfigurationFactory getInstance() {
    return new ExistConfigurationFactory();
  }

  private ExistConfigurationFactory() {
  }

  public void create(File file, SchemaVersion version) throws IOException {
    // This overload owns the file stream and closes it in finally even if writing fails.
    OutputStream fileOutputStream = new FileOutputStream(file);
    try {
      create(fileOutputStream, version);
    }
    finally {
      Closer.close(fileOutputStream);
    }
  }

  public void create(OutputStream output, SchemaVersion version) throws IOException {
    InputStream is = null;
    try {
      is = getInputStream(version);
      is = new SearchAndReplaceInputStream(is, "urn:com:meldavex:rx".getBytes(), Namespace.RX.getURI(version).getBytes());
      // PrintWriter encodes with the platform default charset, the same one used to decode here,
      // so the replaced bytes pass through unchanged.
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      BufferedWriter writer = new BufferedWriter(new PrintWriter(output));
      char[] buf = new char[CHAR_BUF_SIZE];
      int charsRead;
      while ((charsRead = br.read(buf)) != -1) {
        writer.write(buf, 0, charsRead);
      }
      // The writer is never closed because the output belongs to the caller, so without this flush
      // buffered characters would not reach it.
      writer.flush();
    }
    finally {
      // Only the template input is closed here; the output stays open for the caller.
      Closer.close(is);
    }
  }

  private static InputStream getInputStream(SchemaVersion version) {
    // A version ordered below 4.0.2, such as 4.0.1, uses the conf-1.0.0 template, and 4.0.2 or
    // later uses conf-4.0.2.
    if (version.compareTo(new SchemaVersion("4.0.2")) < 0) {
      return ExistConfigurationFactory.class.getClassLoader().getResourceAsStream("com/meldavex/rx/identifiable/collection/conf-1.0.0.xml");
    }
    else {
      return ExistConfigurationFactory.class.getClassLoader().getResourceAsStream("com/meldavex/rx/identifiable/collection/conf-4.0.2.xml");
    }
  }
}
