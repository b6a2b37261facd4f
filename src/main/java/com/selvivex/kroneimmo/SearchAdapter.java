/*
 * Adapter over a list of Immos search results. Each row is a ResultItem that is either built by
 * ResultItem_ or reused from convertView, then filled by bind with the shared ImageLoader. Rows
 * arrive through the two append methods, one of which also serves the WrappingAdapter interface.
 */
package com.selvivex.kroneimmo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.WrappingAdapter;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvivex.kroneimmo.model.Immos;
import com.selvivex.lib.list.ListBaseAdapter;

import java.util.ArrayList;
import java.util.List;

@EBean
public class SearchAdapter extends ListBaseAdapter <Immos> implements WrappingAdapter<Immos> {

    @RootContext
    Context context;
    ImageLoader imageLoader;
    
    public SearchAdapter() {
        super(new ArrayList<Immos>());
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ResultItem itemView;
        if (convertView == null) {
            itemView = ResultItem_.build(context);
        } else {
            // Reused rows are always ResultItem, because this adapter returns no other view type.
            itemView = (ResultItem) convertView;
        }

        itemView.bind(imageLoader, getItem(position));
        
        return itemView;
    }

    @Override
    public void append(Immos i) {
        // Neither append method notifies observers, so the list view is refreshed only when
        // something else triggers it.
        list.add(i);
    }

    public void append(List<Immos> immos) {
        list.addAll(immos);
    }
    
    public void clear() {
        list.clear();
        notifyDataSetInvalidated();
    }
    
    public List<Immos> getImmos(){
        // Returns the adapter's own list field rather than a copy, so changes made through it
        // change the rows shown.
        return list;
    }
}
