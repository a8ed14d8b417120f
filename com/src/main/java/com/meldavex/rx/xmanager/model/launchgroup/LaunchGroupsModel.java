/*
 * Wraps a ModelRepository in a bean that holds the launch group definitions and the items that can
 * be launched. The constructor builds a definition factory whose serializer reads the repository's
 * references. It takes the repository's map and list for LaunchGroupDefinition and wraps the
 * repository's reference list in a filtered list. All four values are set once in the constructor,
 * and the getters hand back those same objects, not copies. Each static Property constant names
 * one of the four getter values by a string.
 */
package com.meldavex.rx.xmanager.model.launchgroup;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.factory.LaunchGroupDefinitionFactory;
import com.meldavex.rx.xmanager.model.factory.ModelFactory;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.LaunchGroupDefinitionSerializer;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

import java.util.UUID;

import javax.security.auth.Subject;

/**
 * Exposes the repository's launch group definitions and a live list of references to launchable
 * items, narrowed to client and XDMCP definitions.
 */
public class LaunchGroupsModel extends AbstractBean {

    /**
     * The raw ModelFactory.class stands for a generic type here, so the property's declared type
     * is the ModelFactory interface, even though the field holds a LaunchGroupDefinitionFactory.
     */
    public static final Property<LaunchGroupsModel, ModelFactory<LaunchGroupDefinition>>
            LAUNCH_GROUP_DEFINITION_FACTORY
            = Property.get(LaunchGroupsModel.class, ModelFactory.class, "launchGroupDefinitionFactory");

    public static final Property<LaunchGroupsModel, MutableMap<UUID, LaunchGroupDefinition>>
            LAUNCH_GROUP_DEFINITIONS =
            Property.get(LaunchGroupsModel.class, MutableMap.class, "launchGroupDefinitions");

    public static final Property<LaunchGroupsModel, MutableList<LaunchGroupDefinition>>
            LAUNCH_GROUP_DEFINITION_LIST =
            Property.get(LaunchGroupsModel.class, MutableList.class, "launchGroupDefinitionList");

    public static final Property<LaunchGroupsModel, ObservableList<ModelReference<AbstractIdentifiableModel>>>
            LAUNCH_REF_LIST =
            Property.get(LaunchGroupsModel.class, ObservableList.class, "launchRefList");


    /**
     * The filter looks up each reference's ID in the repository map each time it is asked. So
     * whether an item counts as launchable depends on what the map holds at that moment, not when
     * the model was built.
     */
    private final Filter<ModelReference<AbstractIdentifiableModel>> launchableItemFilter;

    private final LaunchGroupDefinitionFactory launchGroupDefinitionFactory;
    private final MutableMap<UUID, LaunchGroupDefinition> launchGroupDefinitions;
    private final MutableList<LaunchGroupDefinition> launchGroupDefinitionList;
    private final ObservableList<ModelReference<AbstractIdentifiableModel>> launchRefList;

    public LaunchGroupsModel(Subject subject, ModelRepository repository) {
        // Only client and XDMCP definitions can be launched
        this.launchableItemFilter = new Filter<ModelReference<AbstractIdentifiableModel>>() {
            // A reference whose ID has no entry in the map gives null. Null fails both instanceof
            // checks below, so that reference is left out of launchRefList.
            @Override
            public boolean accept(ModelReference<AbstractIdentifiableModel> value) {
                // The cast fails if the repository map holds an entry for this ID that is not an
                // AbstractIdentifiableModel.
                AbstractIdentifiableModel abstractIdentifiableModel =
                        repository.getMap().get(value.getId());

                return abstractIdentifiableModel instanceof ClientDefinition
                        || abstractIdentifiableModel instanceof XDMCPDefinition;
            }
        };

        // The serializer shares the repository's references and the same subject as the factory.
        this.launchGroupDefinitionFactory = new LaunchGroupDefinitionFactory(
                subject,
                new LaunchGroupDefinitionSerializer(repository.getReferences(), subject));

        // The map, keyed by UUID, and the list below are fetched separately from the repository.
        // This class does nothing to keep them in step.
        this.launchGroupDefinitions = repository.getMutableMap(LaunchGroupDefinition.class);
        this.launchGroupDefinitionList = repository.getMutableList(LaunchGroupDefinition.class);

        // The filtered list is built over the repository's reference list, so what it holds
        // follows that list through the filter above.
        this.launchRefList = BasicFilteredList.create(
                repository.getRefList(AbstractIdentifiableModel.class),
                launchableItemFilter);
    }

    /**
     * The concrete factory is returned through the ModelFactory type, and every call returns the
     * same instance.
     */
    public final ModelFactory<LaunchGroupDefinition> getLaunchGroupDefinitionFactory() {
        return launchGroupDefinitionFactory;
    }

    /**
     * The lookup goes straight to the map taken from the repository, with no check or caching
     * here.
     */
    public final LaunchGroupDefinition getLaunchGroupDefinition(UUID id) {
        return launchGroupDefinitions.get(id);
    }

    /**
     * Callers get the repository-supplied map itself. Changes they make go to that shared object,
     * not to a private copy.
     */
    public final MutableMap<UUID, LaunchGroupDefinition> getLaunchGroupDefinitions() {
        return launchGroupDefinitions;
    }

    public final MutableList<LaunchGroupDefinition> getLaunchGroupDefinitionList() {
        return launchGroupDefinitionList;
    }

    /**
     * The same filtered list is returned each time, so listeners attached to it stay valid for the
     * life of this model.
     */
    public final ObservableList<ModelReference<AbstractIdentifiableModel>> getLaunchRefList() {
        return launchRefList;
    }
}
