package com.ixvetec.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvetec.R;

/**
 * Where the unread private messages notification leads: a titled screen (navigation only).
 */
public class PrivateMessagesTab extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.private_messages_title);
    }
}
