/*
 * Checks that an EditText holds text: the constructor marks the validator required and stores the
 * message, and validate fails with that message only while the field's text has length zero.
 */
package com.selvivex.lib.formfieldvalidation;

import android.widget.EditText;

/**
 * Fails when the EditText is empty.
 */
public class EditTextRequiredValidator extends AbstractValidator {

	private final EditText editText;

	public EditTextRequiredValidator(EditText editText, String message) {
		this.editText = editText;
		setRequired(true);
		setRequiredMessage(message);
	}

	@Override
	public ValidationResult validate() {
		boolean empty = editText.getText().length() == 0;
		// After setRequired(false), validate returns a valid result even for an empty field.
		if (isRequired() && empty) {
			return new ValidationResult(false, requiredMessage);
		}
		return new ValidationResult(true, null);
	}

	@Override
	public Object getSource() {
		return editText;
	}
}
