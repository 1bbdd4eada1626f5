/*
 * Robolectric tests of the VideoList screen. open() fills a temporary output folder, registers it
 * through MediaFixtures, starts the activity and clicks the first row, which leaves a dialog for
 * that file. click() presses one button of the latest dialog and runs the main looper, and each
 * test then checks the list, the file on disk or the intent that starts ConvertedVideo. The video
 * field is set by open() and read by the assertions, so open() must run first.
 */
package com.dalbelio.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File video;

	private ListView open() throws Exception {
		File out = tmp.newFolder("out");
		video = new File(out, "clip.avi");
		// 1536 zero bytes, so the size row is expected to read 1536 / 1024 = 1.50 KB.
		Files.write(video.toPath(), new byte[1536]);
		// A folder, a log and a .lic file sit beside the video, and the first test still expects a
		// single row, clip.avi.
		new File(out, "sub").mkdir();
		new File(out, "vk.log").createNewFile();
		new File(out, "key.lic").createNewFile();
		MediaFixtures.outputFolder(RuntimeEnvironment.getApplication(), out);
		ListView list = (ListView) Robolectric.setupActivity(VideoList.class).findViewById(R.id.listView_gallery_list);
		// Clicking row 0 is expected to open a dialog titled with that file name, whose buttons
		// the tests then press.
		list.performItemClick(null, 0, 0);
		return list;
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the work posted by the button handler, so the deletion, list refresh or activity
		// start is done before the assertions read it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsOutputFilesWithSizesAndDeleteRemovesOne() throws Exception {
		ListView list = open();
		assertEquals(1, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
		assertEquals("1.50 KB", row.getText().toString());
		assertEquals("clip.avi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Cancel",
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());

		// The negative button deletes: the file must be gone and the adapter empty afterwards.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(video.exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void playOpensConvertedVideoThatPlaysTheFile() throws Exception {
		open();
		// The neutral button plays, and the started intent must carry pre "no" and current set to
		// the video path.
		click(AlertDialog.BUTTON_NEUTRAL);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("no", play.getStringExtra("pre"));
		assertEquals(video.getPath(), play.getStringExtra("current"));

		ConvertedVideo player = Robolectric.buildActivity(ConvertedVideo.class, play).setup().get();
		ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals(video.getPath(), view.getVideoPath());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
	}
}
