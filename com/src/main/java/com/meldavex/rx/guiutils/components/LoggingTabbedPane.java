/*
 * TabbedPane that logs, at debug level, each created tab's title along with its component's
 * minimum and preferred sizes.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Component;

import org.apache.logging.log4j.Logger;

public class LoggingTabbedPane extends TabbedPane
{

	private final Logger logger;

	public LoggingTabbedPane(final Logger logger)
	{
		this.logger = logger;
	}

	@Override
	public void createTab(Object name, Component component, String title)
	{
		super.createTab(name, component, title);
		// Sizes are read after the superclass has created the tab.
		logger.debug("SessionDefinition panel={}, min={}, pref={}",title,component.getMinimumSize(),component.getPreferredSize());
	}
}
