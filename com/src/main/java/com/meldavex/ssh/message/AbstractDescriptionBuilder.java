/*
 * Base for FieldVisitor implementations that render a message's fields as text into one shared
 * buffer. Boolean and int values are turned into strings, so a subclass only has to implement
 * append; toString returns the text built so far.
 */
package com.meldavex.ssh.message;

abstract class AbstractDescriptionBuilder implements FieldVisitor
{


    protected final StringBuffer buffer = new StringBuffer();

    public void visit( String name,
                       boolean value )
    {
        append( name, Boolean.toString(value) );
    }

    public void visit( String name,
                       int value )
    {
        append( name, Integer.toString(value) );
    }

    public void visit( String name,
                       String value )
    {
        append( name, value );
    }

    public abstract void append( String name, String value );

    public String toString()
    {
        return buffer.toString();
    }
}
