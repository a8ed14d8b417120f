/*
 * Builds a one-line description such as NAME [a=1; b="x"] by writing the message name and then
 * letting the message visit its fields at level 4.
 */
package com.meldavex.ssh.message;

class DebugDescriptionBuilder extends AbstractDescriptionBuilder
{

    /**
     * True until the first field is appended; it decides whether append writes the opening " [" or
     * the "; " separator.
     */
    protected boolean firstField;

    public void visit( Message message )
    {
        buffer.append( message.getMessageName() );
        firstField = true;
        message.visitFields( this, 4 );
        // The bracket is closed only if append opened it, so a message that visits no fields
        // yields just its name.
        if ( !firstField )
        {
            buffer.append( ']' );
        }
    }

    public void visit( String name,
                       String value )
    {
        // String values are quoted, so value x appears as "x", while booleans and ints appear
        // bare.
        super.visit( name, "\"" + value + "\"" );
    }

    public void append( String name,
                        String value )
    {
        if ( firstField )
        {
            firstField = false;
            buffer.append( " [" );
        }
        else
        {
            buffer.append( "; " );
        }

        buffer.append( name );
        buffer.append( '=' );
        buffer.append( value );
    }
}
