/*
 * onCreate reads the node id and attaches the adapter; onResume, which runs after onCreate and on
 * each return, sends a PostListServerRequest. A successful answer becomes node, sets the title and
 * is flattened into the adapter. The adapter later compares each row against node's direct
 * children to tell posts from comments. The row buttons open the publish form through
 * startPublishForm.
 */
package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.Post;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.apimethods.PostListServerRequest;
import com.ixvetec.util.ServicesManager;

/**
 * A node's posts, each followed by its comments. A post can be commented on and one's own comment
 * edited in SubCommenPublishFormActivity; the list reloads whenever it comes back to the front.
 */
public class ForumsPostList extends BaseListActivity implements IServerRequest.ServerRequestListener<Post> {

	public static final String INTENT_EXTRA_NODE_ID = "INTENT_EXTRA_NODE_ID";

	private String nodeId;
	/**
	 * Root of the last successful answer, read by the adapter; it is null only while the list is
	 * still empty.
	 */
	private Post node;
	private ArrayAdapter<Post> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forums_post_list);
		nodeId = getIntent().getStringExtra(INTENT_EXTRA_NODE_ID);
		adapter = new PostListAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showInderterminateProgressBar();
		ServerRequest<Post> request = new PostListServerRequest();
		request.setServerRequestParams(PostListServerRequest.createRequestParams(nodeId));
		request.setServerRequestListener(this);
		request.asyncExecute();
	}

	@Override
	public void onServerRequestSuccess(Post response) {
		hideInderterminateProgressBar();
		node = response;
		((TextView) findViewById(R.id.title_text)).setText(node.getTitle());
		adapter.clear();
		// Only two levels are shown: posts A (with comments a1 and a2) and B give the rows A, a1,
		// a2, B; children of comments do not appear.
		for (Post post : node.getChildren()) {
			adapter.add(post);
			adapter.addAll(post.getChildren());
		}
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

	private void startPublishForm(String action, Post post) {
		Intent intent = new Intent(this, SubCommenPublishFormActivity.class);
		intent.setAction(action);
		intent.putExtra(SubCommenPublishFormActivity.INTENT_EXTRA_POST_ID, post.getNodeId());
		if (SubCommenPublishFormActivity.ACTION_UPDATE_POST.equals(action)) {
			// Only an update carries the current text, for the editor to start from; both actions
			// send the post's node id.
			intent.putExtra(SubCommenPublishFormActivity.CONTENT, post.getText());
		}
		startActivity(intent);
	}

	/**
	 * A post row offers "comment"; a comment row offers "edit" when it is one's own.
	 */
	private class PostListAdapter extends ArrayAdapter<Post> {

		PostListAdapter() {
			super(ForumsPostList.this, R.layout.post_cell);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.post_cell, parent, false);
			final Post post = getItem(position);
			// A row is a comment when it is not a direct child of node; contains compares rows
			// with Post.equals.
			final boolean comment = !node.getChildren().contains(post);
			((TextView) view.findViewById(R.id.post_author)).setText(post.getUsername());
			((TextView) view.findViewById(R.id.post_text)).setText(post.getText());
			Button action = (Button) view.findViewById(R.id.post_action);
			action.setText(comment ? R.string.comment_edit_button : R.string.new_comment_button);
			// Post rows always show the button; comment rows show it only when the comment's user
			// id equals the logged-in member's.
			action.setVisibility(!comment || post.getUserId().equals(ServicesManager.getAuthenticator().getUserId()) ? View.VISIBLE : View.GONE);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A comment row edits that comment; a post row writes a new comment under that
					// post.
					startPublishForm(comment ? SubCommenPublishFormActivity.ACTION_UPDATE_POST : SubCommenPublishFormActivity.ACTION_NEW_POST, post);
				}
			});
			return view;
		}
	}
}
