/*
 * Presents the server mouse settings as controls bound to a mouse settings bean. The wheel mapping
 * combo and the two enable check boxes follow the caller's editable value directly. The detection
 * speed slider and the movement limit field also require middle button emulation to be on, and the
 * click interval field requires click consolidation to be on, each condition taken from the bean's
 * property.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.SliderComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.MouseWheelEnum;
import com.meldavex.rx.xmanager.model.server.MouseSettings;

public class ServerMousePresentation
{
	/**
	 * Lower and upper bound handed to the detection speed slider.
	 */
	private static final int SLIDER_MIN = 1;
	private static final int SLIDER_MAX = 1000;
	
	private final ComboComponent<MouseWheelEnum> mouseWheelMappingCombo;
	
	private final CheckComponent enableMiddleButtonEmulationCheckBox;
	
	private final SliderComponent detectionSpeedSlider;
	
	private final NumericField movementLimitField;
	
	private final CheckComponent enableConsolidateMouseClicksCheckBox;
	
	private final NumericField consolidateMouseClicksInterval;
	
	public ServerMousePresentation(Bean<MouseSettings> bean, Value<Boolean> editable)
	{
		mouseWheelMappingCombo = ComboComponent.create(bean.getMutableProperty(MouseSettings.MOUSE_WHEEL_MAPPING),
				MouseWheelEnum.values(), 
				editable);
		
		enableMiddleButtonEmulationCheckBox = CheckComponent.create(bean.getMutableProperty(MouseSettings.ENABLE_MIDDLE_BUTTON_EMULATION),
				editable);
		
		// Shared by the slider and the movement limit field; for example, with editable true and
		// emulation unchecked both are uneditable, and checking the box makes them editable
		// together.
		Value<Boolean> emulationFieldsEditable = Expression.and(editable, 
				bean.getProperty(MouseSettings.ENABLE_MIDDLE_BUTTON_EMULATION));
		
		detectionSpeedSlider = SliderComponent.create(bean.getMutableProperty(MouseSettings.DETECTION_SPEED), 
				SLIDER_MIN, 
				SLIDER_MAX, 
				emulationFieldsEditable);
		
		movementLimitField = NumericField.create(bean.getMutableProperty(MouseSettings.MOVEMENT_LIMIT), 
				emulationFieldsEditable);
		
		enableConsolidateMouseClicksCheckBox = CheckComponent.create(bean.getMutableProperty(MouseSettings.ENABLE_CONSOLIDATE_MOUSE_CLICKS),
				editable);
		
		// Same rule as the emulation fields, built inline: the interval is editable only when
		// editable is true and consolidation is checked.
		consolidateMouseClicksInterval = NumericField.create(bean.getMutableProperty(MouseSettings.CONSOLIDATE_MOUSE_CLICKS_INTERVAL),
				Expression.and(editable, bean.getProperty(MouseSettings.ENABLE_CONSOLIDATE_MOUSE_CLICKS)));
	}
	
	public ComboComponent<MouseWheelEnum> getMouseWheelMappingCombo()
	{
		return mouseWheelMappingCombo;
	}
	
	public CheckComponent getEnableMiddleButtonEmulationCheckBox()
	{
		return enableMiddleButtonEmulationCheckBox;
	}
	
	public SliderComponent getDetectionSpeedSlider()
	{
		return detectionSpeedSlider;
	}
	
	public NumericField getMovementLimitField()
	{
		return movementLimitField;
	}
	
	public CheckComponent getEnableConsolidateMouseClicksCheckBox()
	{
		return enableConsolidateMouseClicksCheckBox;
	}
	
	public NumericField getConsolidateMouseClicksInterval()
	{
		return consolidateMouseClicksInterval;
	}
}
