/*
 * Extends MeineFragment to fill its fields, bind its views and attach menu behaviour. onCreate
 * sets the app reference, the options-menu flag and the adapter before the parent's onCreate runs.
 * onCreateView uses the parent's view, or inflates simple_list_layout if the parent returns none.
 * It then binds the banner, the empty-state views and the list, and routes item taps to onDetail.
 * Last, it lets the adapter bind its own views and calls afterViews. builder() returns a builder
 * whose build() creates instances with an empty argument Bundle.
 */
package com.selvivex.kroneimmo.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.selvivex.kroneimmo.KroneImmoApp;
import com.selvivex.kroneimmo.R;
import com.selvivex.kroneimmo.SearchAdapter_;
import com.selvivex.kroneimmo.model.Immos;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public final class MeineFragment_
		extends MeineFragment
{
	private View contentView_;

	private void init_(Bundle savedInstanceState)
	{
		app = ((KroneImmoApp) getActivity().getApplication());
		setHasOptionsMenu(true);
		adapter = SearchAdapter_.getInstance_(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// init_ runs before super.onCreate, so app and adapter are already set while the parent's
		// onCreate runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void afterSetContentView_()
	{
		banner = ((LinearLayout) findViewById(R.id.garvevo_banner));
		emptyListViewContainer = findViewById(R.id.empty_list_view_container);
		emptyTextView = ((TextView) findViewById(R.id.empty_list_view_text));
		list = ((ListView) findViewById(R.id.list));
		{
			// The list is looked up again as a generic AdapterView; if the layout has no
			// R.id.list, no click listener is installed.
			AdapterView<?> view = ((AdapterView<?>) findViewById(R.id.list));
			if (view != null)
			{
				view.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
					{
						// The cast expects every adapter item to be an Immos; any other item type
						// throws a ClassCastException.
						onDetail(((Immos) (parent.getAdapter().getItem(position))));
					}
				});
			}
		}
		((SearchAdapter_) adapter).afterSetContentView_();
		// afterViews comes last, once every view field is bound and the adapter has handled its
		// own views.
		afterViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// A null from the parent means it supplies no layout; attachToRoot is false because the
		// fragment framework attaches the returned view itself.
		if (contentView_ == null)
		{
			contentView_ = inflater.inflate(R.layout.simple_list_layout, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	public View findViewById(int id)
	{
		// Returns null until onCreateView has stored contentView_, which is why the lookups in
		// afterSetContentView_ run only after that assignment.
		return ((contentView_ == null) ? null : contentView_.findViewById(id));
	}

	public static FragmentBuilder_ builder()
	{
		return new FragmentBuilder_();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.fragment_meine, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		// The parent gets the first chance; only when it returns false is menu_delete_all handled
		// here, and any other item reports false so the activity can still handle it.
		boolean superInvoked = super.onOptionsItemSelected(item);
		if (!superInvoked)
		{
			if (item.getItemId() == R.id.menu_delete_all)
			{
				startActionMode();
			} else
			{
				consumed = false;
			}
		}
		return consumed;
	}

	public static class FragmentBuilder_
	{
		private Bundle args_;

		private FragmentBuilder_()
		{
			args_ = new Bundle();
		}

		public MeineFragment build()
		{
			MeineFragment_ fragment_ = new MeineFragment_();
			// The arguments Bundle is always empty, because the builder offers no setters.
			fragment_.setArguments(args_);
			return fragment_;
		}
	}
}
