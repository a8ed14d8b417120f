/*
 * Lists the XML condition kinds; its one constant, NoCondition, maps to the schema value
 * "no-condition".
 */
package com.meldavex.rx.replay.aversion2.model.directives.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "directive-condition-type")
@XmlEnum
public enum DirectiveConditionType
	{
	@XmlEnumValue("no-condition")
	NoCondition
	}
