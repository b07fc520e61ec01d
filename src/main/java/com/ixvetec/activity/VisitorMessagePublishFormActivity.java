/*
 * Builds on PublishFormActivity by hiding the content type bar and the title field and sending
 * only the body. onClickSubmit sends a VisitorMessageServerRequest with the target user id and the
 * trimmed body. Only success sets the result and finishes, so after an error the text stays in the
 * editor to try again.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;

import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.apimethods.VisitorMessageServerRequest;

/**
 * Writes a visitor message on the profile of the member given by "INTENT_EXTRA_USERID"; finishes
 * with RESULT_OK once it is posted.
 */
public class VisitorMessagePublishFormActivity extends PublishFormActivity {

	public static final String INTENT_EXTRA_USERID = "INTENT_EXTRA_USERID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.publish_content_type).setVisibility(View.GONE);
		findViewById(R.id.publish_title).setVisibility(View.GONE);
	}

	@Override
	protected int getActivityTitle() {
		return R.string.profile_new_visitor_message;
	}

	/**
	 * A visitor message has no content type to choose, so this does nothing.
	 */
	@Override
	public void onClickChange(View v) {
	}

	@Override
	public void onClickSubmit(View v) {
		showInderterminateProgressBar();
		VisitorMessageServerRequest request = new VisitorMessageServerRequest();
		request.setServerRequestParams(VisitorMessageServerRequest.createRequestParams(
				getIntent().getStringExtra(INTENT_EXTRA_USERID), editorBody.getText().toString().trim()));
		request.setServerRequestListener(new IServerRequest.ServerRequestListener<Integer>() {
			@Override
			public void onServerRequestSuccess(Integer vmid) {
				hideInderterminateProgressBar();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onServerRequestError(AppError error) {
				hideInderterminateProgressBar();
				showDialog(error);
			}

			@Override
			public void onServerRequestCanceled() {
				hideInderterminateProgressBar();
			}
		});
		request.asyncExecute();
	}
}
