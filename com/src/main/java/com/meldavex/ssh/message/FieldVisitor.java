package com.meldavex.ssh.message;

/**
 * This is the interface for the visitor pattern used by messages to visit
 * their fields, for example to build a description of a message.
 */
public interface FieldVisitor
{
    /**
     * One overload per field type, so a message reports each field without converting it first;
     * the overload is picked by the value's static type.
     */
    public void visit( String name,
                       boolean value );

    public void visit( String name,
                       int value );

    public void visit( String name,
                       String value );
}
