/*
 * Compiles a keyboard map and shows the result as a table. The compile command runs KeymapCompiler
 * on the current KeyboardMap and keeps the resulting Keymap. It then fills one row per keycode
 * from 8 to 255 with the used virtual key, the reserved flag and the keysyms of map columns 0 to
 * 3. After replacing the rows, it replaces the error queue and copies the first error message both
 * into this presentation and into the KeyboardMapsPresentation's first-error field. The command is
 * enabled only while the keyboard map value is non-null.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.queue.MutableArrayQueue;
import com.meldavex.rx.bind.model.queue.MutableQueue;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.Keymap;
import com.meldavex.rx.xserver.dix.device.keymaps.KeymapCompiler;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.util.LinkedList;
import java.util.List;

public class CompiledKeymapPresentation {

	/**
	 * Capacity 256 covers every one-byte keycode.
	 */
	private final MutableList<KeyMappedRowBean> rows = new MutableArrayList<KeyMappedRowBean>(256, "CompiledKeymapPresentation.rows");
	private final MutableQueue<RXMsg> errors;
	private final TableComponent<KeyMappedRowBean> table;
	private final Command<Void> compileCommand;
	private final TextField firstError;
	private Keymap keymap;

	public CompiledKeymapPresentation(final Value<KeyboardMap> keyboardMapValue, final KeyboardMapsPresentation keyboardMapsPresentation) {
		table = TableComponent.create(KeyMappedRowBean.class, 
				new PropertyColumn[] {
				PropertyColumn.create(KeyMappedRowBean.KEYCODE, false), PropertyColumn.create(KeyMappedRowBean.MAPPED_KEY, false),
				PropertyColumn.create(KeyMappedRowBean.UNSHIFTED, false), PropertyColumn.create(KeyMappedRowBean.SHIFTED, false),
				PropertyColumn.create(KeyMappedRowBean.UNSHIFTED_ALT_GR, false), PropertyColumn.create(KeyMappedRowBean.SHIFTED_ALT_GR, false) }, 
				BasicListSelection.create(rows), 
				null);
				
		errors = new MutableArrayQueue<RXMsg>();
		firstError = TextField.create(ValueHolder.create(String.class));
		compileCommand = new AbstractVoidCommand(Expression.isNotNull(keyboardMapValue)) {
			@Override
			protected void executeImpl() {
				KeyboardMap keymapDefinition = keyboardMapValue.getValue();
				KeymapCompiler compiler = new KeymapCompiler(keymapDefinition);
				keymap = compiler.compileKeymap();
				List<KeyMappedRowBean> tempList = new LinkedList<KeyMappedRowBean>();
				// Covers 8 through 255, the range the X protocol allows for keycodes, which is 248
				// rows.
				for(int keycode = 8; keycode <= 255; keycode++) {
					// There are two collections that have data for compiled keymap
					MappedKeyEntry mappedKeyEntry = compiler.getUsedKeycodes()[keycode];
					// Keycodes the compiler did not use get a null virtual key.
					VirtualKeyAndLocation key = mappedKeyEntry != null ? mappedKeyEntry.getKey() : null;
					tempList.add(new KeyMappedRowBean(keycode, key, keymapDefinition.getReservedKeycodes().contains(keycode), 
							get(keymap, keycode, 0), get(keymap, keycode, 1), get(keymap, keycode, 2), get(keymap, keycode, 3))
									);
				}

				// The rows are built in a temporary list and replaced in a single set, so the
				// table sees one replacement rather than 248 separate additions.
				rows.set(tempList);

				// Clearing first keeps errors from earlier compiles from piling up.
				errors.clear();
				for(RXMsg error : compiler.getErrors()) {
					errors.add(error);
				}
				// With no errors this shows an empty string. With three errors it shows the
				// message of the first one.
				firstError.setValue(errors.size() > 0 ? errors.get(0).getMessage() : "");
				keyboardMapsPresentation.getFirstError().setValue(firstError.getValue());
			}
		};
	}

	/**
	 * Returns null when the keymap has no keysym at that keycode and column, otherwise that
	 * keysym's XKeySym value.
	 */
	private XKeySym get(Keymap keymap, int keycode, int column) {
		KeySym keySym = keymap.getKeySyms().getMapEntry(keycode, column);
		return keySym == null ? null : keySym.getValue();
	}

	/**
	 * Null until the compile command has run once.
	 */
	public Keymap getKeymap() {
		return keymap;
	}

	public TableComponent<KeyMappedRowBean> getTable() {
		return table;
	}

	public Command<Void> getCompileCommand() {
		return compileCommand;
	}
}
