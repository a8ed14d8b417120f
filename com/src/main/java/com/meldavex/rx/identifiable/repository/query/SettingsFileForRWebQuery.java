/*
 * Builds a SettingsFileForRWeb from a list of ids by extending the shared settings-file query with
 * two more categories. The base execute calls createSettingsFile once and then addToSettingsFile
 * for each loaded object. This class handles XManagerStateSettings and DomainSettings itself and
 * hands every other category to the base dispatch, so unknown categories still end in an internal
 * error.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.definition.SettingsFileForRWeb;
import com.meldavex.rx.identifiable.definition.XManagerStateElement;
import com.meldavex.rx.identifiable.definition.XManagerStateSettings;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SettingsFileForRWebQuery extends SettingsFileQueryBase<SettingsFileForRWeb> {
  public SettingsFileForRWebQuery(List<CategorizedId> categorizedIds) {
    // stripPasswords is fixed to false, so client entries keep their passwords. Equality then
    // depends only on the class and the id list.
    super(categorizedIds, false);
  }

  @Override
  protected void addToSettingsFile(SettingsFileForRWeb settings, Identifiable identifiable, Class category, RepositorySession session) throws RXException {
    if (category == XManagerStateSettings.class) {
      addXManagerStateSettings(settings, identifiable);
    } else if (category == DomainSettings.class) {
      addDomainSettings(settings, identifiable);
    } else {
      super.addToSettingsFile(settings, identifiable, category, session);
    }
  }

  /**
   * Both helpers cast without checking, so they depend on addToSettingsFile having matched the
   * category first. Each lets the element add its own entry, stamped with the object's
   * last-modified time.
   */
  private static void addXManagerStateSettings(@NotNull SettingsFileForRWeb settings, Identifiable identifiable) {
    XManagerStateElement element = ((XManagerStateSettings)identifiable).getElement();
    long lastModified = ((XManagerStateSettings)identifiable).getLastModified();
    element.addEntry(settings, lastModified);
  }

  private static void addDomainSettings(@NotNull SettingsFileForRWeb settings, Identifiable identifiable) {
    DomainElement element = ((DomainSettings)identifiable).getElement();
    long lastModified = ((DomainSettings)identifiable).getLastModified();
    element.addEntry(settings, lastModified);
  }

  @Override
  protected SettingsFileForRWeb createSettingsFile() {
    return SettingsFileForRWeb.create();
  }
}
