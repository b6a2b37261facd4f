/*
 * Contract for one form-field check with required and enabled flags, its messages, and a validate
 * call returning ValidationResult.
 */
package com.selvivex.lib.formfieldvalidation;

public interface Validator {
	
	void setRequired(boolean required);
	void setFaultMessage(String faultMessage);
	void setRequiredMessage(String requiredMessage);
	boolean isRequired();
	
	void setEnabled(boolean enabled);
	boolean isEnabled();
	
	ValidationResult validate();
	Object getSource();

}
