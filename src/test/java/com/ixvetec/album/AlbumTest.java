package com.ixvetec.album;

import static com.ixvetec.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvetec.ForumTestSupport;
import com.ixvetec.R;
import com.ixvetec.activity.AlbumActivity;
import com.ixvetec.activity.AlbumListActivity;
import com.ixvetec.activity.AlbumUploadPictureActivity;
import com.ixvetec.activity.ProfileAboutList;
import com.ixvetec.activity.ProfileUploadPictureActivity;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.SharedPreferencesHelper;

import forum.ForumServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * The forum for the current test; setUp starts a new one from the seed each time, so counts
	 * asserted after an upload never include pictures added by another test.
	 */
	private ForumServer forum;

	@Before
	public void setUp() throws Exception {
		// startForum stores and applies the forum's URL before login, so the authenticator reaches
		// this server and not one from an earlier run.
		forum = ForumTestSupport.startForum();
		ForumTestSupport.login("alice", "alice123");
		// Camera and storage permissions are granted before any activity starts, so the picture
		// paths run as if the user had already allowed them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		// Stops only the forum; statics set by a test, such as the album-dirty preference, are not
		// reset here.
		forum.stop();
	}

	private AlbumActivity openAlbum(int albumId) {
		return albumController(albumId).get();
	}

	/**
	 * setup() runs create, start and resume, so the album's first load has already been issued
	 * when the controller is returned; tests keep the controller when they later need rotation or
	 * pause and resume.
	 */
	private ActivityController<AlbumActivity> albumController(int albumId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra(AlbumActivity.INTENT_EXTRA_ALBUM_ID, albumId);
		return Robolectric.buildActivity(AlbumActivity.class, intent).setup();
	}

	/** Sets the flag that makes the album grid reload on its next resume. */
	private static void markAlbumGridDirty() {
		SharedPreferencesHelper.setPreference(RuntimeEnvironment.getApplication(), "albumGridViewDirty", true);
	}

	/** Writes a PNG of the given size to the file. */
	private Uri png(File file, int size) throws Exception {
		// The bitmap is size by size pixels, so a later check can tell which picture is on screen
		// by its width, as the profile test does with 40.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The file URI is what the picker or camera would hand back as the picked image.
		return Uri.fromFile(file);
	}

	/** Picks the library from the new-photo dialog (or directly), returns the PNG, runs the upload and hands its result back. */
	private void addPictureFromLibrary(Activity activity, Class<? extends Activity> uploadClass, int size) throws Exception {
		// Reaches this point only after the click has started a request for a result; the asserts
		// check it is a GET_CONTENT request for any image type before it is answered.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		upload(activity, uploadClass, pick, new Intent().setData(png(File.createTempFile("picked", ".png"), size)));
	}

	/** Answers the picture request, runs the upload and hands its result back. */
	private void upload(Activity activity, Class<? extends Activity> uploadClass, ShadowActivity.IntentForResult request, Intent data) {
		ShadowActivity shadow = shadowOf(activity);
		// Delivering RESULT_OK with the picture is what makes the activity start the upload
		// screen, which the next line pops.
		shadow.receiveResult(request.intent, Activity.RESULT_OK, data);
		ShadowActivity.IntentForResult upload = shadow.getNextStartedActivityForResult();
		assertEquals(uploadClass.getName(), upload.intent.getComponent().getClassName());
		// The uploader runs by itself after setup and closes itself when the upload ends, which is
		// why the test waits for isFinishing rather than clicking anything.
		Activity uploader = Robolectric.buildActivity(uploadClass, upload.intent).setup().get();
		waitFor(uploader::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(uploader).getResultCode());
		// Hands the uploader's OK back to the original screen with no data, as it would arrive
		// after the upload screen closes; callers then wait for the grid or avatar to change.
		shadow.receiveResult(upload.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void albumShowsItsPicturesAndOwnerMayAdd() {
		AlbumActivity album = openAlbum(1);
		GridView grid = album.findViewById(R.id.grid_view);
		// Album 1 holds three seeded pictures; the count is polled because the adapter fills only
		// after the network answer.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// The top-bar button is the add-picture control, shown here because alice owns this album.
		assertEquals(View.VISIBLE, album.findViewById(R.id.topbar_button).getVisibility());
		// Images are decoded after the adapter count is known, so the first cell is polled until
		// it carries a BitmapDrawable.
		waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void emptyAlbumShowsNoDataView_alsoAfterRotation() {
		// Album 2 is empty in the seed, so the no-data view should replace the grid.
		ActivityController<AlbumActivity> controller = albumController(2);
		AlbumActivity album = controller.get();
		waitFor(() -> album.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, album.findViewById(R.id.grid_view).getVisibility());

		Configuration rotated = new Configuration(album.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(rotated);
		// The same instance after the configuration change shows the activity was not recreated by
		// the rotation.
		assertSame(album, controller.get());
		// Marking the grid dirty and then pausing and resuming forces a second load in landscape,
		// which must again end on the no-data view with the add button and its icon in place.
		markAlbumGridDirty();
		controller.pause().resume();
		waitFor(() -> album.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
		ImageView add = album.findViewById(R.id.topbar_button);
		assertEquals(View.VISIBLE, add.getVisibility());
		assertNotNull(add.getDrawable());
	}

	@Test
	public void invalidAlbumIdShowsItsDialog() {
		markAlbumGridDirty();
		// Id 0 matches no album in the seed; the dialog's message text is compared literally.
		openAlbum(0);
		assertEquals("This album does not exist.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void otherMembersAlbumHasNoAddButton() {
		// The embedded list for member 3 shows that member's albums, which number one in the seed.
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class)
				.setAction(AlbumListActivity.INTENT_ACTION_EMBEDDED).putExtra(AlbumListActivity.INTENT_EXTRA_USERID, 3);
		AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, tab).setup().get();
		waitFor(() -> albums.getListView().getAdapter().getCount() == 1);
		shadowOf(albums.getListView()).performItemClick(0);
		// The album is opened from the Intent the list started on the row click, as a tap would
		// open it.
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
		GridView grid = album.findViewById(R.id.grid_view);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// The album holds one picture and is not alice's, so the add button is GONE.
		assertEquals(View.GONE, album.findViewById(R.id.topbar_button).getVisibility());
	}

	@Test
	public void pictureAddedFromLibraryShowsInAlbumAndAlbumList() throws Exception {
		ActivityController<AlbumListActivity> controller = Robolectric.buildActivity(AlbumListActivity.class).setup();
		AlbumListActivity albums = controller.get();
		ListView list = albums.getListView();
		// Alice's own album list has two albums; each row's text is the name with its picture
		// count, "Lake (3)" for the first.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Lake (3)", list.getAdapter().getItem(0).toString());
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(albums).getNextStartedActivity();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
		GridView grid = album.findViewById(R.id.grid_view);
		waitFor(() -> grid.getAdapter().getCount() == 3);

		album.findViewById(R.id.topbar_button).performClick();
		addPictureFromLibrary(album, AlbumUploadPictureActivity.class, 24);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		// Five counts every picture in the forum, not only the four now in this album.
		assertEquals(5, forum.list("pictures").length());

		// The list refreshes its counts on resume, so the first row is polled until it reads "Lake
		// (4)".
		controller.pause().resume();
		waitFor(() -> "Lake (4)".equals(list.getAdapter().getItem(0).toString()));
	}

	@Test
	public void pictureTakenWithCameraShowsInAlbum() throws Exception {
		// Declaring a camera makes the new-photo dialog offer the camera button clicked below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		AlbumActivity album = openAlbum(1);
		GridView grid = album.findViewById(R.id.grid_view);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		album.findViewById(R.id.topbar_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera_button).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File file = new File(AlbumActivity.CAMERA_TEMP_FILE);
		// The capture request names CAMERA_TEMP_FILE as its output, so the test plays the camera
		// by writing the PNG to that path itself.
		assertEquals(Uri.fromFile(file), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// madeDir records whether the test created the parent directory, so cleanup removes only
		// what the test added.
		boolean madeDir = file.getParentFile().mkdirs();
		try {
			png(file, 16);
			// Null result data matches a camera that writes to EXTRA_OUTPUT, so the upload reads
			// the picture from the file.
			upload(album, AlbumUploadPictureActivity.class, capture, null);
		} finally {
			// Cleanup runs after upload has already waited for the uploader to finish, so the file
			// is no longer needed.
			file.delete();
			if (madeDir) file.getParentFile().delete();
		}
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals(5, forum.list("pictures").length());
	}

	@Test
	public void newProfilePictureShowsInAboutTab() throws Exception {
		// ProfileAboutList takes member 2's response in its Intent, so it is fetched synchronously
		// from the forum with the "friends" request first.
		PaginableServerResponse<MemberResponse> member = ServicesManager.getServerRequestBuilder()
				.buildMemberServerRequest(null, "2", "friends").syncExecute().getContent();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileAboutList.class)
				.putExtra(ProfileAboutList.INTENT_EXTRA_MEMBER_RESPONSE, member);
		ProfileAboutList about = Robolectric.buildActivity(ProfileAboutList.class, intent).setup().get();
		waitFor(() -> about.getListView().getChildCount() > 0);
		about.getListView().getChildAt(0).findViewById(R.id.profile_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_library_button).performClick();
		// Size 40 is chosen so the avatar shown afterwards can be told apart from any earlier one
		// by its width.
		addPictureFromLibrary(about, ProfileUploadPictureActivity.class, 40);
		assertTrue(forum.find("users", "userid", 2).has("avatar"));
		// The avatar is polled until the first row's image is a decoded 40-pixel bitmap, proving
		// the new picture came back from the forum.
		waitFor(() -> {
			ImageView shown = about.getListView().getChildAt(0).findViewById(R.id.profile_avatar);
			return shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40;
		});
	}
}
