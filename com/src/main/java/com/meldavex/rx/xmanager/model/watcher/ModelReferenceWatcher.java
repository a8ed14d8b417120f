/*
 * Bean watcher for model references: it still rebuilds child watchers for every property, but
 * forwards a change up the parent chain only for properties other than the three excluded ones.
 */
package com.meldavex.rx.xmanager.model.watcher;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.xmanager.model.reference.NamedReference;

public class ModelReferenceWatcher extends BeanWatcher {
    public ModelReferenceWatcher(final ObservableBean subject, final Watcher parent) {
        super(subject, parent);
    }

    @Override
    protected void subjectPropertyChanged(final String property) {
        // Changes to the referent, public and deleted properties are not reported as subject changes
        if (!property.equals(NamedReference.REFERENT.getName()) &&
            !property.equals(NamedReference.PUBLIC.getName()) &&
            !property.equals(NamedReference.DELETED.getName())) {
            // Every other property gets the default behaviour, which calls subjectChanged.
            super.subjectPropertyChanged(property);
        }
    }
}
