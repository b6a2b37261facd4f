package com.garvevo.mobilesdk.bridge.controllers;

import android.content.Context;

import com.garvevo.mobilesdk.io.IOUtils;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class GarvevoHtmlBuilder {

	private final static GarvevoLogger LOGGER = GarvevoLogger
			.getInstance(GarvevoHtmlBuilder.class);

	/**
	 * {0} receives ad content that does not already start with a script element.
	 */
	private static final String HTML_SCRIPT_TAG = " <script type=\"text/javascript\">{0}</script>";

	/**
	 * Jar resource paths; each is passed with the matching alias below as (alias, source) to
	 * copyTextFromJarIntoAssetDir.
	 */
	private static final String MRAID_JAVA_SCRIPT_LIB_SOURCE = "garvevo_js/ormma.js";
	private static final String MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE = "garvevo_js/ormma_bridge.js";
	private static final String MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE = "garvevo_js/mraid.js";
	private static final String MRAID_HTML_STUB_SOURCE = "html_stub/garvevo_html_stub.html";

	private static final String MRAID_JAVA_SCRIPT_LIB_ALIAS = "/garvevo_js/ormma.js";
	private static final String MRAID_CHECK_JAVA_SCRIPT_LIB_ALIAS = "/garvevo_js/mraid.js";
	private static final String MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_ALIAS = "/garvevo_js/ormma_bridge.js";
	private static final String MRAID_HTML_STUB_ALIAS = "/html_stub/garvevo_html_stub.html";

	/**
	 * On-disk paths of the copied files, shared across instances; null means the copy has not yet
	 * succeeded.
	 */
	private static String MRAID_SCRIPT_PATH;
	private static String JS_BRIDGE_SCRIPT_PATH;
	private static String HTML_STUB_PATH;
	private static String ORMMA_SCRIPT_PATH;
	private UtilityController utilityController;
	
	private static final String BASE_URL_PATTERN = "['\"]baseURL['\"]\\s*:\\s*['\"]([^'\"]*)['\"]";
	/**
	 * Captures the src value of an img tag written exactly as "<img src", allowing backslashes
	 * before the quotes as in HTML held inside a JavaScript string; for example <img src=\"a.png\"
	 * yields a.png. Matching is case-sensitive.
	 */
	private static final String IMG_SRC_PATTERN = "<img src\\s*=\\s*\\\\*['\"]([^\\\\'\"]*)\\\\*['\"]";
	
	/**
	 * Lowercase extensions without the dot; manifest entries whose extension is in this list are
	 * not cached. Matching is exact, so "MP4" is not excluded.
	 */
	private static final String[] NON_CACHEABLE_FILES = {
		  "mpg",
		  "mpe",
		  "mpeg",
		  "mpeg-1",
		  "mpeg-2",
		  "m1s",
		  "mpa",
		  "mp2",
		  "m2a",
		  "mp2v",
		  "m2v",
		  "m2s",
		  "mov",
		  "mp4",
		  "mkv",
		  "m4v",
		  "rm",
		  "ra",
		  "ram",
		  "rmvb",
		  "avi",
		  "asf",
		  "asx",
		  "wmv",
		  "wma",
		  "wmx",
		  "webm",
		  "3gp",
		  "3g2",
		  "flv",
		  "f4v",
		  "ogm",
		  "ogv",
		  "qt",
		  "vob",
		
		  "4mp",
		  "8svx",
		  "aif",
		  "a2m",
		  "aa",
		  "aa3",
		  "aax",
		  "abc",
		  "abm",
		  "ac3",
		  "acd",
		  "acm",
		  "act",
		  "adg",
		  "adt",
		  "adts",
		  "adv",
		  "afc",
		  "agm",
		  "aifc",
		  "aiff",
		  "akp",
		  "alc",
		  "amr",
		  "als",
		  "amxd",
		  "ape",
		  "at3",
		  "band",
		  "caf",
		  "cda",
		  "cpr",
		  "dcf",
		  "dmsa",
		  "dmse",
		  "dss",
		  "emp",
		  "emx",
		  "flac",
		  "gpx",
		  "iff",
		  "kpl",
		  "m3u",
		  "m3u8",
		  "m4a",
		  "m4b",
		  "m4r",
		  "mid",
		  "midi",
		  "mod",
		  "mp3",
		  "mpa",
		  "mpga",
		  "nki",
		  "nra",
		  "ogg",
		  "omf",
		  "pcast",
		  "pls",
		  "ptf",
		  "ra",
		  "ram",
		  "rns",
		  "rx2",
		  "seq",
		  "sib",
		  "snd",
		  "stm",
		  "wav",
		  "wma"
	};

	public GarvevoHtmlBuilder(UtilityController utilityController) {
		this.utilityController = utilityController;
	}

	/**
	 * Copies each file whose path is still null and stores the returned path. If a copy throws,
	 * the later files are not attempted on that call, and the next call retries everything still
	 * null.
	 */
	private static void loadHTMLResources(UtilityController utilityController)
			throws AssetControllerException {
		if (ORMMA_SCRIPT_PATH == null)
			ORMMA_SCRIPT_PATH = utilityController.copyTextFromJarIntoAssetDir(
					MRAID_JAVA_SCRIPT_LIB_ALIAS, MRAID_JAVA_SCRIPT_LIB_SOURCE);

		if (JS_BRIDGE_SCRIPT_PATH == null)
			JS_BRIDGE_SCRIPT_PATH = utilityController
					.copyTextFromJarIntoAssetDir(
							MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_ALIAS,
							MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE);

		if (MRAID_SCRIPT_PATH == null)
			MRAID_SCRIPT_PATH = utilityController.copyTextFromJarIntoAssetDir(
					MRAID_CHECK_JAVA_SCRIPT_LIB_ALIAS,
					MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE);

		if (HTML_STUB_PATH == null)
			HTML_STUB_PATH = utilityController.copyTextFromJarIntoAssetDir(
					MRAID_HTML_STUB_ALIAS, MRAID_HTML_STUB_SOURCE);
	}
	
	public AdPath buildMraidCachedHtml(Context ctx, Ad ad,
			String localCachePath) throws IOException,
			com.garvevo.mobilesdk.bridge.controllers.AssetControllerException {

		loadHTMLResources(utilityController);

		/** READ THE HTML STUB FILE **/
		FileInputStream fis = new FileInputStream(HTML_STUB_PATH);
		String htmlStub = IOUtils.toString(fis);
		fis.close();
		// Runs before the page is written so the ad's cache resource list is filled as a side
		// effect; its errors are only logged, so the page is still produced.
		extractManifest(ad);

		// Stub placeholders {0} to {3} take the bridge script, the ormma script, the mraid script
		// and the ad markup, in that order. The stub itself is parsed as a MessageFormat pattern,
		// so any literal brace or apostrophe in it must be escaped for MessageFormat.
		String html = MessageFormat.format(htmlStub, "file://"
				+ JS_BRIDGE_SCRIPT_PATH, "file://" + ORMMA_SCRIPT_PATH,
				"file://" + MRAID_SCRIPT_PATH, getScriptTag(ad));
		File adFile = new File(localCachePath + "/ad.html");
		if (!adFile.exists())
			adFile.createNewFile();
		// FileWriter truncates any earlier ad.html, so each build replaces the previous page.
		FileWriter fw = new FileWriter(adFile);
		fw.write(html);
		fw.close();

		LOGGER.d("Saved ad locally as: " + adFile.getPath());

		// getPath is relative when localCachePath is relative, unlike the absolute path returned
		// alongside it.
		String serverPath = "file://" + adFile.getPath();
		return new AdPath(adFile.getAbsolutePath(), serverPath);
	}

	/**
	 * Extracts the manifest for the current ad , known blacklisted resources (videos) are excluded
	 * @param ad
	 */
	private void extractManifest(Ad ad) {
		// Any ad type other than GARVEVO_SIMPLE, including null, takes the rich path; all
		// exceptions stop here.
		try {			
			if (AdType.GARVEVO_SIMPLE.equals(ad.getAdType())) {
				extractManifestForSimpleAd(ad);
			} else {
				extractManifestForRichAd(ad);
			}
		} catch (Exception e) {
			LOGGER.e("Can not create the manifest file for: "
					+ ad.getResourcesPath(), e);
		}
	}

	/**
	 * Extracts the resources for the simple ad format
	 * @param ad
	 */
	private void extractManifestForSimpleAd(Ad ad) {
		// Every matching src is registered exactly as written, relative or absolute, and without
		// the extension check used for rich ads.
		Pattern imageRegExp = Pattern.compile(IMG_SRC_PATTERN);
		Matcher matcher = imageRegExp.matcher(ad.getHtml5Content());
		while (matcher.find()) {
			ad.addResourceForCaching(matcher.group(1));
		}
	}

	/**
	 * Extracts the resources for the rich ad format
	 * @param ad
	 */
	private void extractManifestForRichAd(Ad ad) {

		StringBuilder result = new StringBuilder();
		String baseUrl = ad.getManifestUrl();
		// A null or empty manifest URL adds no resources.
		if(baseUrl!=null && baseUrl.length()>0){
			LOGGER.d("BaseUrl has been found: " + baseUrl);
			
			// A client is built per call, with 1500 ms limits on connecting, on reading and on
			// obtaining a connection from the manager.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams, 1500);
			HttpConnectionParams.setConnectionTimeout(httpParams, 1500);
			ConnManagerParams.setTimeout(httpParams, 1500);
	
			DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry), httpParams);
			// The manifest is always the file ad.appcache directly under the base URL.
			String url = baseUrl + "/ad.appcache";
			HttpGet httpGet = new HttpGet(url);
			LOGGER.d("[HTTP GET manifest:] " + url);
			
			try {
				HttpResponse response = httpClient.execute(httpGet);
				// The body is read as UTF-8 whatever the status code; a body without a CACHE
				// MANIFEST line adds nothing, because collection never starts.
				String responseAsString = EntityUtils.toString(response.getEntity(), "UTF-8");
	
				StringReader reader = new StringReader(responseAsString);
				BufferedReader lineReader = new BufferedReader(reader);
				String line = "";
				
				boolean cacheSectionFound = false;
				List<String> blackList = Arrays.asList(NON_CACHEABLE_FILES);
				while ((line = lineReader.readLine()) != null) {
					line = line.trim();
					// Lines before the CACHE MANIFEST header are skipped. After it, blank lines and
					// comments are skipped, and only the lines of the CACHE section are resources.
					if ("CACHE MANIFEST".equalsIgnoreCase(line)) {	
						cacheSectionFound = true;
						continue;
					}
					if (line.length() == 0 || line.startsWith("#")) continue;
					// For example, after a "NETWORK:" or "FALLBACK:" header, entries are ignored
					// until a "CACHE:" header turns collection back on.
					if (line.endsWith(":")) { cacheSectionFound = "CACHE:".equalsIgnoreCase(line); continue; }
					
					if(cacheSectionFound) {
						String fileExtension;
						// The extension is the text after the last dot, when that dot is neither
						// the first nor the last character: "img/a.mp4" gives mp4 and is skipped,
						// while "a.mp4?v=2" gives "mp4?v=2", which is not in the list, so it is
						// cached.
						int dotLastIndex = line.lastIndexOf(".");
						if(dotLastIndex>0 && dotLastIndex < line.length()-1) {
							fileExtension = line.substring(dotLastIndex+1);
						} else {
							fileExtension = "";
						}
						
						/**BlackList check**/
						if(!blackList.contains(fileExtension)) {
							if (result.length() > 0) result.append("\n");
							String resourceURL = null;
							// Lines starting with "http" (which includes https) are used as
							// absolute URLs; any other line is joined to the base URL, adding a
							// slash only when the base lacks one, and a line reading literally
							// "null" is dropped.
							if(line.startsWith("http")) {
								resourceURL = line;	
							} else {
									resourceURL = line != null && !"null".equals(line) ? baseUrl + (baseUrl.endsWith("/")? "": "/") + line : null;						
							}
							
							if(resourceURL!=null) {
								ad.addResourceForCaching(resourceURL);	
							}
						} else {
							LOGGER.d("Blacklisted resource is ignored from caching: " + line);
						}
					}
				}
			} catch (Exception e) {
				LOGGER.w("Could not get the manifest file.", e);
			} finally {
				// Shutting down the manager releases this call's connections whether or not the
				// fetch succeeded.
				httpClient.getConnectionManager().shutdown();
			}
		}
		else {
			LOGGER.d("Empty manifest URL");
		}
	}	

	
	public String buildMraidHtml(Context ctx, Ad ad, int adViewHashCode) throws IOException,
			com.garvevo.mobilesdk.bridge.controllers.AssetControllerException {

		loadHTMLResources(utilityController);

		/** READ THE HTML STUB FILE **/
		File f = new File(HTML_STUB_PATH);
		FileReader reader = new FileReader(f);
		// Reads the stub in 1024-character chunks until read returns -1.
		char[] buff = new char[1024];
		int readCount = reader.read(buff);

		StringBuilder builder = new StringBuilder();
		while (readCount != -1) {
			builder.append(buff, 0, readCount);
			readCount = reader.read(buff);
		}
		reader.close();

		String scriptTag = getScriptTag(ad);

		LOGGER.d("Building html with: " + "mraidBridgeScriptPath="
				+ (JS_BRIDGE_SCRIPT_PATH == null ? "null"
						: JS_BRIDGE_SCRIPT_PATH) + "; mraidScriptPath:"
				+ (ORMMA_SCRIPT_PATH == null ? "null" : ORMMA_SCRIPT_PATH)
				+ "; mraidCheckScriptPath:"
				+ (MRAID_SCRIPT_PATH == null ? "null" : MRAID_SCRIPT_PATH)
				+ "; scriptTag:"
				+ (scriptTag == null ? "null" : scriptTag));

		String html = MessageFormat.format(builder.toString(), "file://"
				+ JS_BRIDGE_SCRIPT_PATH, "file://" + ORMMA_SCRIPT_PATH,
				"file://" + MRAID_SCRIPT_PATH, scriptTag);
		HtmlFileRepository fileRepo = new HtmlFileRepository(ctx);
		File adFile = fileRepo.createFile(adViewHashCode);
		if (!adFile.exists())
			adFile.createNewFile();
		FileWriter fw = new FileWriter(adFile);
		fw.write(html);
		fw.close();

		LOGGER.d("Saved ad locally as: " + adFile.getPath());

		return "file://" + adFile.getPath();
	}

	/**
	 * Content beginning exactly with "<script" is used as is; anything else, including "<SCRIPT"
	 * or leading whitespace, is wrapped in a text/javascript script element. Null content throws a
	 * NullPointerException.
	 */
	private String getScriptTag(Ad ad) {
		String htmlSnippet = ad.getHtml5Content();
		if (!htmlSnippet.startsWith("<script")) {
			// The content is a format argument, not part of the pattern, so braces or quotes
			// inside it are inserted verbatim.
			htmlSnippet = MessageFormat.format(HTML_SCRIPT_TAG, htmlSnippet);
		}
		return htmlSnippet;
	}

	public class AdPath {
		public String getLocalFilePath() {
			return localFilePath;
		}

		public String getCacheServerPath() {
			return cacheServerPath;
		}

		private String localFilePath;

		public AdPath(String localFilePath, String cacheServerPath) {
			super();
			this.localFilePath = localFilePath;
			this.cacheServerPath = cacheServerPath;
		}

		private String cacheServerPath;
	}
}
