/*
 * Resource data type for XKB event registrations. When such a resource is deleted, delete casts
 * its value to XkbEventRegistrations and has the XKeyboardExtension release the registration for
 * that key.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;

public class XkbSelectDataType extends ResourceDataType {
  public XkbSelectDataType() {
    super("RDT_KEYBOARD_SELECT");
  }

  @Override
  public void delete(Resource r, XID rid) {
    // De-register the Event Registration.
    XkbEventRegistrations data = (XkbEventRegistrations) r.getValue();
    XKeyboardExtension extension = data.getClient().getXserver().getExtensionManager().getXKeyboardExtension();
    assert extension != null;
    extension.releaseEventRegistration(data.getKey());
  }
}
