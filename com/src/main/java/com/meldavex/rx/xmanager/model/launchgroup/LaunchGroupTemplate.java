/*
 * Pairs a launch group definition with the session actions that can run it. The id is not stored
 * separately but read from the definition on each call, so a template and its definition always
 * report the same id. start passes the definition and the caller's prompter to
 * XSessionActions.startLaunchGroup and returns the resulting task. The definition field is final,
 * so a template stays bound to the definition it was built with.
 */
package com.meldavex.rx.xmanager.model.launchgroup;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.xmanager.model.IHasDefinition;
import com.meldavex.rx.xmanager.model.IdentifiableBean;
import com.meldavex.rx.xmanager.model.session.XSessionActions;
import com.meldavex.rx.xmanager.model.session.XSessionTask;

import java.util.UUID;

public class LaunchGroupTemplate extends AbstractBean implements IdentifiableBean, IHasDefinition
{
    public static final Property<LaunchGroupTemplate, LaunchGroupDefinition> DEFINITION =
            Property.get( LaunchGroupTemplate.class, LaunchGroupDefinition.class, "definition" );

    private final LaunchGroupDefinition definition;
    private final XSessionActions actions;

    public LaunchGroupTemplate( LaunchGroupDefinition definition, XSessionActions actions )
    {
        this.definition = definition;
        this.actions = actions;
    }

    @Override
    public UUID getId()
    {
        return definition.getId();
    }

    @Override
    public final LaunchGroupDefinition getDefinition()
    {
        return definition;
    }

    public XSessionTask start( UserPrompter prompter )
    {
        return actions.startLaunchGroup( definition, prompter );
    }

}
