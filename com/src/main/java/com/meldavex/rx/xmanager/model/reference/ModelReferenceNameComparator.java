/*
 * Orders model references by name using the default locale's Collator and breaks ties by id. Two
 * references with equal names but different ids therefore never compare as equal. getDependencies
 * reports exactly the two properties that compare reads, NAME and ID.
 */
package com.meldavex.rx.xmanager.model.reference;

import com.meldavex.rx.bind.model.BeanComparator;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.text.Collator;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The sort algorithm for model references.
 */
public class ModelReferenceNameComparator<Type extends AbstractIdentifiableModel> implements BeanComparator<ModelReference<Type>> {
    private static final List<PropertyPath> dependencies = Arrays.asList(PropertyPath.property(ModelReference.NAME), PropertyPath.property(ModelReference.ID));

    @Override
    public List<PropertyPath> getDependencies() {
        return dependencies;
    }

    @Override
    public int compare(ModelReference<Type> ref1, ModelReference<Type> ref2) {
        final String name1 = ref1.getName();
        final String name2 = ref2.getName();
        int value = Collator.getInstance().compare(name1, name2);

        // Any nonzero collator result is reduced to -1 or 1. Only a zero result falls through to
        // the id comparison.
        if (value < 0) {
            return -1;
        } else if (value > 0) {
            return 1;
        }

        final UUID id1 = ref1.getId();
        final UUID id2 = ref2.getId();

        return id1.compareTo(id2);
    }

}
