/*
 * Keeps a list of LaunchGroupTemplate objects mirrored from the repository's LaunchGroupDefinition
 * list, and a LaunchGroupTree built over that mirrored list. The mirror uses
 * LaunchGroupTemplateFactory to wrap each definition together with the shared XSessionActions, so
 * every template can start its group. Construction order matters: the mirrored template list must
 * exist before the tree, because the tree builds its own node mirror from it.
 */
package com.meldavex.rx.xmanager.model.launchgroup;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.session.XSessionActions;

/**
 * A collection of launch group templates that are maintained based on
 * the launch group definitions in the repository.
 */
public class LaunchGroupTemplatesModel extends AbstractBean
{
    public static final Property<LaunchGroupTemplatesModel, LaunchGroupTree> LAUNCH_GROUP_TREE =
            Property.get( LaunchGroupTemplatesModel.class, LaunchGroupTree.class,
            "launchGroupTree" );

    private final OrderableList<LaunchGroupTemplate> list;
    private final LaunchGroupTree launchGroupTree;

    public LaunchGroupTemplatesModel( final ModelRepository repository,
                                      final XSessionActions actions )
    {
        final OrderableList<LaunchGroupDefinition> definitionList = repository.getMutableList( LaunchGroupDefinition.class );

        // Templates are created through the factory whenever the mirror needs an element for a
        // definition, not copied from the definitions themselves.
        list = MirroredOrderableList.create( definitionList, new LaunchGroupTemplateFactory( actions ) );

        // LaunchGroupTree asserts that the template list is empty when the tree is built. When
        // assertions are enabled, this precondition holds only if the mirrored list has no
        // elements at this point.
        launchGroupTree = new LaunchGroupTree( list );
    }

    public final OrderableList<LaunchGroupTemplate> getList()
    {
        return list;
    }

    public final LaunchGroupTree getLaunchGroupTree()
    {
        return launchGroupTree;
    }

    /**
     * Each call to create makes a new LaunchGroupTemplate around the given definition. All
     * templates share the single XSessionActions held here.
     */
    private static class LaunchGroupTemplateFactory implements MirroredElementFactory<LaunchGroupDefinition, LaunchGroupTemplate>
    {
        private final XSessionActions actions;

        LaunchGroupTemplateFactory( final XSessionActions actions )
        {
            this.actions = actions;
        }

        @Override
        public LaunchGroupTemplate create( final LaunchGroupDefinition element )
        {
            return new LaunchGroupTemplate( element, actions );
        }
    }


}
