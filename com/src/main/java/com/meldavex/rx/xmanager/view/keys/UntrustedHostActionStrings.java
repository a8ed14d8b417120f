/*
 * Maps each of the three UntrustedHostAction values (allow, prompt user, reject) to a resource key
 * in the XManager bundle. The single shared instance supplies the localized text for the
 * untrusted-host combo's renderer and key selector.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.identifiable.definition.UntrustedHostAction;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class UntrustedHostActionStrings extends EnumStrings<UntrustedHostAction> {
  public static final UntrustedHostActionStrings strings = new UntrustedHostActionStrings();

  /**
   * Any UntrustedHostAction value not put here has no resource key in the map.
   */
  private static synchronized Map<UntrustedHostAction, String> createKeys() {
    HashMap<UntrustedHostAction, String> map = new HashMap<UntrustedHostAction, String>();
    map.put(UntrustedHostAction.ALLOW, "CHOICEITEM_WhenHostIsUntrusted_Allow") ;
    map.put(UntrustedHostAction.PROMPT_USER, "CHOICEITEM_WhenHostIsUntrusted_PromptUser");
    map.put(UntrustedHostAction.REJECT, "CHOICEITEM_WhenHostIsUntrusted_Reject");
    return map;
  }

  /**
   * The constructor is private, so the static strings field is the only instance.
   */
  private UntrustedHostActionStrings() {
    super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
  }
}
