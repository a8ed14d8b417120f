/*
 * Reports the outcome of a server start: on success it carries the available font collection IDs
 * and one state record per client, and on failure it carries an RXError with empty lists. The
 * annotated fields describe the wire layout, and each list is sized by the count field named in
 * its annotation. isSuccessful tells the two outcomes apart, and debugEventData renders the
 * collection IDs as directory names where it can.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.identifiable.definition.BuiltInFontFactory;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawCLIENT_STATE;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value=EventCode.StartedServer, hasClientIndex = false, hasSequenceNumber = false, hasSendEvent = false)
@SuppressWarnings("ClassWithOnlyPrivateConstructors")
public class PseudoRawServerStartedEvent extends RawEvent {
	/**
	 * Sets the length of availableFontCollections through the "that.numFontCollections" reference
	 * in the next annotation, so it must equal the number of strings in the list.
	 */
	@CARD32 public final int numFontCollections;
	@LISTofSTR(value="that.numFontCollections", compressOptions="cache.commonCache") @NotNull public final RawLISTofSTR availableFontCollections;
	@CARD32 public final int numClients;
	/**
	 * Has numClients elements, as its OBJECT_ARRAY annotation requires; the full constructor does
	 * not check this.
	 */
	@OBJECT_ARRAY(value="that.numClients") public final RawCLIENT_STATE[] clients;
	@SERIALIZE(compress=true) public final RXError error;

	/**
	 * Success path: the counts come from the array lengths, so they always match the arrays, and
	 * error is null. For example, 3 IDs and 2 clients give numFontCollections 3 and numClients 2.
	 * Passing null for either array throws NullPointerException when .length is read.
	 */
	public PseudoRawServerStartedEvent(@NotNull String[] availableFontCollections, @NotNull RawCLIENT_STATE[] clients) {
		this(availableFontCollections.length, new RawLISTofSTR(availableFontCollections), clients.length, clients, null);
	}
	/**
	 * Failure path: both counts are 0 and both lists are empty, so only the error carries
	 * information.
	 */
	public PseudoRawServerStartedEvent(RXError error) {
		this(0, new RawLISTofSTR(new String[0]), 0, new RawCLIENT_STATE[0],  error);
	}
	/**
	 * Stores the values exactly as given, with no check that the counts match the lengths of the
	 * list and array.
	 */
	public PseudoRawServerStartedEvent(int numFontCollections, @NotNull RawLISTofSTR availableFontCollections, int numClients, RawCLIENT_STATE[] clients, @Nullable RXError error) {
		super(0, EventCode.StartedServer, false);
		this.numFontCollections = numFontCollections;
		this.availableFontCollections = availableFontCollections;
		this.numClients = numClients;
		this.clients = clients;
		this.error = error;
	}

	/**
	 * Depends only on error, so an event made with a null RXError by the full constructor also
	 * counts as successful.
	 */
	public boolean isSuccessful() {
		return error == null;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		// Each ID is parsed as a UUID and mapped to a directory name. If either step throws
		// IllegalArgumentException, the exception's message takes that entry's place instead. One
		// bad ID therefore does not stop the rest of the list from printing.
		List<String> fontCollectionList = new ArrayList<>(availableFontCollections.strings.length);
		//noinspection ForLoopReplaceableByForEach
		for(int i=0;i<availableFontCollections.strings.length;i++) {
			String id = availableFontCollections.strings[i];
			try {
				String directoryName = BuiltInFontFactory.getDirectoryNameFromCollectionID(UUID.fromString(id));
				fontCollectionList.add(directoryName);
			} catch(IllegalArgumentException e) {
				fontCollectionList.add(e.getMessage());
			}
		}
		t.array("available font collections", fontCollectionList);
		// Prints a heading for each client state, then indents its own debug text by 2 and removes
		// that indent afterwards, so later entries line up again.
		t.iteration("clientStates", clients, new IArrayElementDebug() {
			@Override
			public void debugElement(int i, @NotNull Object o) {
				t.description("clientState " + i, "");
				t.indent(2);
				((RawCLIENT_STATE)o).debugString(t);
				t.indent(-2);
			}
		});
		if(error != null) {
			t.string("rx error", error.getMessage());
		}
	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || getClass() != o.getClass()) {
			return false;
		}
		if(!super.equals(o)) {
			return false;
		}

		PseudoRawServerStartedEvent that = (PseudoRawServerStartedEvent)o;

		// Compares clients element by element with Arrays.equals and treats two null errors as
		// equal; hashCode folds in the same five fields.
		return numClients == that.numClients && numFontCollections == that.numFontCollections && availableFontCollections.equals(that.availableFontCollections) && Arrays.equals(clients, that.clients) && (error != null ? error.equals(that.error) : that.error == null);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + numFontCollections;
		result = 31 * result + availableFontCollections.hashCode();
		result = 31 * result + numClients;
		result = 31 * result + Arrays.hashCode(clients);
		result = 31 * result + (error != null ? error.hashCode() : 0);
		return result;
	}
}
