/*
 * Produces a warning message, not an error, that a named file does not exist. It extends the
 * message base and carries the file string as its one parameter. Equality and hashing combine the
 * base state with the file string.
 */
package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Warns that a file does not exist.
 */
public class FileDoesNotExistWarningMsg extends RXMsg
{
  @NotNull private static final String KEY = "MSG_FileDoesNotExistWarning";

  @NotNull private final String file;

  public FileDoesNotExistWarningMsg(@NotNull final String file)
  {
    this.file = file;
  }

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }

  @Override
  protected Object[] getParameters()
  {
    return new Object[]{file};
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    final FileDoesNotExistWarningMsg that = (FileDoesNotExistWarningMsg) o;

    // Relies on the annotated non-null file string, compared by content.
    return file.equals(that.file);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + file.hashCode();
    return result;
  }
}
