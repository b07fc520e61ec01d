/*
 * The notification arrives as a Serializable extra and becomes the single item of an ArrayAdapter,
 * whose getView fills the count and phrase views of a notification_cell row.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvetec.R;
import com.ixvetec.model.beans.Notification;

import java.util.Collections;

/**
 * Shows the notification that was tapped in the notifications list: its name as the title, its
 * count and phrase as the row (navigation only).
 */
public class NotificationsSubList extends BaseListActivity {

    public static final String INTENT_EXTRA_NOTIFICATION = "INTENT_EXTRA_NOTIFICATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        // The extra is read without a null check, so the screen needs it in order to open.
        Notification notification = (Notification) getIntent().getSerializableExtra(INTENT_EXTRA_NOTIFICATION);
        ((TextView) findViewById(R.id.title_text)).setText(notification.getName());
        // The list has one element, so the screen always shows exactly one row.
        setListAdapter(new ArrayAdapter<Notification>(this, R.layout.notification_cell, R.id.notification_phrase,
                Collections.singletonList(notification)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and writes the item's toString into the
                // phrase view, which the next lines overwrite.
                View cell = super.getView(position, convertView, parent);
                ((TextView) cell.findViewById(R.id.notification_count)).setText(getItem(position).getTotal());
                ((TextView) cell.findViewById(R.id.notification_phrase)).setText(getItem(position).getPhrase());
                return cell;
            }
        });
    }
}
