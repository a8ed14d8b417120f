/*
 * Three XML-bound choices for the mouse wheel: ignore it, or map scroll up and down onto buttons 4
 * and 5 in either order.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlEnum
@XmlType(name = "mouse-wheel-type")
public enum MouseWheelEnum {
    @XmlEnumValue("wheel-disabled")
    DISABLE_SCROLL,

    @XmlEnumValue("wheel-map-up-to-button4")
    MAP_SCROLL_UP_TO_BUTTON4__SCROLL_DOWN_TO_BUTTON5,

    @XmlEnumValue("wheel-map-up-to-button5")
    MAP_SCROLL_UP_TO_BUTTON5__SCROLL_DOWN_TO_BUTTON4
}
