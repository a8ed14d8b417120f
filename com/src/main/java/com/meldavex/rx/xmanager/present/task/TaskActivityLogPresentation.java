/*
 * Shows a task's messages as a rolling text log. The constructor mirrors the queue of messages
 * into a queue of strings, taking each message's text via getMessage(). It then wraps that string
 * queue in a RollingLogComponent built with the constant true expression, which the getter
 * exposes.
 */
package com.meldavex.rx.xmanager.present.task;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.model.queue.mirrored.MirroredQueue;
import com.meldavex.rx.bind.presentation.component.RollingLogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.messages.RXMsg;

/**
 * The presentation model for a task activity log
 *
 */
public class TaskActivityLogPresentation {
	private final RollingLogComponent progressMessagesComponent;

	public TaskActivityLogPresentation(ObservableQueue<RXMsg> messages) {
		ObservableQueue<String> strings = MirroredQueue.create(messages, new MirroredElementFactory<RXMsg, String>() {
			@Override
			public String create(RXMsg element) {
				return element.getMessage();
			}
		});
		progressMessagesComponent = RollingLogComponent.create(strings, Expression.TRUE);
	}

	public RollingLogComponent getProgressMessagesComponent() {
		return progressMessagesComponent;
	}
}
