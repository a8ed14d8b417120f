package com.meldavex.rx.javatuner.appstarter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This is an output stream that allows for receiving notification when certain patterns appear in the stream.
 *
 * This class is thread-safe
 *
 */
public class TeeOutputStream extends StringOutputStream {
	private final static Logger logger = LogManager.getLogger();

	private final OutputStream delegate;
	private final List<Pattern> triggers;
	/**
	 * Runs parallel to triggers: entry i records whether pattern i has matched. Both lists grow
	 * together only in addTrigger.
	 */
	private final List<Boolean> hitTriggers;

	public TeeOutputStream(OutputStream delegate) {
		this.delegate = delegate;

		triggers = new ArrayList<Pattern>();
		hitTriggers = new ArrayList<Boolean>();
	}

	/**
	 * Adds the given regular expression to this stream's trigger list.
	 *
	 * Subsequently lines that contain a match for this pattern will mark the trigger as 'triggered':
	 * @see #isTriggered(String)
	 *
	 * @param trigger
	 */
	public synchronized void addTrigger(@NotNull String trigger) {
		// A pattern string that is already registered is ignored, so each string maps to exactly
		// one index.
		if(getTriggerIndex(trigger) == -1) {
			triggers.add(Pattern.compile(trigger));
			hitTriggers.add(Boolean.FALSE);
		}
	}

	private int getTriggerIndex(String trigger) {
		for(int i=0; i<triggers.size(); i++) {
			// Compared by the pattern's source text, so isTriggered must be given exactly the
			// string passed to addTrigger.
			if(triggers.get(i).toString().equals(trigger)) {
				return i;
			}
		}

		return -1;
	}

	public synchronized boolean isTriggered(@NotNull String trigger) {
		int index = getTriggerIndex(trigger);
		if(index < 0) {
			throw new IllegalArgumentException("Trigger string is not registered: " + trigger);
		}

		assert(triggers.size() == hitTriggers.size());

		return hitTriggers.get(index);
	}

	@Override
	public void write(int b) throws IOException {
		// Each byte reaches the delegate before line scanning, so output is never held back
		// waiting for a line end.
		delegate.write(b);
		super.write(b);
	}

	@Override
	protected synchronized void handleLine(String line) {
		int i = -1;
		Iterator<Pattern> triggerIterator = triggers.iterator();
		Iterator<Boolean> hitIterator = hitTriggers.iterator();

		while(triggerIterator.hasNext()) {
			Boolean hit = hitIterator.next();
			Pattern pattern = triggerIterator.next();
			i++;

			// Once set, a trigger stays set and its pattern is skipped. find() matches anywhere in
			// the line.
			if(!hit) {
				if(pattern.matcher(line).find()) {
					hitTriggers.set(i, Boolean.TRUE);
					logger.info("Tee: saw trigger '{}'", pattern.toString());
				}
			}
		}
	}
}
