/*
 * Subclass of AnfrageFragment that wires up what its annotations ask for. On creation it reads the
 * id argument and turns on the options menu; after the layout is inflated it looks up each form
 * view by id and then calls afterViews. It routes the send menu item to senden, runs server_senden
 * on BackgroundExecutor and posts displayToast to a Handler created along with the fragment. A
 * builder offers another way to create it with the id argument.
 */
package com.selvivex.kroneimmo;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.selvivex.kroneimmo.model.ContactUserParam;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;

public final class AnfrageFragment_
    extends AnfrageFragment
{

    private View contentView_;
    private Handler handler_ = new Handler();

    /**
     * Runs before super.onCreate, so itemID is set and the menu enabled before the base class's
     * own creation work.
     */
    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        adresse = ((EditText) findViewById(R.id.anfrage_adresse));
        callback = ((CheckBox) findViewById(R.id.anfrage_callback));
        telefon = ((EditText) findViewById(R.id.anfrage_phone));
        arrangeDate = ((CheckBox) findViewById(R.id.anfrage_arrangedate));
        ort = ((EditText) findViewById(R.id.anfrage_ort));
        comment = ((EditText) findViewById(R.id.anfrage_kommentar));
        anrede = ((EditText) findViewById(R.id.anfrage_anrede));
        vorname = ((EditText) findViewById(R.id.anfrage_vorname));
        nachname = ((EditText) findViewById(R.id.anfrage_nachname));
        plz = ((EditText) findViewById(R.id.anfrage_plz));
        email = ((EditText) findViewById(R.id.anfrage_email));
        sendcopy = ((CheckBox) findViewById(R.id.anfrage_sendcopy));
        moreInfo = ((CheckBox) findViewById(R.id.anfrage_moreinfo));
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the fragment layout is inflated only when the
        // superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_anfrage, container, false);
        }
        // Views must be bound before afterViews runs, because the validators take these fields as
        // their sources.
        afterSetContentView_();
        return contentView_;
    }

    /**
     * Returns null until onCreateView has stored the content view.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static AnfrageFragment_.FragmentBuilder_ builder() {
        return new AnfrageFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves itemID as it was; the catch logs a ClassCastException and also
            // leaves the field unchanged.
            if (args_.containsKey("args_data")) {
                try {
                    itemID = args_.getString("args_data");
                } catch (ClassCastException e) {
                    Log.e("AnfrageFragment_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_anfrage, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        // The superclass gets the first chance; only when it declines does the send item call
        // senden, and any other unhandled item reports false so others may take it.
        boolean handled = super.onOptionsItemSelected(item);
        if (!handled) {
            switch (item.getItemId()) {
                case R.id.anfrage_senden:
                    senden();
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    @Override
    public void displayToast(final boolean success, final String txt) {
        // Posted rather than run directly, so the toast and finish happen on the handler's thread
        // even when called from the background send.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // A runtime exception inside the runnable is logged instead of propagating.
                    AnfrageFragment_.super.displayToast(success, txt);
                } catch (final RuntimeException e) {
                    Log.e("AnfrageFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void server_senden(final ContactUserParam p) {
        // Hands the send to BackgroundExecutor so the network call leaves the calling thread; a
        // runtime exception escaping it is only logged, with no toast shown.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    AnfrageFragment_.super.server_senden(p);
                } catch (final RuntimeException e) {
                    Log.e("AnfrageFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Collects arguments in a bundle, then attaches that bundle to a new instance in build.
     */
    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        public AnfrageFragment build() {
            AnfrageFragment_ fragment_ = new AnfrageFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public AnfrageFragment_.FragmentBuilder_ itemID(String itemID) {
            // Same key that injectFragmentArguments_ reads back into itemID.
            args_.putString("args_data", itemID);
            return this;
        }

    }

}
