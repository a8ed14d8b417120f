/*
 * Picks how a domain controller is launched, based on a system property. When DomainInProcess is
 * true, it runs the controller in this process; otherwise it uses a child-process launcher built
 * from the configuration content and service properties.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.javatuner.environment.files.ServicePropertiesFile;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.SystemProperties;

public class DomainLauncherFactory {

    public static DomainLauncher create(String rxsConfContent, ServicePropertiesFile properties)
                                                                                            throws RXException {
        DomainLauncher result;
        if (SystemProperties.DomainInProcess.isTrue()) {
            // The configuration content and properties are used only on the out-of-process path.
            result = new InProcessDomainLauncher();
        } else {
            result = new OutOfProcessDomainLauncher(rxsConfContent, properties);
        }
        return result;
    }

    private DomainLauncherFactory() {
    }
}
