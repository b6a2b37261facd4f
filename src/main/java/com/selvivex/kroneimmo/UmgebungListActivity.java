/*
 * Shows a fixed list of Immos handed over by start, with no paging. afterInject fills the injected
 * SearchAdapter from the extra, afterViews attaches it to the list, and a tap opens DetailActivity
 * for that row.
 */
package com.selvivex.kroneimmo;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.model.Immos;

import java.util.ArrayList;

@EActivity(R.layout.simple_list_layout)
public class UmgebungListActivity
    extends AbstractActivity
{

    @Bean
    SearchAdapter adapter;

    @Extra(EXTRA_DATA)
    ArrayList<Immos> immos;
    
    @ViewById
    ListView list;

    public static void start(Context ctx, ArrayList<Immos> umgImmos) {
        Intent intent = new Intent(ctx, UmgebungListActivity_.class);
        // putExtra takes the ArrayList as a Serializable here, so its Immos must be serializable
        // to survive the trip.
        intent.putExtra(EXTRA_DATA, umgImmos);
        ctx.startActivity(intent);
    }

    @AfterInject
    public void afterInject() {
        // No notify is needed because the adapter is not attached to the list until afterViews.
        // The extra must be present, since a null list would fail in addAll.
        adapter.append(immos);
    }
    
    @AfterViews
    public void afterViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list.setAdapter(adapter);
    }

    @ItemClick(R.id.list)
    public void onDetailView(Immos immo) {
        DetailActivity.start(this, immo);
    }

}
