/*
 * Mirrors an ObservableList into a Swing container, keeping one child JComponent per list element
 * in the same order. The static bind methods build an instance, which fills the container from the
 * current list and registers a SourceListListener that replays each add, replace, move and removal
 * on the container's children. The instance also stores itself as a client property of the
 * container, where the static unbind(container) finds it to detach the listener. A
 * MirroredElementFactory turns elements into components, or passes them through unchanged when the
 * list already holds components.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.value.Value;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

/**
 * Adapts the contents of a {@link ObservableList} and mirrors the contents into the UI by
 * adding instances of {@link JComponent} into a container.
 */
public final class JComponentMirroredList<SourceType, DestinationType extends JComponent> {
    private final ObservableList<SourceType> sourceList;
    private final WeakListListener<SourceType> weakSourceListListener;

    /**
     * Every callback uses list indices directly as child indices of the container, so its children
     * must stay in step with the list. Each callback calls revalidate so the layout picks up the
     * change.
     */
    private class SourceListListener implements ListListener<SourceType> {
        @Override
        public void added(int index, SourceType elementAdded) {
            DestinationType component = componentFactory.create(elementAdded);
            container.add(component, index);
            container.revalidate();
        }

        @Override
        public void replaced(int index, SourceType elementAdded, SourceType elementRemoved) {
            DestinationType component = componentFactory.create(elementAdded);
            // Removing first and then inserting the new component at the same index leaves every
            // other child where it was.
            container.remove(index);
            container.add(component, index);
            container.revalidate();
        }

        @Override
        public void replaced(List<SourceType> elementsAdded, List<SourceType> elementsRemoved) {
            // A bulk replace rebuilds all children from elementsAdded. elementsRemoved is not
            // read, because every existing child is removed anyway.
            container.removeAll();
            for (SourceType elementAdded : elementsAdded) {
                DestinationType component = componentFactory.create(elementAdded);
                container.add(component);
            }
            container.revalidate();
        }

        @Override
        public void moved(int oldIndex, int newIndex) {
            // The existing component is reused rather than recreated. newIndex applies after the
            // removal, so with children [A, B, C], moved(0, 2) gives [B, C] and then [B, C, A].
            Component component = container.getComponent(oldIndex);
            container.remove(oldIndex);
            container.add(component, newIndex);
            container.revalidate();
        }

        @Override
        public void removed(int index, SourceType elementRemoved) {
            container.remove(index);
            container.revalidate();
        }
    }

    public static <Type extends JComponent> void bind(JComponent container, ObservableList<Type> sourceList) {
        bind(container, sourceList, new NoOpComponentFactory<Type>());
    }
    public static <SourceType, DestinationType extends JComponent> void bind(JComponent container,
                                                                             ObservableList<SourceType> sourceList,
                                                                             MirroredElementFactory<SourceType, DestinationType> componentFactory) {
        // The new instance is not returned. It stays reachable through the container's client
        // property, which its constructor sets.
        new JComponentMirroredList(sourceList, componentFactory, container);
    }
    public static <Type extends JComponent, ListType extends ObservableList<Type>> void bind(JComponent container,
                                                                                             Value<ListType> sourceList) {
        // IndirectObservableList turns the Value holding a list into one ObservableList, which is
        // then mirrored as usual.
        bind(container, IndirectObservableList.create(sourceList), new NoOpComponentFactory<Type>());
    }
    public static <SourceType, DestinationType extends JComponent, ListType extends ObservableList<SourceType>> void bind(JComponent container,
                                                                                                                          Value<ListType> sourceList,
                                                                                                                          MirroredElementFactory<SourceType, DestinationType> componentFactory) {
        new JComponentMirroredList(IndirectObservableList.create(sourceList), componentFactory, container);
    }

    private final ListListener<SourceType> sourceListListener = new SourceListListener();
    private final MirroredElementFactory<SourceType, DestinationType> componentFactory;
    private final JComponent container;
    private JComponentMirroredList(ObservableList<SourceType> sourceList,
                                   MirroredElementFactory<SourceType, DestinationType> componentFactory,
                                   JComponent container) {
        this.sourceList = sourceList;
        this.componentFactory = componentFactory;
        this.container = container;

        // The listener is registered before the initial fill. The fill appends with container.add,
        // so list index i lines up with child i when the container starts with no children.
        weakSourceListListener = WeakListListener.add(sourceList, sourceListListener);

        for (SourceType sourceElement : sourceList) {
            DestinationType component = componentFactory.create(sourceElement);
            container.add(component);
        }

        // Binding another list to the same container replaces this property, after which
        // unbind(container) can reach only the newer instance.
        container.putClientProperty(CLIENT_PROPERTY, this);
    }


    /**
     * Remove bindings to the model
     */
    private void unbind() {
        weakSourceListListener.unregister();
    }

    private static final String CLIENT_PROPERTY = "JComponentMirroredList";
    /**
     * Unregister a connection between a JComponentMirroredList and a container.
     *
     * @param container the bound JComponent
     */

    public static void unbind(JComponent container) {
        JComponentMirroredList list = (JComponentMirroredList)container.getClientProperty(CLIENT_PROPERTY);
        // A container with no stored instance is left untouched.
        if (list != null) {
            list.unbind();
            // Clearing the property makes a second unbind call do nothing.
            container.putClientProperty(CLIENT_PROPERTY, null);
        }
    }

    /**
     * An implementation of {@link MirroredElementFactory} that is used when the type of element stored in
     * the list is the same as the desired visual components
     *
     * @param <Type> the element type stored in the underlying list and the desired visual component
     */
    private static class NoOpComponentFactory<Type extends JComponent> implements MirroredElementFactory<Type, Type> {
        @Override
        public Type create(Type element) {
            return element;
        }
    }
}
