/*
 * Covers the post list of one forum node and the comment form it opens. setUp logs in as alice,
 * starts ForumsPostList for node "2" through the same helper a calendar event uses, and waits for
 * the four seeded rows. Tests tap a row's action button, build SubCommenPublishFormActivity from
 * the Intent it started, submit text, and then pause and resume the list so it reloads from the
 * forum before its rows are read.
 */
package com.ixvetec.comment;

import static com.ixvetec.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.ForumTestSupport;
import com.ixvetec.R;
import com.ixvetec.activity.ForumsPostList;
import com.ixvetec.activity.SubCommenPublishFormActivity;
import com.ixvetec.util.NavigationActivityHelper;

import forum.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	private ForumServer forum;
	/**
	 * Kept as a controller so tests can pause and resume the list, which reloads it from the
	 * forum.
	 */
	private ActivityController<ForumsPostList> postList;
	private ListView list;

	/** Alice opens the posts of the "Summer meetup" node as a calendar event opens them. */
	@Before
	public void setUp() throws Exception {
		forum = ForumTestSupport.startForum();
		ForumTestSupport.login("alice", "alice123");
		// A plain Activity stands in as the launching screen so the Intent the helper starts can
		// be captured and replayed.
		Activity event = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationActivityHelper.startForumsPostList(event, "2", null);
		postList = Robolectric.buildActivity(ForumsPostList.class, shadowOf(event).getNextStartedActivity()).setup();
		list = postList.get().getListView();
		waitFor(() -> list.getAdapter().getCount() == 4);
	}

	@After
	public void tearDown() {
		forum.stop();
	}

	private View row(int position) {
		// A null convertView builds the row anew from the adapter's current data, so rows read
		// after a reload show the new text.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int position) {
		return ((TextView) row(position).findViewById(R.id.post_text)).getText().toString();
	}

	/** Taps the row's action and submits the form it opens with the given text. */
	private SubCommenPublishFormActivity submit(int position, String text) {
		// The action button starts the form; its Intent is popped from the list screen and used to
		// build the form.
		row(position).findViewById(R.id.post_action).performClick();
		Intent intent = shadowOf(postList.get()).getNextStartedActivity();
		SubCommenPublishFormActivity form = Robolectric.buildActivity(SubCommenPublishFormActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.publish_body)).setText(text);
		// The submit handler is called directly with a null view; the form is returned so the
		// caller can wait for it to finish or stay.
		form.onClickSubmit(null);
		return form;
	}

	@Test
	public void postListShowsPostsWithTheirComments() {
		assertEquals("Summer meetup", ((TextView) postList.get().findViewById(R.id.title_text)).getText().toString());
		assertEquals("Count me in!", text(0));
		assertEquals("Me too.", text(1));
		assertEquals("What time does it start?", text(3));
		// Row 0 offers an action, row 1 offers none, and row 2, alice's own comment, offers
		// "Edit".
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.post_action).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.post_action).getVisibility());
		assertEquals("Edit", ((Button) row(2).findViewById(R.id.post_action)).getText().toString());
	}

	@Test
	public void newCommentIsListed() {
		SubCommenPublishFormActivity form = submit(0, "I will bring snacks.");
		waitFor(form::isFinishing);
		postList.pause().resume();
		// The new comment makes five rows and takes position 3, ahead of the question that held
		// that position before.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("I will bring snacks.", text(3));
	}

	@Test
	public void editedOwnCommentShowsNewText() {
		row(2).findViewById(R.id.post_action).performClick();
		Intent intent = shadowOf(postList.get()).getNextStartedActivity();
		// An edit opens the form with the update action and the current text prefilled.
		assertEquals(SubCommenPublishFormActivity.ACTION_UPDATE_POST, intent.getAction());
		assertEquals("See you there.", intent.getStringExtra(SubCommenPublishFormActivity.CONTENT));
		// submit clicks the row's action again and builds a second form, since the first Intent
		// was only inspected.
		SubCommenPublishFormActivity form = submit(2, "See you at noon.");
		waitFor(form::isFinishing);
		// The form's result Intent carries the new text back to the list.
		assertEquals("See you at noon.", shadowOf(form).getResultIntent().getStringExtra(SubCommenPublishFormActivity.CONTENT));
		postList.pause().resume();
		waitFor(() -> "See you at noon.".equals(text(2)));
	}

	@Test
	public void emptyCommentIsRefusedAndFormStays() throws Exception {
		// Comments are stored as nodes, so an unchanged node count shows the blank comment was
		// never saved.
		int nodes = forum.list("nodes").length();
		SubCommenPublishFormActivity form = submit(0, "   ");
		// The form only waits for its progress bar to stop; it stays open instead of finishing.
		waitFor(() -> form.findViewById(R.id.indeterminate_progress_bar).getVisibility() != View.VISIBLE);
		assertFalse(form.isFinishing());
		assertEquals(nodes, forum.list("nodes").length());
	}
}
