/*
 * Clicking save trims both fields, stores them through NetworkConfig, starts Login and finishes
 * this screen so that back does not return to it.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvetec.R;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.NetworkConfig;

/**
 * Forum setup: stores the forum URL and API key, then starts Login again against that forum.
 */
public class Demo extends Activity implements View.OnClickListener {

    private EditText urlEditText;
    private EditText apiKeyEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo);
        urlEditText = (EditText) findViewById(R.id.demo_url_edittext);
        apiKeyEditText = (EditText) findViewById(R.id.demo_api_key_edittext);
        // The activity is the only click listener here, so onClick needs no check of which view
        // was tapped.
        findViewById(R.id.demo_save_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NetworkConfig.store(this, urlEditText.getText().toString().trim(), apiKeyEditText.getText().toString().trim());
        // Login is started afresh so that it works against the forum just stored.
        NavigationActivityHelper.startActivityWithClearTop(this, Login.class);
        finish();
    }
}
