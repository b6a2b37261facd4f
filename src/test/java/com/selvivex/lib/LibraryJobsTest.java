/*
 * Exercises the helper library's jobs under Robolectric, with App as the application. The jobs
 * covered are the ad-config download, file loading and caching, image binding in list rows,
 * background tasks, dialog fragments, settings entries, stream wrappers, parsers, an image cache
 * and small string and date helpers. setUp starts the listing server and fetches App before each
 * test. Tests that wait on background threads go through waitFor, which idles the main looper on
 * every poll so that callbacks posted to the main thread get to run.
 */
package com.selvivex.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garvevo.mobilesdk.SdkTestSupport;
import com.selvivex.lib.ad.AdConfig;
import com.selvivex.lib.fragment.YesNoDialogFragment;
import com.selvivex.lib.fragments.SingleChoiceFragment;
import com.selvivex.lib.io.CutInputStream;
import com.selvivex.lib.io.CutOutputStream;
import com.selvivex.lib.utils.LogInputStream;
import com.selvivex.lib.widget.TailoredAdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;

import stubserver.ListingServer;

/**
 * The helper library's own jobs, as an app built on it joins them (App and AdActivity play that
 * app), against the local listing service where a job downloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibraryJobsTest.App.class)
public class LibraryJobsTest {

	public static class App extends TailoredApplication {
	}

	/**
	 * Makes a TailoredAdView with id R.id.adView the whole content, then calls updateAdView, so a
	 * test can read that view's visibility and its WebView after the stored ad config is applied.
	 */
	public static class AdActivity extends TailoredSherlockFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TailoredAdView adView = new TailoredAdView(this);
			adView.setId(R.id.adView);
			setContentView(adView);
			updateAdView();
		}
	}

	/**
	 * Records each answer it receives as a string in heard: "ja", "nein", or "Wahl" followed by
	 * the chosen index. A test can then check which callbacks reached the activity and in what
	 * order.
	 */
	public static class DialogActivity extends FragmentActivity
			implements YesNoDialogFragment.YesNoDialogListener, DialogInterface.OnClickListener {
		final List<String> heard = new ArrayList<String>();

		public void OnYesClicked(DialogInterface dialog) {
			heard.add("ja");
		}

		public void OnNoClicked(DialogInterface dialog) {
			heard.add("nein");
		}

		public void onClick(DialogInterface dialog, int which) {
			heard.add("Wahl " + which);
		}
	}

	/**
	 * Image served by the listing server; the downloaded bytes are compared with
	 * stubs/server/images/gruen.png.
	 */
	private static final String IMAGE = ListingServer.BASE_URL + "/images/gruen.png";

	private App app;

	@Before
	public void setUp() {
		ListingServer.start();
		app = (App) RuntimeEnvironment.getApplication();
	}

	@Test
	public void adConfigSelectsFirstEnabledEntryAndActivityShowsIt() throws Exception {
		// No config yet: type None hides the ad view.
		AdActivity before = Robolectric.buildActivity(AdActivity.class).setup().get();
		// Before refreshAdConfig has stored anything, the ad view is GONE.
		assertEquals(View.GONE, before.findViewById(R.id.adView).getVisibility());

		app.refreshAdConfig(R.string.urlAdConfig);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The config arrives in the background, so the test waits until its type key appears in
		// the default preferences. It then expects type URL, with the address of gelb.png as the
		// value.
		waitFor(() -> prefs.contains(AdConfig.PREF_TYPE));
		String url = ListingServer.BASE_URL + "/images/gelb.png";
		assertEquals(AdConfig.TYPE_URL, prefs.getString(AdConfig.PREF_TYPE, null));
		assertEquals(url, prefs.getString(AdConfig.PREF_VALUE, null));

		// A freshly built activity reads the stored config: the ad view is visible, and its first
		// child, a WebView, has loaded that URL.
		View adView = Robolectric.buildActivity(AdActivity.class).setup().get().findViewById(R.id.adView);
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertEquals(url, shadowOf((WebView) ((TailoredAdView) adView).getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void fileLoaderDownloadsIntoCacheAndClearsIt() throws Exception {
		FileLoader loader = app.getFileLoader();
		List<String> downloaded = new CopyOnWriteArrayList<String>();
		// register adds a callback that receives each finished URL. The list is copy-on-write
		// because the loader adds to it from another thread while waitFor reads it on the test
		// thread.
		loader.register(downloaded::add);
		loader.load(IMAGE);
		waitFor(() -> downloaded.contains(IMAGE));
		byte[] image = Files.readAllBytes(Paths.get("stubs/server/images/gruen.png"));
		assertArrayEquals(image, Files.readAllBytes(loader.filePath(IMAGE).toPath()));

		String other = ListingServer.BASE_URL + "/images/blau.png";
		// loadSynchron downloads on the calling thread and returns the cached file. clearCache
		// must then leave that file's directory empty.
		File file = loader.loadSynchron(other);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/images/blau.png")), Files.readAllBytes(file.toPath()));

		loader.clearCache();
		assertEquals(0, file.getParentFile().list().length);
	}

	@Test
	public void fileLoaderStartsWorkerForUrlLoadedWhileWorkerEnds() throws Exception {
		FileLoader loader = app.getFileLoader();
		String other = ListingServer.BASE_URL + "/images/blau.png";
		Thread[] late = new Thread[1];
		// The private queue field is swapped by reflection for a queue whose poll, on its first
		// empty result, starts a second load on another thread. The test passes only if blau.png
		// still gets downloaded after that.
		Field queue = FileLoader.class.getDeclaredField("queue");
		queue.setAccessible(true);
		queue.set(loader, new LinkedBlockingQueue<String>() {
			@Override
			public String poll() {
				String url = super.poll();
				// late[0] ensures that only the first empty poll starts the extra thread.
				if (url == null && late[0] == null) {
					// load comes after the worker found the queue empty and before its thread ends.
					late[0] = new Thread(() -> loader.load(other));
					late[0].start();
					// The loop ends once the extra thread has finished or is waiting to enter a
					// monitor, so poll returns only after that load has started.
					while (late[0].isAlive() && late[0].getState() != Thread.State.BLOCKED) {
						Thread.yield();
					}
				}
				return url;
			}
		});
		loader.load(IMAGE);
		waitFor(() -> loader.filePath(other).exists());
	}

	@Test
	public void viewBinderShowsDownloadedImageAndGreysMissingRow() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The binder gets the activity's cache directory, a decoder for downloaded files and
		// android.R.id.progress as the progress bar's id. Each row from row() has an ImageView as
		// child 0 and that progress bar as child 1.
		GreyedViewBinder binder = new GreyedViewBinder(activity, null, activity.getCacheDir(),
				file -> BitmapHelper.decodeWithFallback(file.getPath()), android.R.id.progress);
		FrameLayout row = row(activity), missing = row(activity), recycled = row(activity);
		ImageView image = (ImageView) row.getChildAt(0);
		// Recycled rows: one bound before to the image and now to another (first in the image's
		// waiting list), and the present row greyed before.
		binder.setViewValue(recycled.getChildAt(0), IMAGE, IMAGE);
		binder.setViewValue(recycled.getChildAt(0), ListingServer.BASE_URL + "/images/rot.png", null);
		// row is bound false and then true, so it must end with no foreground. missing, bound only
		// to false, must end with a ColorDrawable foreground.
		binder.setViewValue(row, false, "false");
		binder.setViewValue(row, true, "true");
		binder.setViewValue(missing, false, "false");
		binder.setViewValue(image, IMAGE, IMAGE);
		// download takes row maps keyed by DownloadViewBinder.IMAGE. Once the file arrives, image
		// shows a drawable and row's progress bar is GONE.
		binder.download(List.of(Map.of(DownloadViewBinder.IMAGE, IMAGE)));

		waitFor(() -> image.getDrawable() != null);
		assertEquals(View.GONE, row.getChildAt(1).getVisibility());
		assertNull(row.getForeground());
		assertTrue(missing.getForeground() instanceof ColorDrawable);
	}

	private static FrameLayout row(Context context) {
		FrameLayout row = new FrameLayout(context);
		row.addView(new ImageView(context));
		ProgressBar progress = new ProgressBar(context);
		progress.setId(android.R.id.progress);
		row.addView(progress);
		return row;
	}

	@Test
	public void asyncTaskDeliversResultOrShowsAlert() throws Exception {
		TailoredActivity activity = Robolectric.buildActivity(TailoredActivity.class).setup().get();
		List<String> results = new ArrayList<String>();
		// The first task returns normally, so its result reaches t_onPostExecute. The second
		// throws, so an alert shows the exception's message and no second result is added.
		task(activity, results, null).execute();
		waitFor(() -> !results.isEmpty());
		assertEquals("fertig", results.get(0));

		task(activity, results, new IOException("Keine Verbindung")).execute();
		// The test waits until the latest dialog is no longer a ProgressDialog and then reads it
		// as an AlertDialog.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("Keine Verbindung", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(1, results.size());
	}

	@Test
	public void dialogFragmentsSurviveRecreationAndAnswerTheActivity() {
		ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class).setup();
		FragmentManager fragments = controller.get().getSupportFragmentManager();
		// Both dialogs are shown with the activity as their listener, and then the activity is
		// recreated. Clicks on the restored dialogs must reach the new activity's heard list in
		// the order they were made: the list choice first, then yes.
		YesNoDialogFragment.newInstance("Favorit", "Löschen?", "Ja", "Nein", controller.get()).show(fragments, "janein");
		SingleChoiceFragment.newInstance("Sortierung", new CharSequence[] { "Preis", "Größe" }, 0, controller.get())
				.show(fragments, "wahl");
		shadowOf(Looper.getMainLooper()).idle();

		DialogActivity activity = controller.recreate().get();
		fragments = activity.getSupportFragmentManager();
		shadowOf((AlertDialog) ((DialogFragment) fragments.findFragmentByTag("wahl")).getDialog()).clickOnItem(1);
		((AlertDialog) ((DialogFragment) fragments.findFragmentByTag("janein")).getDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Wahl 1", "ja"), activity.heard);
	}

	/**
	 * The task throws failure in the background when it is non-null and otherwise returns
	 * "fertig"; on completion it appends the result to results.
	 */
	private static TailoredAsyncTask<String> task(TailoredActivity activity, List<String> results, Exception failure) {
		return new TailoredAsyncTask<String>(activity) {
			@Override
			public String t_doInBackground(Void[] params) throws Exception {
				if (failure != null) {
					throw failure;
				}
				return "fertig";
			}

			@Override
			public void t_onPostExecute(String result) {
				results.add(result);
			}
		};
	}

	@Test
	public void settingsAddVersionEntryWithAndWithoutCategory() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The settings activity gets an empty screen. The plain call adds the version entry at top
		// level, and the call with true wraps it in a "Versionsinfo" category, which gives 2
		// top-level entries.
		PreferenceScreen root = settings.getPreferenceManager().createPreferenceScreen(settings);
		settings.setPreferenceScreen(root);
		settings.addVersionPreference();
		settings.addVersionPreference(true);

		assertEquals(2, root.getPreferenceCount());
		assertVersion(root.getPreference(0));
		PreferenceCategory category = (PreferenceCategory) root.getPreference(1);
		assertEquals("Versionsinfo", category.getTitle());
		assertVersion(category.getPreference(0));
	}

	private static void assertVersion(Preference version) {
		assertEquals("Version 1.0", version.getTitle());
		assertEquals("Build 1", version.getSummary());
	}

	@Test
	public void cutStreamsGiveBackWhatWasWritten() throws Exception {
		byte[] data = "Zinshaus in Wien".getBytes("UTF-8");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (OutputStream out = new CutOutputStream(bytes, 7)) {
			out.write(data[0]);
			out.write(data, 1, data.length - 1);
		}
		// With a cut of 7 the written output is 7 bytes longer than the data.
		assertEquals(data.length + 7, bytes.size());
		CutInputStream in = new CutInputStream(new ByteArrayInputStream(bytes.toByteArray()), 7);
		assertArrayEquals(data, in.readAllBytes());
		// A wrapped stream that skips fewer bytes than asked, as network streams do.
		in = new CutInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			public long skip(long n) throws IOException {
				return super.skip(Math.min(n, 3));
			}
		}, 7);
		assertArrayEquals(data, in.readAllBytes());
	}

	@Test
	public void logStreamCopiesEachByteReadOnce() throws Exception {
		byte[] data = "Zinshaus in Wien".getBytes("UTF-8");
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		// One read into a 64-byte buffer returns all 16 bytes of the data, and the copy must hold
		// each of them exactly once.
		int read = new LogInputStream(new ByteArrayInputStream(data), copy).read(buffer);
		assertEquals(data.length, read);
		assertArrayEquals(data, copy.toByteArray());
	}

	@Test
	public void metaTagsWithBothQuoteStyles() throws Exception {
		// A double-quoted lowercase tag and a single-quoted uppercase META tag both map name to
		// content; size 2 shows that no other entry is made.
		Map<String, String> tags = HTMLUtils.parseMetaTags("<html><head><meta name=\"description\" content=\"Wohnung\">"
				+ "<META name='keywords' content='miete,wien'></head></html>");
		assertEquals("Wohnung", tags.get("description"));
		assertEquals("miete,wien", tags.get("keywords"));
		assertEquals(2, tags.size());
	}

	@Test
	public void parserUnescapesEntities() {
		List<String> texts = new ArrayList<String>();
		// The XML reader resolves &amp; once, so the parser receives text such as &amp; and
		// &quot;. Unescaping must turn these into & and a quote, and &amp;lt; into the literal
		// &lt;, one level only. trimmedCurText also drops the outer spaces.
		TailoredParser.parse(new InputSource(new StringReader("<immo><title> Bad &amp;amp; WC, &amp;quot;neu&amp;quot;"
				+ " &amp;lt;60 m²&amp;gt; &amp;apos;hell&amp;apos; &amp;amp;lt; </title></immo>")), new TailoredParser() {
			@Override
			public void endElement(String uri, String localName, String qName) {
				texts.add(trimmedCurText());
			}
		});
		assertEquals("Bad & WC, \"neu\" <60 m²> 'hell' &lt;", texts.get(0));
	}

	@Test
	public void imageCacheEvictsBySize() {
		ImageCache cache = new ImageCache();
		for (int i = 0; i < 3; i++) {
			// Each 1024 by 1024 ARGB_8888 bitmap holds 4 MiB of pixels. Afterwards size must not
			// exceed maxSize, and the first entry put must have been evicted.
			cache.put("bild" + i, Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
		}
		assertTrue(cache.size() <= cache.maxSize());
		assertNull(cache.get("bild0"));
	}

	@Test
	public void databaseDateFormatKeepsAfternoon() throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2024, Calendar.MAY, 17, 15, 30, 0);
		Date afternoon = calendar.getTime();
		// A 15:30 time must come back equal after format and then parse through df, so the
		// afternoon hour is kept.
		assertEquals(afternoon, TailoredDatabase.df.parse(TailoredDatabase.df.format(afternoon)));
	}

	@Test
	public void firstCharToUppercaseTakesEmptyString() {
		// The empty string must come back empty instead of failing on its missing first character.
		assertEquals("", StringUtils.firstCharToUppercase(""));
	}

	/**
	 * Each check first idles the main looper, so callbacks posted from background threads have
	 * run. The test fails when SdkTestSupport.waitFor returns false.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		assertTrue(SdkTestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return done.call();
		}));
	}
}
