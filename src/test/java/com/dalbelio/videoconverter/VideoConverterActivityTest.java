/*
 * Drives VideoConverterActivity under Robolectric through the license dialog, picking a source
 * through the chooser, the preview and its info dialog, choosing a format, real ffmpeg
 * conversions, cancelling, the menu, phone calls and playback errors. Before each test the
 * "folder" setting points at a fresh temporary folder, where converted files must appear. open()
 * passes the path as the "vfname" extra with 320x240 metadata, and prepared() calls the
 * VideoView's prepared listener directly. Conversions are awaited with idleUntil because they
 * finish off the main thread.
 */
package com.dalbelio.videoconverter;

import static com.dalbelio.videoconverter.MediaFixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import net.oblenex.trimmer.util.PMSharedPrefUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoConverterActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Context context = RuntimeEnvironment.getApplication();
	File out;

	@Before
	public void setUp() throws Exception {
		out = tmp.newFolder("out");
		MediaFixtures.outputFolder(context, out);
	}

	/**
	 * The shadow retriever answers per path, so the activity reads these as the width and height
	 * shown in the info dialog.
	 */
	private static void sized(String path) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
	}

	private VideoConverterActivity open(String path) {
		sized(path);
		return Robolectric.buildActivity(VideoConverterActivity.class,
				new Intent(context, VideoConverterActivity.class).putExtra("vfname", path)).setup().get();
	}

	private ShadowVideoView prepared(VideoConverterActivity activity) {
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
		video.getOnPreparedListener().onPrepared(null);
		return video;
	}

	private static AlertDialog click(int button) {
		// Button listeners run through a posted message, so the looper is idled before the
		// dialog's effects are checked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void licenseShowsUntilOkAndCancelCloses() {
		// First start: the license dialog is shown, and its negative button finishes the activity.
		VideoConverterActivity first = Robolectric.setupActivity(VideoConverterActivity.class);
		assertEquals("User License", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());

		Robolectric.setupActivity(VideoConverterActivity.class);
		AlertDialog license = click(AlertDialog.BUTTON_POSITIVE);
		// The positive button stores "first" as false; it is read here with true as the default,
		// so a missing key would fail.
		assertFalse(PMSharedPrefUtil.getBooleanSetting(context, "first", true));
		Robolectric.setupActivity(VideoConverterActivity.class);
		// Still the same dialog as before, so this third start created no new alert dialog.
		assertSame(license, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void launcherStartPicksAVideoThroughTheChooser() throws Exception {
		String path = tmp.newFile("picked.mp4").getPath();
		// The row's _data column gives this path when the picked content URI is resolved.
		MediaFixtures.mediaStore(new Object[] { path, "picked.mp4", 20000 });
		sized(path);
		VideoConverterActivity activity = Robolectric.setupActivity(VideoConverterActivity.class);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1000, chooser.requestCode);
		Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("video/*", content.getType());

		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/1")));
		assertEquals(path, shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoPath());
		// The format button shows the source's own extension.
		assertEquals("mp4", ((Button) activity.findViewById(R.id.convert_type)).getText().toString());

		VideoConverterActivity other = Robolectric.setupActivity(VideoConverterActivity.class);
		// An internal URI finds no row in the provider, so the activity opens VideoGalleryList and
		// finishes instead.
		shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/video/media/9")));
		assertEquals(VideoGalleryList.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
	}

	@Test
	public void previewEnablesFormatConvertAndInfoOncePrepared() throws Exception {
		File file = tmp.newFile("clip.mp4");
		// 2048 bytes give exactly one unit of 1024, shown as "Size : 2.00 KB".
		Files.write(file.toPath(), new byte[2048]);
		VideoConverterActivity activity = open(file.getPath());
		// Playback starts at once, while the controls stay disabled and the info button hidden
		// until the player is prepared.
		assertEquals(ShadowVideoView.START,
				shadowOf((VideoView) activity.findViewById(R.id.video_view)).getCurrentVideoState());
		assertFalse(activity.findViewById(R.id.convert_type).isEnabled());
		assertFalse(activity.findViewById(R.id.convert).isEnabled());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.info).getVisibility());

		// The duration is set after the prepared callback, yet 65000 ms must show as "01:05", one
		// minute and five seconds, so the info dialog reads the duration when it is clicked.
		prepared(activity).setDuration(65000);
		assertTrue(activity.findViewById(R.id.convert_type).isEnabled());
		assertTrue(activity.findViewById(R.id.convert).isEnabled());
		activity.findViewById(R.id.info).performClick();
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		for (String line : new String[] { "Name : clip.mp4", "Path : " + file.getPath(), "Resulation : 320x240",
				"Size : 2.00 KB", "Duration : 01:05" })
			assertTrue(info, info.contains(line));
	}

	@Test
	public void formatDialogOffersOtherFormatsAndResetRestoresTheSource() throws Exception {
		VideoConverterActivity activity = open(tmp.newFile("clip.mp4").getPath());
		prepared(activity);
		Button format = (Button) activity.findViewById(R.id.convert_type);
		format.performClick();
		ShadowAlertDialog formats = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The list leaves out the source's own format, which is why the conversion test below can
		// rely on item 0 being avi.
		assertEquals(5, formats.getAdapter().getCount());
		for (int i = 0; i < 5; i++)
			assertFalse(formats.getAdapter().getItem(i).equals("mp4"));
		assertEquals("avi", formats.getAdapter().getItem(0));
		formats.clickOnItem(0);
		assertEquals("avi", format.getText().toString());

		format.performClick();
		// Reopening the dialog and pressing its positive button sets the button back to the source
		// extension.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("mp4", format.getText().toString());
	}

	private static String probe(File file) throws Exception {
		Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"format=format_name:stream=codec_name", "-of", "default=nw=1", file.getPath()).start();
		// The \A delimiter makes the whole output one token; no output gives an empty string.
		try (Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		}
	}

	@Test
	public void convertMenuItemWritesTheChosenFormatAndOpensConvertedVideo() throws Exception {
		File source = MediaFixtures.video(tmp.newFile("clip.mp4"), false);
		VideoConverterActivity activity = open(source.getPath());
		prepared(activity);
		activity.findViewById(R.id.convert_type).performClick();
		// Item 0 is avi, so the output is the source's base name with .avi in the output folder.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(activity).clickMenuItem(R.id.action_convert);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Waits both for the progress dialog to close and for ConvertedVideo to be started;
		// peeking leaves the intent for getNextStartedActivity below.
		idleUntil(() -> !progress.isShowing() && shadowOf(activity).peekNextStartedActivity() != null);

		Intent converted = shadowOf(activity).getNextStartedActivity();
		File output = new File(out, "clip.avi");
		assertEquals(ConvertedVideo.class.getName(), converted.getComponent().getClassName());
		assertEquals(source.getPath(), converted.getStringExtra("pre"));
		assertEquals(output.getPath(), converted.getStringExtra("current"));
		String probe = probe(output);
		// ffprobe must report the avi container with the mpeg4 video codec.
		assertTrue(probe, probe.contains("format_name=avi") && probe.contains("codec_name=mpeg4"));
		assertTrue(ShadowToast.showedToast("Transcoding Status: Finished OK"));
	}

	@Test
	public void failedConversionToastsTheLogAndOpensNothing() throws Exception {
		File bad = tmp.newFile("bad.mp4");
		// Text under an mp4 name makes ffmpeg fail.
		Files.write(bad.toPath(), "not a video".getBytes());
		VideoConverterActivity activity = open(bad.getPath());
		prepared(activity);
		// This run goes through the convert button rather than the menu item.
		activity.findViewById(R.id.convert).performClick();
		idleUntil(() -> ShadowToast.shownToastCount() > 0);

		assertTrue(ShadowToast.showedToast("Transcoding Status: Failed"));
		// The last toast is the hint that points at vk.log.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("vk.log for more information."));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelEndsTheRunningFfmpeg() throws Exception {
		// The 10-minute looped clip keeps the conversion running while the test waits for the
		// first progress and presses cancel.
		File source = MediaFixtures.video(tmp.newFile("long.mp4"), true);
		VideoConverterActivity activity = open(source.getPath());
		prepared(activity);
		activity.findViewById(R.id.convert).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		idleUntil(() -> progress.getProgress() > 0);
		// Cancel is the progress dialog's negative button; it must close the dialog and report
		// failure without starting ConvertedVideo.
		progress.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> ShadowToast.shownToastCount() > 0);

		assertFalse(progress.isShowing());
		assertTrue(ShadowToast.showedToast("Transcoding Status: Failed"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuOpensVideoListRateAndVideosAndExitCloses() throws Exception {
		VideoConverterActivity activity = open(tmp.newFile("clip.mp4").getPath());
		shadowOf(activity).clickMenuItem(R.id.action_video_list);
		assertEquals(VideoList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
		// Rate opens the store page for this app's package without finishing, unlike Videos below.
		shadowOf(activity).clickMenuItem(R.id.action_rate);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.dalbelio.videoconverter", rate.getDataString());
		assertFalse(activity.isFinishing());
		// Videos opens VideoGalleryList and finishes this activity.
		shadowOf(activity).clickMenuItem(R.id.action_videos);
		assertEquals(VideoGalleryList.class.getName(), shadowOf(activity).getNextStartedActivity()
				.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Exit is tried on a second activity, as the first is already finishing.
		VideoConverterActivity other = open(tmp.newFile("other.mp4").getPath());
		shadowOf(other).clickMenuItem(R.id.action_exit);
		assertTrue(other.isFinishing());
	}

	@Test
	public void ringingOrActiveCallPausesPlayback() throws Exception {
		VideoConverterActivity activity = open(tmp.newFile("clip.mp4").getPath());
		VideoView video = (VideoView) activity.findViewById(R.id.video_view);
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		for (int state : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
			// Restarted on every pass, since the first pass leaves playback paused.
			video.start();
			shadowOf(phone).setCallState(state);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		}
	}

	@Test
	public void playbackErrorShowsErrorDialogAndOkCloses() throws Exception {
		VideoConverterActivity activity = open(tmp.newFile("clip.mp4").getPath());
		// Error code 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN, with extra 0.
		shadowOf((VideoView) activity.findViewById(R.id.video_view)).getOnErrorListener().onError(null, 1, 0);
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The error dialog's neutral button closes the activity.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playVideoListenerStartsATypedViewIntentAndDismissListenerDismisses() throws Exception {
		VideoConverterActivity activity = open(tmp.newFile("clip.mp4").getPath());
		AlertDialog dialog = new AlertDialog.Builder(activity).show();
		new PlayVideoListener(activity, "/sdcard/clip.mp4").onClick(dialog, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/clip.mp4")), play.getData());
		// The MIME type comes from the path's extension, so mp4 gives video/mp4.
		assertEquals("video/mp4", play.getType());
		assertFalse(dialog.isShowing());

		// From here startActivity throws when no activity resolves the intent; the listener must
		// then show one toast and still dismiss the dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dialog = new AlertDialog.Builder(activity).show();
		new PlayVideoListener(activity, "/sdcard/clip.mp4").onClick(dialog, 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(dialog.isShowing());

		dialog = new AlertDialog.Builder(activity).show();
		new DismissListener(activity).onClick(dialog, 0);
		assertFalse(dialog.isShowing());
	}
}
