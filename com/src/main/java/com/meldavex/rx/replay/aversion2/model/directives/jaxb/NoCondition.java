/*
 * JAXB type for the always-true directive condition, registered under the XML name "no-condition".
 */
package com.meldavex.rx.replay.aversion2.model.directives.jaxb;

import javax.xml.bind.annotation.XmlType;

/**
 * The condition that always holds: its directive runs at the packet it is attached to. It has no
 * state, so all instances are equal.
 */
@XmlType(name = NoCondition.XML_NAME)
public class NoCondition implements IDirectiveCondition
	{
	public static final String XML_NAME = "no-condition";

	@Override
	public boolean isMet()
		{
		return true;
		}

	@Override
	public boolean equals(final Object o)
		{
		// Any two objects of exactly this class are equal; subclass instances are not.
		return this == o || (o != null && getClass() == o.getClass());
		}

	@Override
	public int hashCode()
		{
		// A constant hash keeps hashCode consistent with an equals that ignores state.
		return NoCondition.class.hashCode();
		}
	}
