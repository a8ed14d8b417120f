/*
 * Reads one registry key's server settings and its screen subkeys into a flat string map, with
 * screen values prefixed by their index. addSettings must run before addScreens, because the
 * screen count is read from the map that addSettings fills.
 */
package com.meldavex.rx.migrate.reflection;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the server and screen settings stored in the registry into a map of name/value pairs.
 */
public class RXPropertiesFromRegistry {

  private final RXRegistryHandler registryHandler;

  public RXPropertiesFromRegistry(RXRegistryHandler registryHandler) {
    this.registryHandler = registryHandler;
  }

  @Nullable
  public Map<String, String> getRXServerInfo(String regPathServer) {
    final Map<String, String> result = new HashMap<String, String>();
    // A missing registry path yields an empty map rather than null.
    if (registryHandler.pathExists(regPathServer)) {
      // FileName and FilePath both get the last path segment, taken after the final separator.
      String pathName = regPathServer.substring(regPathServer.lastIndexOf(File.separator) + 1);
      result.put("FileName", pathName);
      result.put("FilePath", pathName);
      addSettings(result, regPathServer);
      addScreens(result, regPathServer);
    }
    return result;
  }

  public static void addRegPathSettings(@NotNull Map<String, String> map, String regPath, String prefix,
                                        RXRegistryHandler registryHandler) {
    final List<String> valueNames = registryHandler.getValueNames(regPath);
    for (String valueName : valueNames) {
      // 1 = string value, 4 = DWORD value
      if (registryHandler.getRegValueType(regPath, valueName) == 1) {
        map.put(prefix + valueName, registryHandler.getRegStringValue(regPath, valueName));
      } else if (registryHandler.getRegValueType(regPath, valueName) == 4){
        map.put(prefix + valueName, "" + registryHandler.getRegDWordValueAsLong(regPath, valueName));
      }
    }
  }

  private void addSettings(Map<String, String> map, String regPathServer) {
    String regPath = regPathServer + File.separator + "Server";
    addRegPathSettings(map, regPath, "", registryHandler);
  }

  private void addScreens(Map<String, String> map, String regPathServer) {
    final List<String> subKeys = registryHandler.getSubKeys(regPathServer + File.separator + "Server");
    final String numberofXScreens = map.get("NumberofXScreens");
    // The screen count defaults to 1 when NumberofXScreens is missing or empty. A non-numeric
    // value makes parseInt throw.
    int size = numberofXScreens != null && numberofXScreens.length() > 0 ? Integer.parseInt(String.valueOf(numberofXScreens)) : 1;
    // Screens are read only if there are at least as many subkeys as the count. For example, a
    // count of 2 with subkeys A, B and C stores A's values under Screen0: and B's under Screen1:,
    // while a single subkey would add no screens.
    if (subKeys.size() >= size) {
      for (int i=0; i < size; i++) {
        String regPath = regPathServer + File.separator + "Server" + File.separator + subKeys.get(i);
        addRegPathSettings(map, regPath, "Screen" + i + ":", registryHandler);
      }
    }
  }
}
