package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.security.SensitiveCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * A holder for a password
 */
public class PasswordHolder
		extends AbstractPasswordValue
		implements PasswordValue {

	public static PasswordHolder create() {
		return new PasswordHolder();
	}

///////////////////////////////////////////////////////////////////////////////

	private PasswordHolder() {
	}

	/**
	 * Gets the current password
	 */
	@Override
	public @Nullable CharSequence getValue() {
		return password;
	}

	/**
	 * Sets the new password. The value is cloned and should be cleared by the caller if the password is to be wiped
	 */
	@Override
	public void setValue(CharSequence value) {
		// Stores its own copy. The caller's sequence is never kept and stays the caller's to wipe.
		SensitiveCharSequence newPassword = value != null ? new SensitiveCharSequence(value) : null;
		// The old password is cleared only after listeners were notified with it. An unchanged
		// value discards and clears the fresh copy instead.
		if ( !AbstractBean.equals(password, newPassword)) {
			SensitiveCharSequence oldPassword = password;
			password = newPassword;
			fireValueChange(oldPassword, password);
			if (oldPassword != null)
				oldPassword.clear();
		} else if (newPassword != null)
			newPassword.clear();
	}

	/**
	 * Wipes the content in place without firing a change; the same object stays held.
	 */
	public void clear() {
		if (password != null)
			password.clear();
	}

	private SensitiveCharSequence password = SensitiveCharSequence.EMPTY_PASSWORD;
}
