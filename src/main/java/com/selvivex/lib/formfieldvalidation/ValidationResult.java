package com.selvivex.lib.formfieldvalidation;

/**
 * Outcome of one Validator; the index is the validator's position in the list given to
 * AbstractValidator.validateAll.
 */
public class ValidationResult {

	private final boolean valid;
	private final String message;
	/**
	 * Package-private and set by validateAll; stays 0 when validate is called directly.
	 */
	int index;

	public ValidationResult(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}

	public boolean isValid() {
		return valid;
	}

	public String getMessage() {
		return message;
	}

	public int getIndex() {
		return index;
	}
}
