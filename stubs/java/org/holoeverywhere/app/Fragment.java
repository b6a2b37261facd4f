package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.LayoutInflater;

/**
 * Stand-in for HoloEverywhere's Fragment (the library is served by no registry): an
 * ActionBarSherlock fragment whose view is made by onCreateView with HoloEverywhere's
 * LayoutInflater, and whose context menu and its items come as ActionBarSherlock types.
 */
public class Fragment extends SherlockFragment {

    public Activity getSupportActivity() {
        return (Activity) getActivity();
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(LayoutInflater.from(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        onCreateContextMenu(new ContextMenuWrapper(menu), v, menuInfo);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        return onContextItemSelected(new MenuItemWrapper(item));
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    private static final class ContextMenuWrapper extends MenuWrapper implements ContextMenu {
        ContextMenuWrapper(android.view.ContextMenu menu) {
            super(menu);
        }
    }
}
