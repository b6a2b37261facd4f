package com.selvivex.lib.formfieldvalidation;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the switches and messages of a Validator; subclasses decide validity.
 */
public abstract class AbstractValidator implements Validator {

	/**
	 * Off by default; this class only stores the flag, and each subclass decides what it means.
	 */
	private boolean required;
	/**
	 * Validators start enabled. validateAll skips disabled ones entirely, so a disabled validator
	 * never fails.
	 */
	private boolean enabled = true;
	protected String faultMessage;
	protected String requiredMessage;

	/**
	 * Runs every enabled validator and returns the failures only, in list order, each with its
	 * index in the given list.
	 */
	public static List<ValidationResult> validateAll(List<Validator> validators) {
		// An empty list, or one where everything passes or is disabled, gives an empty list.
		List<ValidationResult> failures = new ArrayList<ValidationResult>();
		for (int i = 0; i < validators.size(); i++) {
			Validator v = validators.get(i);
			if (v.isEnabled()) {
				ValidationResult r = v.validate();
				if (!r.isValid()) {
					// i also counts disabled and passing validators, so the index points into the
					// caller's list, not into the failures.
					r.index = i;
					failures.add(r);
				}
			}
		}
		return failures;
	}

	@Override
	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public void setFaultMessage(String faultMessage) {
		this.faultMessage = faultMessage;
	}

	@Override
	public void setRequiredMessage(String requiredMessage) {
		this.requiredMessage = requiredMessage;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}
}
