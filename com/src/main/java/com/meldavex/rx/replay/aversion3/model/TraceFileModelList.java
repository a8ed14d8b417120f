/*
 * Keeps an ordered list of open trace-file models, where adding is a plain add and removal also
 * tears the model down. On removal it disconnects every playback and then waits for each one to
 * reach Disconnected. It then closes the file in the packet cache and tells the playback thread
 * factory. Finally it writes the directives tree to disk if it was changed.
 */
package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.model.list.AbstractOrderableArrayList;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.replay.aversion3.app.PlaybackThreadFactory;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesTreeConverter;
import com.meldavex.rx.replay.aversion3.model.packetmodel.MiserPacketCache;
import com.meldavex.rx.replay.aversion3.persistence.directives.DirectivesFile;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extension of AbstractOrderableArrayList<TraceFileModel3> that manages shutdown of a TraceFileModel3's
 * resources when the model is removed from the list.
 */
@SuppressWarnings({"SerializableHasSerializationMethods"})
public class TraceFileModelList extends AbstractOrderableArrayList<TraceFileModel3> {
	public static final Logger logger = LogManager.getLogger();

	/**
	 * Adds a TraceFileModel3 to the list
	 *
	 * @param element Element to add
	 */
	public boolean addModel(TraceFileModel3 element) {
		return super.add(element);
	}

	/**
	 * Removes a TraceFileModel3 from the list; also stops its playbacks, closes its file and saves changed directives
	 *
	 * @param element Element to remove
	 */
	public boolean removeModel(TraceFileModel3 element, ForegroundExecutor foregroundExecutor) {
		// Teardown runs only when the element was actually in the list; otherwise false is
		// returned and nothing else happens.
		boolean result = super.remove(element);
		if (result) {
			// Every playback is told to disconnect before any waiting starts, so they can stop
			// together instead of one after another.
			cancelPlaybacks(element);
			waitForPlaybacksToComplete(element, foregroundExecutor);
			// Runs after the wait, so playbacks that stopped in time are no longer using the file.
			MiserPacketCache.getInstance().closeFile(element.getFilePath());
			PlaybackThreadFactory.getInstance().closedTraceFile(element.getFileName());
			if (element.isDirectivesDirty()) {
				try {
					File directivesFile = new File(element.metadata.getDirectivesFilePath());
					// The tree is converted to its file form and written to the directives path
					// taken from metadata.
					new DirectivesFile(directivesFile).write(new DirectivesTreeConverter().fromModel(element.getDirectives()));
				} catch (IOException e) {
					// The failure is only logged; removal still returns true and the write is not
					// retried.
					logger.error("Failed to write directives to {}", element.metadata.getDirectivesFilePath());
				}
			}
			logger.info("Trace file {} has been closed", element.getFileName());
		}
		return result;
	}

	protected void cancelPlaybacks(TraceFileModel3 element) {
		for (PlaybackModel playbackModel: element.getPlaybackList()) {
			playbackModel.disconnect();
		}
	}

	protected void waitForPlaybacksToComplete(TraceFileModel3 element, ForegroundExecutor foregroundExecutor) {
		for (PlaybackModel playbackModel: element.getPlaybackList()) {
			// Builds a bound value for the playback's STATE and an expression that is true once it
			// equals Disconnected; waitFor blocks until then or until 3 seconds pass.
			Value<PlaybackState> modelState = BeanHolder.create(playbackModel).getProperty(PlaybackModel.STATE);
			Value<Boolean> isDisconnected = Expression.equal(modelState, Expression.constant(PlaybackState.Disconnected));
			try {
				foregroundExecutor.waitFor(isDisconnected, 3L, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				// A timeout is only logged and the loop moves on, so the worst case is 3 seconds
				// times the number of playbacks.
				logger.warn("Timed out waiting for a playback thread to exit");
			}
		}
	}
}
