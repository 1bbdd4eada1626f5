package com.alberen.engin;

import static com.dalbelio.videoconverter.MediaFixtures.idleUntil;
import static org.junit.Assert.assertEquals;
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
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private File out;

	@Before
	public void setUp() throws Exception {
		out = tmp.newFolder("out");
		MediaFixtures.outputFolder(activity, out);
	}

	private void convert(String input) throws Exception {
		new RenderingModelClassTets(activity).executeCommands(new String[] { "ffmpeg", "-y", "-i", input, "-vcodec",
				"mpeg4", new File(out, "clip.avi").getPath() });
		Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(() -> !progress.isShowing());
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
		convert(new File(tmp.getRoot(), "missing.mp4").getPath());
		assertTrue(ShadowToast.showedToast("Transcoding Completed"));
		assertEquals("Check: " + out.getPath() + "/vk.log for more information.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommandThatFailsValidationStillReportsCompletion() throws Exception {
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
		idleUntil(() -> completed.size() == 1);
		assertEquals(out.getPath() + "/clip.avi", completed.get(0));
		assertEquals("Command Vaidation Failed", ShadowToast.getTextOfLatestToast());
	}
}
