package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import com.ixvetec.R;

/**
 * Base of the forms that publish a text: the publish layout with its title, the content type bar
 * and the body editor; each form decides what its buttons send.
 */
public abstract class PublishFormActivity extends BaseActivity {

	protected EditText editorBody;
	protected ArrayList<String> attachments = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_form);
		((TextView) findViewById(R.id.title_text)).setText(getActivityTitle());
		editorBody = (EditText) findViewById(R.id.publish_body);
	}

	protected abstract int getActivityTitle();

	public abstract void onClickChange(View v);

	public abstract void onClickSubmit(View v);
}
