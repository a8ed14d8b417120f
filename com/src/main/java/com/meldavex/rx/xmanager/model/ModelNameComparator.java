package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.BeanComparator;
import com.meldavex.rx.bind.presentation.value.PropertyPath;

import java.text.Collator;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Comparator for comparing the name values of two AbstractIdentifiableModels
 */
//Note: the AbstractIdentifiableModel does not implement Comparable because this would imply
//the "natural order" for AbstractIdentifiableModels is based on the value of the 'name'. Since this may
//not always be the case, the decision to compare two models based on the 'name' value is left up to the user.

public class ModelNameComparator<Type extends AbstractIdentifiableModel> implements BeanComparator<Type> {

    /**
     * Both properties are listed because compare reads both, so sorted views must re-sort when
     * either changes.
     */
    private static final List<PropertyPath> dependencies = Arrays.asList( 
            PropertyPath.property(AbstractIdentifiableModel.NAME),
            PropertyPath.property(AbstractIdentifiableModel.ID) 
    );
    
    @Override
    public List<PropertyPath> getDependencies() {
        return dependencies;
    }

    @Override
    public int compare(Type ref1, Type ref2) {
        String name1 = ref1.getName();
        String name2 = ref2.getName();

        //The first comparison we are going to do is based on the value of the 'name'
        int value = Collator.getInstance().compare(name1, name2);

        if (value < 0) {
            //ref1's name is less than ref2's name
            return -1;
        } else if (value > 0) {
            //ref1's name is greater than ref2's name
            return 1;
        } else {
            //The names are equal, so we'll compare ids
            UUID id1 = ref1.getId();
            UUID id2 = ref2.getId();
            // The id tie-break means two models with the same name compare as equal only when
            // their ids are equal, so sorted sets keep both.
            return id1.compareTo(id2);
        }
    }
}
