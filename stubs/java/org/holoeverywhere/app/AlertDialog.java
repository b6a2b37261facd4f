package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for HoloEverywhere's AlertDialog (the library is served by no registry): a dialog with
 * an optional title (with icon), message, custom view, multi-choice list and up to three buttons;
 * a button calls its listener and closes the dialog.
 */
public class AlertDialog extends Dialog implements DialogInterface {

    private final Builder params;
    private View view;
    private final Button[] buttons = new Button[3];

    protected AlertDialog(Builder params) {
        super(params.context);
        this.params = params;
        this.view = params.view;
        // The title is drawn in the content, so that it shows in frameless dialogs too.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Any which other than BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL gives an index
     * outside 0 to 2. For such a value this stub throws ArrayIndexOutOfBoundsException, where
     * Android's AlertDialog returns null.
     */
    public Button getButton(int whichButton) {
        return buttons[-1 - whichButton];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Set first: this releases a view that a DialogFragment has already set as the content.
        setContentView(root);
        if (params.title != null) {
            TextView title = text(root, params.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setCompoundDrawablesWithIntrinsicBounds(params.icon, 0, 0, 0);
        }
        if (params.message != null) {
            text(root, params.message);
        }
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            root.addView(view);
        }
        if (params.items != null) {
            root.addView(multiChoiceList(context), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        LinearLayout bar = new LinearLayout(context);
        button(bar, BUTTON_NEGATIVE);
        button(bar, BUTTON_NEUTRAL);
        button(bar, BUTTON_POSITIVE);
        root.addView(bar);
    }

    private TextView text(LinearLayout root, CharSequence text) {
        TextView view = new TextView(getContext());
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, 0);
        view.setText(text);
        root.addView(view);
        return view;
    }

    private ListView multiChoiceList(Context context) {
        final ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<CharSequence>(context,
                android.R.layout.simple_list_item_multiple_choice, params.items));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        if (params.checkedItems != null) {
            for (int i = 0; i < params.checkedItems.length; i++) {
                list.setItemChecked(i, params.checkedItems[i]);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                boolean checked = list.isItemChecked(position);
                if (params.checkedItems != null) {
                    params.checkedItems[position] = checked;
                }
                if (params.multiChoiceListener != null) {
                    params.multiChoiceListener.onClick(AlertDialog.this, position, checked);
                }
            }
        });
        return list;
    }

    private void button(LinearLayout bar, final int which) {
        final int index = -1 - which;
        if (params.buttonTexts[index] == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(params.buttonTexts[index]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (params.buttonListeners[index] != null) {
                    params.buttonListeners[index].onClick(AlertDialog.this, which);
                }
                dismiss();
            }
        });
        buttons[index] = button;
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private int icon;
        private View view;
        private CharSequence[] items;
        private boolean[] checkedItems;
        private OnMultiChoiceClickListener multiChoiceListener;
        // Indexed by -1 - which: positive, negative, neutral.
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final OnClickListener[] buttonListeners = new OnClickListener[3];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setMessage(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public Builder setIcon(int iconId) {
            this.icon = iconId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                OnMultiChoiceClickListener listener) {
            this.items = items;
            this.checkedItems = checkedItems;
            this.multiChoiceListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return button(BUTTON_POSITIVE, textId, listener);
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return button(BUTTON_NEGATIVE, textId, listener);
        }

        public Builder setNeutralButton(int textId, OnClickListener listener) {
            return button(BUTTON_NEUTRAL, textId, listener);
        }

        private Builder button(int which, int textId, OnClickListener listener) {
            buttonTexts[-1 - which] = context.getText(textId);
            buttonListeners[-1 - which] = listener;
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(this);
        }
    }
}
