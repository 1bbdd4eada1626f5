/*
 * Robolectric tests of the loaders in this package. GetVideoFiles and GetMusicFiles query a
 * MediaStore fixture from MediaFixtures asynchronously and report through onPostNotify, while
 * BaseFileLoader groups, filters and formats its list. The async tests pass a notify() callback
 * that records a name when loading ends, and idleUntil waits until every expected name is in, so
 * lists and recorded selections are checked only after loading. The other tests build a
 * BaseFileLoader by hand with loaded() and call its methods directly.
 */
package net.oblenex.trimmer.util;

import static com.dalbelio.videoconverter.MediaFixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;

import com.dalbelio.videoconverter.MediaFixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	/**
	 * Filled from onPostNotify callbacks, and its size is what idleUntil waits on.
	 */
	private final List<String> notified = new ArrayList<String>();

	private BaseFileLoader.onTaskNotify notify(String name) {
		return new BaseFileLoader.onTaskNotify() {
			public void onPreNotify() {}
			public void onRunningNotify() {}
			public void onPostNotify() {
				notified.add(name);
			}
			public void onCancelNotify() {}
		};
	}

	private static List<String> names(List<BaseFileLoader.MusicObject> list) {
		List<String> names = new ArrayList<String>();
		for (BaseFileLoader.MusicObject item : list)
			names.add(item.getFileName());
		return names;
	}

	@Test
	public void loadersQueryMediaStoreFillTheListThenNotify() throws Exception {
		MediaFixtures.mediaStore(new Object[] { "/sdcard/Movies/a.mp4", "a.mp4", 20000 },
				new Object[] { "/sdcard/Music/b.mp3", "b.mp3", 30000 });
		GetVideoFiles videos = new GetVideoFiles(activity);
		GetMusicFiles music = new GetMusicFiles(activity);
		// An empty name filter here and a null one below are both expected to give a selection
		// without a LIKE clause.
		videos.executeForData("", "", notify("videos"));
		music.executeForData(null, "", notify("music"));
		idleUntil(() -> notified.size() == 2);

		assertEquals(Arrays.asList("a.mp4", "b.mp3"), names(videos.getAllFiles()));
		assertEquals("/sdcard/Movies/a.mp4", videos.getAllFiles().get(0).getFilePath());
		assertEquals(Arrays.asList("a.mp4", "b.mp3"), names(music.getAllFiles()));
		// The TreeSet drops the duplicate selection recorded by the two loaders, so a single entry
		// means both used the same clause.
		assertEquals(Arrays.asList("duration>10000"), new ArrayList<String>(new TreeSet<String>(
				MediaFixtures.Provider.selections)));
	}

	@Test
	public void aNameFilterIsQuotedIntoTheSelection() throws Exception {
		MediaFixtures.mediaStore();
		new GetVideoFiles(activity).executeForData("it's", "", notify("videos"));
		new GetMusicFiles(activity).executeForData("it's", "", notify("music"));
		idleUntil(() -> notified.size() == 2);
		// The quote in it's is doubled for SQL, and the name test comes before the duration limit.
		assertEquals(Arrays.asList("_display_name LIKE '%it''s%' and duration>10000"), new ArrayList<String>(
				new TreeSet<String>(MediaFixtures.Provider.selections)));
	}

	@Test
	public void noClosedCursorIsLeftForTheActivityToRequery() throws Exception {
		MediaFixtures.mediaStore();
		new GetMusicFiles(activity).executeForData("", "", notify("music"));
		idleUntil(() -> notified.size() == 1);
		// Every cursor the activity manages must still be open, so none is closed under the
		// activity while it may requery it.
		assertTrue(shadowOf(activity).getManagedCursors().stream().noneMatch(Cursor::isClosed));
	}

	private BaseFileLoader loaded() {
		BaseFileLoader loader = new BaseFileLoader();
		// The assertions below treat the third argument as the artist key ("me", "cynocraft") and
		// the fourth as the album key ("one", "two"). Folder keys come from the parent directory
		// of the path.
		loader.getAllFiles().add(loader.new MusicObject(null, "Clip.A.mp4", "me", "one", "/sdcard/Movies/Clip.A.mp4"));
		loader.getAllFiles().add(loader.new MusicObject(null, "clipXa.mp4", "cynocraft", "two", "/sdcard/DCIM/clipXa.mp4"));
		loader.getAllFiles().add(loader.new MusicObject(null, "other.mp4", "me", "two", "/sdcard/DCIM/other.mp4"));
		return loader;
	}

	/**
	 * listSearchBy returns a plain Object, so the map is cast unchecked to read its keys in sorted
	 * order.
	 */
	@SuppressWarnings("unchecked")
	private static TreeSet<String> keys(Object grouped) {
		return new TreeSet<String>(((HashMap<String, ?>) grouped).keySet());
	}

	@Test
	public void listSearchByGroupsForEachConstant() {
		BaseFileLoader loader = loaded();
		assertEquals(loader.getAllFiles(), loader.listSearchBy(BaseFileLoader.SEARCH_BY_PLAYLIST));
		assertEquals(new TreeSet<String>(Arrays.asList("one", "two")),
				keys(loader.listSearchBy(BaseFileLoader.SEARCH_BY_ALBUM)));
		assertEquals(new TreeSet<String>(Arrays.asList("cynocraft", "me")),
				keys(loader.listSearchBy(BaseFileLoader.SEARCH_BY_ARTIST)));
		HashMap<String, ArrayList<BaseFileLoader.MusicObject>> folders = loader.getAllListByFolder();
		assertEquals(new TreeSet<String>(Arrays.asList("DCIM", "Movies")), keys(folders));
		assertEquals(Arrays.asList("clipXa.mp4", "other.mp4"), names(folders.get("DCIM")));
		HashMap<String, ArrayList<BaseFileLoader.MusicObject>> own = (HashMap<String, ArrayList<BaseFileLoader.MusicObject>>) loader
				.listSearchBy(BaseFileLoader.SEARCH_OWN_FOLDER);
		// Only clipXa.mp4 is expected under DCIM, with no other folder key, unlike
		// getAllListByFolder, which also holds other.mp4 and Movies.
		assertEquals(Arrays.asList("clipXa.mp4"), names(own.get("DCIM")));
		assertEquals(1, own.size());
		// An unknown search constant gives null.
		assertNull(loader.listSearchBy(99));
	}

	@Test
	public void filterIgnoresCaseAndTakesRegexSymbolsLiterally() {
		// clipXa.mp4 would match clip.a if the dot were a regex wildcard. Only Clip.A.mp4 is
		// expected, so the filter ignores case and takes the dot literally.
		assertEquals(Arrays.asList("Clip.A.mp4"), names(loaded().getAllFilesByfilter("clip.a")));
		assertEquals(3, loaded().getAllFilesByfilter("").size());
	}

	@Test
	public void formattedTimeIsMinutesOrHours() {
		// 65999 ms is 65 whole seconds, 1 min 5 s, with the leftover 999 ms dropped. 3725000 ms is
		// 3725 s = 1 h 2 min 5 s, and only that second value carries an hour field.
		assertEquals("01:05", BaseFileLoader.MilliSeconds.toFormattedTime(65999));
		assertEquals("01:02:05", BaseFileLoader.MilliSeconds.toFormattedTime(3725000));
	}
}
