package com.meldavex.rx.identifiable.xml;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* A Validation Event Handler that strictly enforces a given schema; any validation error
* stops processing.
*/
class StrictValidationEventHandler implements ValidationEventHandler {
    private final static Logger logger = LogManager.getLogger();

    @Override
    public boolean handleEvent(ValidationEvent event) {
        logger.error(event);

        // Returning false tells JAXB to stop the current operation, so any event, once logged,
        // ends processing.
        return false;
    }
}
