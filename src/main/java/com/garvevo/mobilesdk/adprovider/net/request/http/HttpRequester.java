/*
 * Sends blocking HTTP GETs and can save a response body to a file. Both public GETs build the
 * request with createGet, which copies the caller's headers, then run it through execute, which
 * applies the timeouts and the redirect handler fixed at construction. performGet also adds the
 * WebView user agent when the caller gave none. downloadFile reuses performHttpGet, requires
 * status 200 and streams the body to disk. Every failure, from a malformed URL to a network error,
 * surfaces as HttpRequesterException.
 */
package com.garvevo.mobilesdk.adprovider.net.request.http;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.UserAgentProvider;
import com.garvevo.mobilesdk.io.IOUtils;
import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Plain HTTP GETs and file downloads over Apache HttpClient. A response is returned whatever its
 * status; callers check it. Blocks: never call it on the UI thread.
 */
public class HttpRequester {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(HttpRequester.class);
    /**
     * Used for both the connection timeout and the socket read timeout, so a stalled read also
     * fails after ten seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private static final String USER_AGENT_HEADER = "User-Agent";

    private final RedirectHandler redirectHandler;

    public HttpRequester() {
        this(null);
    }

    /**
     * @param redirectHandler decides on redirects, e.g. one that refuses them for tracking calls
     */
    public HttpRequester(RedirectHandler redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    /**
     * GET with the WebView's user agent (once UserAgentProvider is initialised) and the given
     * headers, which may be null.
     */
    public HttpResponse performGet(Context context, String url, Map<String, String> headers) throws HttpRequesterException {
        HttpGet get = createGet(url, headers);
        // Caller headers were copied first, so a caller's User-Agent wins; without a static
        // context no agent is looked up.
        if (UserAgentProvider.getStaticContext() != null && !get.containsHeader(USER_AGENT_HEADER)) {
            String userAgent = UserAgentProvider.getInstance().getUserAgent();
            if (userAgent != null) {
                get.setHeader(USER_AGENT_HEADER, userAgent);
            }
        }
        return execute(get);
    }

    /**
     * GET with the given headers only, which may be null.
     */
    public HttpResponse performHttpGet(String url, Map<String, String> headers) throws HttpRequesterException {
        return execute(createGet(url, headers));
    }

    /**
     * Downloads the URL into targetDir under the last segment of its path (the extension is kept)
     * and returns the file's absolute path.
     */
    public String downloadFile(String url, String targetDir) throws HttpRequesterException {
        HttpResponse response = performHttpGet(url, null);
        int status = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        // Any status but 200, redirects included, and a bodiless response fail before anything is
        // written.
        if (status != 200 || entity == null) {
            throw new HttpRequesterException("Download failed: " + status + " for " + url);
        }
        File dir = new File(targetDir);
        // The mkdirs result is not checked; if the folder cannot be made, opening the output
        // stream throws and is reported below as a failed download.
        dir.mkdirs();
        File target = new File(dir, fileNameFor(url));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = entity.getContent();
            // An existing file with the same name is overwritten.
            out = new FileOutputStream(target);
            IOUtils.copy(in, out);
        } catch (IOException e) {
            throw new HttpRequesterException("Download failed: " + url, e);
        } finally {
            close(in);
            close(out);
        }
        return target.getAbsolutePath();
    }

    private String fileNameFor(String url) {
        String path = url;
        // Query and fragment are cut first: for a/b/clip.mp4?x=1#t the earlier of '?' and '#' is
        // at index 12, leaving a/b/clip.mp4, whose last segment clip.mp4 becomes the name.
        int cut = indexOfAny(path, '?', '#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        // A URL ending in a slash yields an empty segment, so a fixed name is used instead.
        if (name.length() == 0) {
            name = "index.html";
        }
        return name;
    }

    private static int indexOfAny(String s, char a, char b) {
        int i = s.indexOf(a);
        int j = s.indexOf(b);
        // Returns the smaller index, or the one that was found, or -1 if neither occurs; '?' at 5
        // and no '#' gives 5.
        return i < 0 ? j : (j < 0 ? i : Math.min(i, j));
    }

    private HttpGet createGet(String url, Map<String, String> headers) throws HttpRequesterException {
        HttpGet get;
        try {
            get = new HttpGet(url);
        } catch (IllegalArgumentException e) {
            throw new HttpRequesterException("Invalid URL: " + url, e);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                get.setHeader(header.getKey(), header.getValue());
            }
        }
        return get;
    }

    private HttpResponse execute(HttpGet get) throws HttpRequesterException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        DefaultHttpClient client = new DefaultHttpClient(params);
        // With no handler the client's default redirect handling applies.
        if (redirectHandler != null) {
            client.setRedirectHandler(redirectHandler);
        }
        LOGGER.d("[HTTP GET:] " + get.getURI());
        try {
            return client.execute(get);
        } catch (Exception e) {
            throw new HttpRequesterException("Request failed: " + get.getURI(), e);
        }
    }

    /**
     * Close failures are swallowed so closing the output still runs after the input fails and the
     * download result stands.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
