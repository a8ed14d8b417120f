/*
 * Builds the session actions for a primary domain, choosing the XSessionActionsImpl constructor by
 * application type. X_ADMIN gets an instance without preferred user keys, host key verifier
 * factory or token factory; every other type gets all three. The preferred user keys model is
 * created once and cached, and both methods are synchronized so concurrent callers share that one
 * instance.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.domain.PrimaryDomainModel;
import com.meldavex.rx.xmanager.model.keys.PreferredUserKeysModel;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;

public class XSessionActionsFactory {

    private final ApplicationType applicationType;
    private final UserKeyPreferences userKeyPreferences;

    /**
     * Lazily set by buildPreferredUserKeysModel; stays null for X_ADMIN builds.
     */
    private PreferredUserKeysModel preferredUserKeysModel;

    public XSessionActionsFactory(ApplicationType applicationType,
            UserKeyPreferences userKeyPreferences) {
        this.applicationType = applicationType;
        this.userKeyPreferences = userKeyPreferences;

    }

    public synchronized PreferredUserKeysModel buildPreferredUserKeysModel(final PrimaryDomainModel domain) {
        // The domain of the first call decides the model; later calls return the cached model even
        // for another domain.
        if (preferredUserKeysModel == null) {
            preferredUserKeysModel = new PreferredUserKeysModel(domain.getExecutors(),
                    domain.getSubject(), domain.getRepository(), userKeyPreferences);
        }
        return preferredUserKeysModel;
    }



    public synchronized XSessionActions build(final PrimaryDomainModel domain) {
        if (applicationType == ApplicationType.X_ADMIN) {
            // No preferred user keys for xadmin.
            return new XSessionActionsImpl(domain.getEditor(), domain.getDomainForUser(), domain.getNodes(), domain.isFips(), domain, domain);
        } else {
            // Ensures the preferredUserKeysModel field is set before it is passed to the
            // constructor below.
            buildPreferredUserKeysModel(domain);
            return new XSessionActionsImpl(domain.getEditor(), domain.getDomainForUser(), domain.getNodes(),
                    domain.isFips(),
                domain.getTrustedHostsModel().getHostKeyVerifierFactory(), preferredUserKeysModel, domain.getRwebTokenFactory(), domain, domain);
        }
    }

}
