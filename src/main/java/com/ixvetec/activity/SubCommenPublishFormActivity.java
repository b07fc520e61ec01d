/*
 * Reuses the publish form to write or edit only a comment body, hiding the top bar, the content
 * type options and the title field. The intent action picks the mode: ACTION_NEW_POST reads just
 * the post id, and ACTION_UPDATE_POST also reads the existing text into editorBody. onClickSubmit
 * checks the same action to call createNewPost or updatePost; each shows progress first and hides
 * it in every listener callback, and a success finishes the activity, the update also returning
 * the edited text.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.util.ServicesManager;

public class SubCommenPublishFormActivity extends PublishFormActivity {
	public static final String CONTENT = "content";
	public static final String INTENT_EXTRA_POST_ID = "INTENT_EXTRA_POST_ID";
	public static final String ACTION_NEW_POST = "ACTION_NEW_POST";
	public static final String ACTION_UPDATE_POST = "ACTION_UPDATE_POST";
	/**
	 * Id of the post the comment belongs to or the comment being edited; used by both modes.
	 */
	private String postId;
	private RelativeLayout PublishTopBar;
	private RelativeLayout PublishOptionsBar;
	private EditText PublishTitle;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublishTopBar = (RelativeLayout)findViewById(R.id.topbar_view);
		PublishTopBar.setVisibility(View.GONE);
		PublishOptionsBar = (RelativeLayout)findViewById(R.id.publish_content_type);
		PublishOptionsBar.setVisibility(View.GONE);
		PublishTitle = (EditText)findViewById(R.id.publish_title);
		PublishTitle.setVisibility(View.GONE);
		// The intent must carry an action, since equals is called on it; any action other than
		// these two leaves postId and content unset.
		if(getIntent().getAction().equals(ACTION_NEW_POST)) {
			postId = getIntent().getExtras().getString(INTENT_EXTRA_POST_ID);
		}
		else if(getIntent().getAction().equals(ACTION_UPDATE_POST)) {
			postId = getIntent().getExtras().getString(INTENT_EXTRA_POST_ID);
			content = getIntent().getExtras().getString(CONTENT);
			// Prefills the editor so the user edits the existing comment text.
			editorBody.setText(content);
		}
	}

	@Override
	protected int getActivityTitle() {
		return R.string.new_comment_button;
	}

	@Override
	public void onClickChange(View v) {
	}

	@Override
	public void onClickSubmit(View v) {
		showInderterminateProgressBar();
		// Same action test as in onCreate, so submit follows the mode the form was opened in.
		if (getIntent().getAction().equals(ACTION_NEW_POST)) {
			createNewPost();
		} else if (getIntent().getAction().equals(ACTION_UPDATE_POST)) {
			updatePost();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void updatePost() {
		// Trimmed text is final so the success listener can return exactly what was sent.
		final String message = editorBody.getText().toString().trim();
		ServicesManager.getServerRequestBuilder()
				.buildEditPostCompleteServerRequest(String.valueOf(0), postId, "", "", message, "", attachments,
						new IServerRequest.ServerRequestListener<Boolean>() {
					@Override
					public void onServerRequestSuccess(Boolean response) {
						hideInderterminateProgressBar();
						Intent i = new Intent();
						// The caller receives the edited text under CONTENT together with
						// RESULT_OK.
						i.putExtra(SubCommenPublishFormActivity.CONTENT, message);
						setResult(Activity.RESULT_OK, i);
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
				}).asyncExecute();
	}

	public void createNewPost() {
		// Sends the trimmed text as a sub comment of postId through the add sub comment request.
		String message = editorBody.getText().toString().trim();

		ServicesManager.getServerRequestBuilder()
				.buildAddSubCommentServerRequest(postId, message, new IServerRequest.ServerRequestListener<Integer>() {
					@Override
					public void onServerRequestSuccess(Integer response) {
						hideInderterminateProgressBar();
						// A new comment finishes without result data, so the caller gets no
						// RESULT_OK from this path.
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
				}).asyncExecute();
	}

	public interface onContentChange {
		public void onChanged(String content);
	}


}
