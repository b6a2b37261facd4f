package com.selvivex.kroneimmo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AdServer;
import stubserver.ListingServer;

/**
 * The start (not a test): runs the app's main screen against the local servers, prints the tabs
 * and the texts on screen and writes target/start.png. Run with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		// Both servers start before the activity is built, because the loops below wait for
		// listings and the banner that come from them.
		ListingServer.start();
		AdServer.start();
		// The device stands in Vienna (Mariahilf), so the Umkreis tab has listings near it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.1967);
		here.setLongitude(16.3494);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix is set before the activity is built, so it is already the last known location
		// when the screen starts.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// Forty rounds of idling and 100 ms sleep give background work about 4 seconds. Anything
		// later is missing from the printout and the picture.
		for (int i = 0; i < 40; i++) { // listings, banner and thumbnails arrive from background threads
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}

		// Robolectric's WebView loads no page: the start plays its part and reports the banner's page
		// as finished, as a browser would.
		List<WebView> banners = webViews(activity.findViewById(R.id.garvevo_banner), new ArrayList<WebView>());
		for (WebView web : banners) {
			// Calls the banner's own WebViewClient, so whatever it does once a page has finished
			// happens here too.
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		}
		// One more second (10 × 100 ms) for the work the finished pages set off.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}

		ActionBar bar = activity.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("Tab " + i + (i == bar.getSelectedNavigationIndex() ? " (selected)" : "") + ": " + bar.getTabAt(i).getText());
		}
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);

		// The decor has to be laid out by now. createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		// Nor does it draw: the start draws the image that the banner's page shows where the banner
		// stands, as a browser would.
		for (WebView web : banners) {
			// The banner's last URL must point to a local file. Only its path is read, and it is
			// read as UTF-8.
			String page = new String(Files.readAllBytes(Paths.get(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath())), "UTF-8");
			// Only the first img tag with a double-quoted src counts. A page without one draws
			// nothing.
			Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
			View banner = (View) web.getParent();
			// A banner that is not shown is skipped, so no image lands over a hidden view.
			if (img.find() && banner.isShown()) {
				System.out.println("Banner: " + img.group(1));
				Bitmap ad = BitmapFactory.decodeStream(new URL(img.group(1)).openStream());
				int[] at = new int[2];
				banner.getLocationInWindow(at);
				// Window coordinates match the bitmap because the whole decor was drawn at its
				// origin. The ad is scaled to fill the banner's bounds.
				canvas.drawBitmap(ad, null, new Rect(at[0], at[1], at[0] + banner.getWidth(), at[1] + banner.getHeight()), null);
			}
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start.png");
	}

	/**
	 * Walks the tree depth first and adds to found, returning the same list. It does not descend
	 * into a WebView.
	 */
	private static List<WebView> webViews(View view, List<WebView> found) {
		if (view instanceof WebView) {
			found.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				webViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE hides its whole subtree, so nothing below it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
