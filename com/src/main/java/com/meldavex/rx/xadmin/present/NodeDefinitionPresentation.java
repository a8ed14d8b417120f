/*
 * Exposes editable components for one node definition: name, host and port, alternate addresses, a
 * performance-factor slider and a participation check box. Each component is bound to a mutable
 * property of the node bean, so edits go into the definition. All of them share the one editable
 * flag that decides whether the user may change them.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.SliderComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.NodeDefinition;

public class NodeDefinitionPresentation {
    private final TextField nameField;
    private final TextField hostAndPortField;
    private final TextField alternateAddressesField;
    private final SliderComponent performanceFactorSlider;
    private final CheckComponent participationCheckBox;

    public NodeDefinitionPresentation(Bean<NodeDefinition> node, Value<Boolean> editable) {
        nameField = TextField.create(node.getMutableProperty(NodeDefinition.NAME), Expression.TRUE, editable);
        hostAndPortField = TextField.create(node.getMutableProperty(NodeDefinition.HOST_AND_PORT), Expression.TRUE, editable);
        alternateAddressesField = TextField.create(node.getMutableProperty(NodeDefinition.ALTERNATE_ADDRESSES), Expression.TRUE, editable);
        // The performance factor is edited on a slider with bounds 0 and 20.
        performanceFactorSlider = SliderComponent.create(node.getMutableProperty(NodeDefinition.PERFORMANCE_FACTOR), 0, 20, editable);
        participationCheckBox = CheckComponent.create(node.getMutableProperty(NodeDefinition.PARTICIPATION_ENABLED), editable);
    }

    public TextField getNameField() {
        return nameField;
    }

    public TextField getHostAndPortField() {
        return hostAndPortField;
    }

    public TextField getAlternateAddressesField() {
        return alternateAddressesField;
    }

    public SliderComponent getPerformanceFactorSlider() {
        return performanceFactorSlider;
    }

    public CheckComponent getParticipationCheckBox() {
        return participationCheckBox;
    }
}
