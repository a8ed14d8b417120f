/*
 * Represents one running session as a leaf under its session template node in the manager tree.
 * The XSessionInstance is attached later through setInstance. Until it is, the name falls back to
 * a localized placeholder and the start time falls back to the clock reading at construction. The
 * node also owns the session's pending task set, and it counts as empty only when it has neither
 * an instance nor tasks.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.indirect.EmptyList;
import com.meldavex.rx.bind.model.set.MutableHashSet;
import com.meldavex.rx.bind.model.set.MutableSet;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.bind.presentation.FirstNonNullValue;
import com.meldavex.rx.xmanager.model.AbstractNamedIdentifiableNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RX Manager node for a session instance.
 */
public class XSessionInstanceNode extends AbstractNamedIdentifiableNode<XSessionTemplateNode, IdentifiableNode> {
    public static final Property<XSessionInstanceNode, XSessionInstance> INSTANCE =
            Property.get(XSessionInstanceNode.class, XSessionInstance.class, "instance");
    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<XSessionInstanceNode, Long> START_TIME =
            Property.get(XSessionInstanceNode.class, Long.class, "startTime");

    /**
     * Fixed at construction and returned by getId, whether or not an instance is attached.
     */
    private final UUID instanceId;
    private Value<String> name;
    private final Value<Long> startTime;
    private XSessionInstance instance;
    private final MutableSet<XSessionTask> tasks = new MutableHashSet<XSessionTask>("XSessionInstanceNode.tasks");
    private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    public XSessionInstanceNode(UUID instanceId, XSessionTemplateNode parent) {
        super(parent, EmptyList.<IdentifiableNode>getInstance());
        this.instanceId = instanceId;

        Bean<XSessionInstanceNode> session = BeanHolder.create(this);
        // Shows the instance's name when one is available; otherwise it shows the localized
        // "Starting" text.
        this.name = FirstNonNullValue.create(session.getProperty(INSTANCE, XSessionInstance.NAME),
                Expression.<String>constant(resources.getString("DLG_MSG_Starting")));

        this.name.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // On the first name change, the field is swapped for a value whose fallback is the
                // "Stopping" text. Once an instance name has been shown, a later missing name
                // reads as stopping rather than starting.
                name = FirstNonNullValue.create(session.getProperty(INSTANCE, XSessionInstance.NAME),
                        Expression.<String>constant(resources.getString("DLG_MSG_Stopping")));
                firePropertyChange(NAME, evt.getOldValue(), evt.getNewValue());
            }
        });

        // Uses the instance status's start time when present; otherwise it uses the construction
        // time in milliseconds from System.currentTimeMillis.
        this.startTime = FirstNonNullValue.create(
                StickyValue.create(session.getBeanProperty(INSTANCE, XSessionInstance.STATUS), SessionStatus.START_TIME),
                Expression.constant(System.currentTimeMillis()));

        this.startTime.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange(START_TIME, evt.getOldValue(), evt.getNewValue());
            }
        });
    }

    @Override
    public UUID getId() {
        return instanceId;
    }

    @Override
    @NotNull
    public XSessionTemplateNode getParent() {
        XSessionTemplateNode parent = super.getParent();
        // The assert only runs when assertions are enabled, so the declared non-null result rests
        // on the node always being built with a parent.
        assert parent != null;
        return parent;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    /**
     * The definition id is the id of the parent template node.
     */
    public UUID getDefinitionId() {
        return getParent().getId();
    }

    @Override
    public String getName() {
        return name.getValue();
    }

    public final long getStartTime() {
        return startTime.getValue();
    }

    @Nullable
    public final XSessionInstance getInstance() {
        return instance;
    }

    /**
     * Fires INSTANCE only on an actual change, which re-evaluates the name and start-time paths
     * bound through that property.
     */
    public final void setInstance(@Nullable XSessionInstance instance) {
        if (!equals(this.instance, instance)) {
            XSessionInstance temp = this.instance;
            this.instance = instance;
            firePropertyChange(INSTANCE, temp, this.instance);
        }
    }

    public MutableSet<XSessionTask> getTasks() {
        return tasks;
    }

    /**
     * True only when no instance is attached and no task is pending.
     */
    public boolean isEmpty() {
        return (instance == null) && getTasks().isEmpty();
    }
}
