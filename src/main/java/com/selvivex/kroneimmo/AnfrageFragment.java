/*
 * Contact form for one listing: it collects salutation, name, phone, email, address and comment
 * fields plus four checkboxes, checks the required ones when the send menu item is chosen, and
 * posts the request to the server. afterViews builds the validator list from the bound views, and
 * senden runs it. senden either marks the failing fields or calls _senden, which copies the form
 * into a ContactUserParam. server_senden is meant to run in the background and displayToast on the
 * UI thread, closing the activity on success.
 */
package com.selvivex.kroneimmo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.fragment.AbstractFragment;
import com.selvivex.kroneimmo.model.ContactUserParam;
import com.selvivex.lib.formfieldvalidation.AbstractValidator;
import com.selvivex.lib.formfieldvalidation.EditTextRequiredValidator;
import com.selvivex.lib.formfieldvalidation.ValidationResult;
import com.selvivex.lib.formfieldvalidation.Validator;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;

@EFragment(R.layout.fragment_anfrage)
@OptionsMenu(R.menu.fragment_anfrage)
public class AnfrageFragment extends AbstractFragment {

	/**
	 * Listing id passed in through create; copied into each request as itemID.
	 */
	@FragmentArg(ARGS_DATA)
	public String itemID;

	@ViewById(R.id.anfrage_callback)
	CheckBox callback;

	@ViewById(R.id.anfrage_arrangedate)
	CheckBox arrangeDate;

	@ViewById(R.id.anfrage_moreinfo)
	CheckBox moreInfo;

	@ViewById(R.id.anfrage_sendcopy)
	CheckBox sendcopy;

	@ViewById(R.id.anfrage_anrede)
	EditText anrede;

	@ViewById(R.id.anfrage_vorname)
	EditText vorname;

	@ViewById(R.id.anfrage_nachname)
	EditText nachname;

	@ViewById(R.id.anfrage_phone)
	EditText telefon;

	@ViewById(R.id.anfrage_email)
	EditText email;

	@ViewById(R.id.anfrage_adresse)
	EditText adresse;

	@ViewById(R.id.anfrage_plz)
	EditText plz;

	@ViewById(R.id.anfrage_ort)
	EditText ort;

	@ViewById(R.id.anfrage_kommentar)
	EditText comment;

	/**
	 * Order matters: each ValidationResult's index points back into this list to find its field.
	 */
	private List<Validator> validators = new ArrayList<Validator>();

	@AfterViews
	public void afterViews() {

		// The fragment is retained across configuration changes, so this list survives; clearing
		// it first keeps a second view creation from adding the four validators twice.
		setRetainInstance(true);
		validators.clear();
		// Only first name, last name, phone and email are required; the other fields may be sent
		// empty.
		validators.add(new EditTextRequiredValidator(vorname, getString(R.string.required_field).toString()));
		validators.add(new EditTextRequiredValidator(nachname, getString(R.string.required_field).toString()));
		validators.add(new EditTextRequiredValidator(telefon, getString(R.string.required_field).toString()));
		validators.add(new EditTextRequiredValidator(email, getString(R.string.required_field).toString()));

	}

	@OptionsItem(R.id.anfrage_senden)
	public void senden() {
		// The code treats an empty result list as all fields passing; otherwise each entry's index
		// leads to its validator and field.
		List<ValidationResult> validationResults = AbstractValidator.validateAll(validators);
		if (validationResults.size() != 0) {
			EditText e;
			for (ValidationResult vr : validationResults) {
				e = (EditText) validators.get(vr.getIndex()).getSource();
				e.setError(vr.getMessage());
			}
			// focus the first invalid field
			for (ValidationResult vr : validationResults) {
				if (!vr.isValid()) {
					e = (EditText) validators.get(vr.getIndex()).getSource();
					vr.getMessage();
					e.requestFocus();
					break;
				}
			}
		} else {
			_senden();
		}
	}

	public void _senden() {

		ContactUserParam p = new ContactUserParam();
		p.itemID = itemID;
		p.salutation = t(anrede);
		p.firstname = t(vorname);
		p.lastname = t(nachname);
		p.telephone = t(telefon);
		p.email = t(email);
		p.address = t(adresse);
		p.postcode = t(plz);
		p.city = t(ort);
		p.comment = t(comment);
		// Checkboxes are sent as 1 or 0 rather than as booleans.
		p.callback = checked(callback);
		p.arrangedate = checked(arrangeDate);
		p.moreinformation = checked(moreInfo);
		p.sendcopy = checked(sendcopy);

		// This toast shows at once, before the background send has started.
		Toast.makeText(getSupportActivity(), "Sende Nachricht zum Server", Toast.LENGTH_LONG).show();
		server_senden(p);

	}

	/**
	 * Any exception from the server call, not only runtime ones, becomes a failure toast that
	 * carries its message.
	 */
	@Background
	public void server_senden(ContactUserParam p) {
		try {
			Server.contactUser(p);
			displayToast(true, "Erfolgreich versendet!");
		} catch (Exception e) {
			displayToast(false, "Fehler beim Senden: " + e.getMessage());
		}
	}

	@UiThread
	public void displayToast(boolean success, String txt) {
		Toast.makeText(getSupportActivity(), txt, Toast.LENGTH_LONG).show();
		// Only success closes the hosting activity; on failure the form stays filled in so the
		// user can try again.
		if (success) {
			getActivity().finish();
		}
	}

	private String t(EditText et) {
		return et.getText().toString();
	}

	private int checked(CheckBox cb) {
		return cb.isChecked() ? 1 : 0;
	}

	/**
	 * Instantiates the generated subclass so argument injection, menu wiring and threading apply,
	 * and passes the id under ARGS_DATA.
	 */
	public static Fragment create(String data) {
		Fragment fragment = new AnfrageFragment_();
		Bundle args = new Bundle();
		args.putString(ARGS_DATA, data);
		fragment.setArguments(args);
		return fragment;
	}
}
