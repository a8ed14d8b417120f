/*
 * Plain settings-file query. The base class does all lookup and dispatch; this subclass only
 * supplies an empty SettingsFile and passes the caller's password-stripping choice through.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.definition.SettingsFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SettingsFileQuery extends SettingsFileQueryBase<SettingsFile> {
  public SettingsFileQuery(List<CategorizedId> categorizedIds, boolean stripPasswords) {
    super(categorizedIds, stripPasswords);
  }

  @NotNull
  @Override
  protected SettingsFile createSettingsFile() {
    return SettingsFile.create();
  }
}
