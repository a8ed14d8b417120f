/*
 * Picks a locale for a caller. Only when the preference is DEFAULT does it read the Language
 * string under a current-user registry path and build a Locale from its first two characters; in
 * every other case it returns desiredLocale.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.norberen.windowsregistry.RegistryRoot;
import com.norberen.windowsregistry.WindowsRegistry;

import java.io.File;
import java.util.Locale;
import java.util.Optional;

public class WindowsBasicPreferences {

  private static final String REFLECTION_WORKSPACE_PATH = "Software" + File.separator + "WRQReflection";

  private WindowsBasicPreferences() {
  }

  public static Locale getReflectionWorkspaceLanguage(PreferredLanguage preferredLanguage, Locale desiredLocale) {

    if (preferredLanguage == PreferredLanguage.DEFAULT) {
      final Optional<String> maybeLocale = WindowsRegistry.getStringValue(RegistryRoot.HKEY_CURRENT_USER, REFLECTION_WORKSPACE_PATH, "Language");

      if (maybeLocale.isPresent()) {
        final String locale = maybeLocale.get();
        // For a value such as "fr-FR" this yields new Locale("fr"); a value shorter than two
        // characters falls back to desiredLocale.
        return locale.length() >= 2 ? new Locale(locale.substring(0, 2)) : desiredLocale;
      }

      return desiredLocale;
    } else {
      return desiredLocale;
    }
  }
}
