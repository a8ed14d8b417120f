/*
 * Lists the XML command kinds; its one constant, CompareImage, appears as "compare-image" in the
 * directives schema.
 */
package com.meldavex.rx.replay.aversion2.model.directives.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "directive-command-type")
@XmlEnum
public enum DirectiveCommandType
	{
	@XmlEnumValue("compare-image")
	CompareImage
	}
