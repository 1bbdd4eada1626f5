/*
 * Runs commands through RenderingModelClassTets, and once through RenderingModelClass, with the
 * "folder" setting pointed at a fresh temporary folder, then checks the output file, the vk.log
 * beside it and the toasts. Results arrive off the calling thread, so each check first waits with
 * idleUntil, which also drains the main looper.
 */
package com.alberen.engin;

import static com.dalbelio.videoconverter.MediaFixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.dalbelio.videoconverter.MediaFixtures;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RenderingModelClassTetsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Built anew for each test, since JUnit makes a new instance for each test method.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private File out;

	@Before
	public void setUp() throws Exception {
		out = tmp.newFolder("out");
		MediaFixtures.outputFolder(activity, out);
	}

	private void run(String... command) throws Exception {
		// The newest dialog after the call is taken as the progress dialog, and its closing marks
		// the end of the run.
		new RenderingModelClassTets(activity).executeCommands(command);
		Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(() -> !progress.isShowing());
	}

	private void convert(String input) throws Exception {
		run("ffmpeg", "-y", "-i", input, "-vcodec", "mpeg4", new File(out, "clip.avi").getPath());
	}

	/**
	 * Counts live threads whose class is nested in owner; 0 means the owner's background threads
	 * have all ended.
	 */
	private static long running(Class<?> owner) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == owner)
				.count();
	}

	@Test
	public void runsWithItsWorkFilesInTheOutputFolder() throws Exception {
		convert(MediaFixtures.video(tmp.newFile("clip.mp4"), false).getPath());
		assertTrue(new File(out, "clip.avi").length() > 0);
		assertTrue(new File(out, "vk.log").exists());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Transcoding Completed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRunAddsTheLogHint() throws Exception {
		// An input that does not exist makes ffmpeg fail, so the last toast must be the hint
		// naming vk.log in the output folder.
		convert(new File(tmp.getRoot(), "missing.mp4").getPath());
		assertFalse(ShadowToast.showedToast("Transcoding Completed"));
		assertTrue(ShadowToast.showedToast("Transcoding Status: Failed"));
		assertEquals("Check: " + out.getPath() + "/vk.log for more information.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommandThatFailsValidationIsToldAndEndsItsPolling() throws Exception {
		// A command led by avconv is expected to fail validation, after which this class's
		// background threads must end.
		run("avconv", "-i", "clip.mp4", "clip.avi");
		assertEquals("Command Vaidation Failed", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> running(RenderingModelClassTets.class) == 0);

		List<String> completed = new ArrayList<String>();
		RenderingModelClass rendering = new RenderingModelClass(activity, new RenderingModelClass.onImageRenderingNotify() {
			public void OnStart() {}
			public void OnError(String error) {}
			public void OnComplete(String outPath) {
				completed.add(outPath);
			}
		}, "");
		rendering.setmDestinationFilePath(rendering.getFolderToSave() + "clip.avi");
		rendering.executeCommands(new String[] { "avconv", "-i", "clip.mp4", "clip.avi" });
		// Two toasts in all: the first from the RenderingModelClassTets run above and the second
		// from this one, while OnComplete must stay uncalled.
		idleUntil(() -> ShadowToast.shownToastCount() == 2 && running(RenderingModelClass.class) == 0);
		assertEquals("Command Vaidation Failed", ShadowToast.getTextOfLatestToast());
		assertTrue(completed.isEmpty());
	}
}
