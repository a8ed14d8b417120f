/*
 * Lists the drawable kinds, which appear in XML as "pixmap" or "window".
 */
package com.meldavex.rx.replay.aversion2.model.directives.jaxb;

import java.util.Locale;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "drawable-type")
@XmlEnum
public enum DrawableType
	{
	@XmlEnumValue("pixmap")
	Pixmap,
	@XmlEnumValue("window")
	Window;

	/**
	 * Takes the first three letters of the constant name in upper case, so Pixmap gives "PIX" and
	 * Window gives "WIN".
	 */
	public String getPrefix()
		{
		return toString().substring(0, 3).toUpperCase(Locale.getDefault());
		}
	}
