/*
 * Runs a list of rules in three passes over the whole list: convert each rule, then validate each,
 * then set each.
 */
package com.meldavex.rx.migrate.rules;

import java.util.LinkedList;
import java.util.List;

public class RuleConverter
{
    protected final List<IRule> rules;


    public RuleConverter()
    {
        rules = new LinkedList<>();
    }


    public void execute() throws ValidationException, AssignmentException
    {
        for (final IRule attribute : rules)
        {
            attribute.convert();
        }

        // Every rule is converted before any is validated, so one failed validation throws before
        // any rule's value is set.
        for (final IRule attribute : rules)
        {
            attribute.validate();
        }

        for (final IRule attribute : rules)
        {
            attribute.set();
        }
    }
}
