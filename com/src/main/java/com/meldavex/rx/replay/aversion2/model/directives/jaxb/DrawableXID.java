/*
 * Pairs a drawable kind, pixmap or window, with its integer XID as a JAXB-bound value. Equality
 * and hashing use both parts.
 */
package com.meldavex.rx.replay.aversion2.model.directives.jaxb;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = DrawableXID.XML_NAME)
public class DrawableXID extends AbstractBean
	{
	public static final String XML_NAME = "drawable-xid";

	public static final String PROPERTYNAME_DRAWABLE_TYPE = "drawableType";
	public static final String PROPERTYNAME_DRAWABLE_VALUE = "drawableValue";
	public static final String PROPERTYNAME_DESCRIPTION = "description";

	@XmlElement(required = true)
	@Nullable
	private final DrawableType type;

	@XmlElement(name = "drawable-value", required = true)
	private final int value;

	/**
	 * Used by JAXB.
	 */
	private DrawableXID()
		{
		// Placeholders until JAXB fills in the fields.
		type = null;
		value = 0;
		}


	public DrawableXID(final DrawableType type, final int value)
		{
		this.type = type;
		this.value = value;
		}

	public DrawableType getType()
		{
		return type;
		}

	public int getValue()
		{
		return value;
		}

	/**
	 * Exposed as the description property, with the same text as toString.
	 */
	public String getDescription()
		{
		return toString();
		}

	@Override
	public String toString()
		{
		// Joins the three-letter type prefix, such as "WIN" for a window, to the value as
		// formatted by ProtocolDebugBuilder.
		return type.getPrefix() + ' ' + ProtocolDebugBuilder.hexPrefixedValue(value, 10);
		}

	@Override
	public boolean equals(final Object obj)
		{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		final DrawableXID that = (DrawableXID) obj;

		if (value != that.value) return false;
		return type == that.type;

		}

	@Override
	public int hashCode()
		{
		int result = type.hashCode();
		// Combines the parts by multiplying the type's hash by 31 and adding the raw XID.
		result = 31 * result + value;
		return result;
		}
	}
