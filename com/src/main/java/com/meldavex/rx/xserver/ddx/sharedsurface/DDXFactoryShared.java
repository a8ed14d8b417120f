/*
 * Adds nothing to DDXFactory; it only gives the shared variant a type.
 */
package com.meldavex.rx.xserver.ddx.sharedsurface;

import com.meldavex.rx.xserver.ddx.javami.DDXFactory;

public class DDXFactoryShared extends DDXFactory {
}
