/*
 * Draws each menu item's title in a platform one-line row and forwards a tap on the row to the
 * listener set through withListener, handing over that row's item. Row ids come from the items'
 * own ids rather than positions.
 */
package com.ixvetec.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvetec.model.beans.MenuItem;

import java.util.ArrayList;

/**
 * The rows of a dialog menu: one title a row; a tap reports the row's item to the listener.
 */
public class DialogMenuAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MenuItem> menuItems;
    private MenuItem.OnMenuItemClickListener listener;

    public DialogMenuAdapter(Context context, ArrayList<MenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    /**
     * Returns this adapter so the listener can be set and the adapter passed on in one expression.
     */
    public ListAdapter withListener(MenuItem.OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        final MenuItem menuItem = getItem(position);
        row.setText(menuItem.getTitle());
        // The click listener is set again on every bind so a recycled row reports its current
        // item, not an earlier one.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before withListener is called do nothing.
                if (listener != null) {
                    listener.onClick(menuItem);
                }
            }
        });
        return row;
    }
}
