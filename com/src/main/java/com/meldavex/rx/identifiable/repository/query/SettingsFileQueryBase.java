/*
 * Assembles a settings file of type T by loading each requested object from a RepositorySession
 * and appending it as an entry. execute gets an empty file from the subclass through
 * createSettingsFile, then takes the ids in list order. It looks each object up and passes it to
 * addToSettingsFile, which picks a helper by the object's own category. Subclasses override that
 * method to add categories and delegate the rest. Most helpers let the element append itself with
 * its last-modified time, while font collections and user key pairs run further lookups on the
 * same session.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.DatabaseFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.FontCollectionEntry;
import com.meldavex.rx.identifiable.definition.FontCollectionSettings;
import com.meldavex.rx.identifiable.definition.FontCollectionType;
import com.meldavex.rx.identifiable.definition.FontDataSettings;
import com.meldavex.rx.identifiable.definition.FontElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.identifiable.definition.LaunchGroupConfigElement;
import com.meldavex.rx.identifiable.definition.LaunchGroupSettings;
import com.meldavex.rx.identifiable.definition.PrivateKeyElement;
import com.meldavex.rx.identifiable.definition.PrivateKeySettings;
import com.meldavex.rx.identifiable.definition.RexecConfigElement;
import com.meldavex.rx.identifiable.definition.RloginConfigElement;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigSettings;
import com.meldavex.rx.identifiable.definition.TelnetConfigElement;
import com.meldavex.rx.identifiable.definition.TrustedHostElement;
import com.meldavex.rx.identifiable.definition.TrustedHostSettings;
import com.meldavex.rx.identifiable.definition.UserKeyPairElement;
import com.meldavex.rx.identifiable.definition.UserKeyPairEntry;
import com.meldavex.rx.identifiable.definition.UserKeyPairSettings;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPSettings;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.ObjectDoesNotExistError;
import com.meldavex.rx.messages.general.RXInternalError;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Package-private, so only query types in this package can extend it.
 */
abstract class SettingsFileQueryBase<T extends SettingsFile> extends RepositoryQuery<T> {
  @NotNull
  private final List<CategorizedId> categorizedIds;
  /**
   * When true, rexec, rlogin and telnet client configs have their password replaced before the
   * entry is added. The flag also takes part in equals and hashCode.
   */
  private final boolean stripPasswords;

  protected SettingsFileQueryBase(@NotNull List<CategorizedId> categorizedIds, boolean stripPasswords) {
    this.categorizedIds = categorizedIds;
    this.stripPasswords = stripPasswords;
  }

  /**
   * Equal if the classes, the password stripping flags and the ids are equal
   *
   * @param o object to compare
   * @return <code>true</code> if equal
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // super.equals compares the updating flag. That flag is always false here, because the
    // constructor implicitly calls the no-argument RepositoryQuery constructor.
    if (!super.equals(o)) return false;

    SettingsFileQueryBase<?> that = (SettingsFileQueryBase<?>) o;

    return stripPasswords == that.stripPasswords && categorizedIds.equals(that.categorizedIds);
  }

  @Override
  public int hashCode() {
    // Worked example: super.hashCode is 0 because updating is false. With an id list hashing to 5
    // and stripPasswords true, the result is 31 * 5 + 1 = 156.
    int result = super.hashCode();
    result = 31 * result + categorizedIds.hashCode();
    result = 31 * result + (stripPasswords ? 1 : 0);
    return result;
  }

  /**
   * Final, so subclasses can change only the empty file and the per-object dispatch, not the loop
   * itself. An empty id list returns the freshly created file with nothing added.
   */
  @Override
  public final T execute(@NotNull RepositorySession session) throws RXException {
    T settings = createSettingsFile();
    for (CategorizedId categorizedId : this.categorizedIds) {
      Identifiable identifiable = session.getObject(categorizedId.getCategory(), categorizedId.getId());
      if (identifiable != null) {
        // Dispatch uses the loaded object's category rather than the one stored in the
        // CategorizedId, so the casts in the helpers follow the object's actual category.
        Class category = identifiable.getCategory();
        addToSettingsFile(settings, identifiable, category, session);
      } else {
        // A missing object fails the whole query instead of being skipped, and entries already
        // added are discarded with the file.
        throw new RXException(new ObjectDoesNotExistError(categorizedId));
      }
    }
    return settings;
  }

  protected abstract T createSettingsFile();

  /**
   * Categories are compared by class identity, so a class that is only a subtype of a listed
   * settings class does not match and falls through to the internal error. Each class can match at
   * most one branch, so the branch order does not change the result.
   */
  protected void addToSettingsFile(T settings, Identifiable identifiable, Class category, RepositorySession session) throws RXException {
    if (category == ColorSchemeSettings.class) {
      addColorSchemeSettings(settings, identifiable);
    } else if (category == KeyboardMapSettings.class) {
      addKeyboardMapSettings(settings, identifiable);
    } else if (category == FontCollectionSettings.class) {
      addFontCollectionSettings(settings, identifiable, session);
    } else if (category == UserKeyPairSettings.class) {
      addUserKeyPairSettings(settings, identifiable, session);
    } else if (category == TrustedHostSettings.class) {
      addTrustedHostSettings(settings, identifiable);
    } else if (category == XClientSettings.class) {
      addClientSettings(settings, identifiable, stripPasswords);
    } else if (category == XDMCPSettings.class) {
      addXDMCPSettings(settings, identifiable);
    } else if (category == LaunchGroupSettings.class) {
      addLaunchGroupSettings(settings, identifiable);
    } else if (category == XSessionSettings.class) {
      addSessionSettings(settings, identifiable);
    } else if (category == SocksProxyConfigSettings.class) {
      addSocksProxySettings(settings, identifiable);
    } else {
      throw new RXException(new RXInternalError());
    }
  }

  /**
   * The element-based helpers share one pattern: cast to the matching settings type, take its
   * element and last-modified time, and let the element add its own entry to the file.
   */
  private static void addColorSchemeSettings(SettingsFile settings, Identifiable identifiable) {
    ColorSchemeElement element = ((ColorSchemeSettings) identifiable).getElement();
    long lastModified = ((ColorSchemeSettings) identifiable).getLastModified();
    element.addEntry(settings, lastModified);
  }

  private static void addKeyboardMapSettings(SettingsFile settings, Identifiable identifiable) {
    KeyboardMapElement element = ((KeyboardMapSettings) identifiable).getElement();
    long lastModified = ((KeyboardMapSettings) identifiable).getLastModified();
    element.addEntry(settings, lastModified);
  }

  private static void addXDMCPSettings(SettingsFile settings, Identifiable identifiable) {
    XDMCPConfigElement element = ((XDMCPSettings) identifiable).getElement();
    long lastModified = ((XDMCPSettings) identifiable).getLastModified();
    element.addEntry(settings, lastModified);
  }

  private static void addLaunchGroupSettings(SettingsFile settings, Identifiable identifiable) {
    LaunchGroupConfigElement element = ((LaunchGroupSettings) identifiable).getElement();
    long lastModified = ((LaunchGroupSettings) identifiable).getLastModified();
    element.addEntry(settings, lastModified);
  }

  private static void addFontCollectionSettings(SettingsFile settings, Identifiable identifiable, RepositorySession session) throws RXException {
    FontCollectionElementImpl element = ((FontCollectionSettings) identifiable).getElement();
    long lastModified = ((FontCollectionSettings) identifiable).getLastModified();
    // The entry is created before any font data is gathered and added to the file only at the end.
    // A font collection therefore yields exactly one entry even when no font data is found.
    FontCollectionEntry entry = FontCollectionEntry.create(element, lastModified);
    // Only DATABASE-type collections that have a database config carry font data. For each font, a
    // nested FontDataQuery on the same session fetches the data by hash, and fonts whose data
    // comes back null are skipped without error.
    if (element.getType() == FontCollectionType.DATABASE) {
      DatabaseFontCollectionElement dbConfig = element.getDatabaseConfig();
      if (dbConfig != null) {
        for (FontElement font : dbConfig.getFonts()) {
          FontDataSettings fontData = session.query(new FontDataQuery(font.getHash()));
          if (fontData != null) {
            entry.getFontData().add(fontData.getElement());
          }
        }
      }
    }
    settings.getFontCollections().add(entry);
  }

  private static void addUserKeyPairSettings(SettingsFile settings, Identifiable identifiable, RepositorySession session) throws RXException {
    UserKeyPairElement element = ((UserKeyPairSettings) identifiable).getElement();
    long lastModified = ((UserKeyPairSettings) identifiable).getLastModified();
    // The private key is a separate object referenced by id. It is loaded through the session, and
    // its element is bundled with the key pair element into one UserKeyPairEntry.
    PrivateKeySettings privateKeySettings = session.getObject(PrivateKeySettings.class, element.getPrivateKeyId());
    assert privateKeySettings != null;
    PrivateKeyElement privateKeyElement = privateKeySettings.getElement();
    settings.getUserKeyPairs().add(UserKeyPairEntry.create(element, privateKeyElement, lastModified));
  }

  private static void addTrustedHostSettings(SettingsFile settings, Identifiable identifiable) {
    TrustedHostElement element = ((TrustedHostSettings) identifiable).getElement();
    long lastModified = ((TrustedHostSettings) identifiable).getLastModified();
    element.addEntry(settings, lastModified);
  }

  private static void addClientSettings(SettingsFile settings, Identifiable identifiable, boolean stripPasswords) {
    XClientElement element = ((XClientSettings) identifiable).getElement();
    long lastModified = ((XClientSettings) identifiable).getLastModified();
    // Only the config matching the element's connection type is changed, and only if it is
    // present; other connection types pass through untouched. The change is made on the element
    // before addEntry runs, so the entry is built from the changed config.
    if (stripPasswords) {
      ConnectionType type = element.getConnectionType();
      if (type == ConnectionType.REXEC) {
        RexecConfigElement config = element.getRexecConfig();
        if (config != null) {
          config.setPassword("");
        }
      } else if (type == ConnectionType.RLOGIN) {
        RloginConfigElement config = element.getRloginConfig();
        if (config != null) {
          config.setPassword("");
        }
      } else if (type == ConnectionType.TELNET) {
        TelnetConfigElement config = element.getTelnetConfig();
        if (config != null) {
          config.setPassword("");
        }
      }
    }
    element.addEntry(settings, lastModified);
  }

  private static void addSessionSettings(SettingsFile settings, Identifiable identifiable) {
    XSessionElement element = ((XSessionSettings) identifiable).getElement();
    long lastModified = ((XSessionSettings) identifiable).getLastModified();
    element.addEntry(settings, lastModified);
  }

  private static void addSocksProxySettings(SettingsFile settings, Identifiable identifiable) {
    SocksProxyConfigElement element = ((SocksProxyConfigSettings) identifiable).getElement();
    long lastModified = ((SocksProxyConfigSettings) identifiable).getLastModified();
    element.addEntry(settings, lastModified);
  }
}
