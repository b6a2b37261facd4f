/*
 * Each accepted connection is served on its own daemon thread, which reads one request, writes one
 * HTTP/1.0 response marked Connection: close, and closes the socket. Only GET with a target is
 * answered; the body comes from findLocalFile, from a network fetch of the rebuilt URL, or is a
 * 404. The sessions share currentAd through a volatile field, so a request uses whichever ad was
 * set last. stop() closes the server socket, which makes accept throw and ends the loop, then
 * waits for that thread.
 */
package com.garvevo.mobilesdk.cache;

import com.garvevo.mobilesdk.io.IOUtils;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Resource;
import com.garvevo.mobilesdk.persistence.PersistenceClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;

/**
 * The small HTTP server that CacheServer sets as the WebView's proxy below API 11. A request for a
 * resource cached for the current ad is answered from its local file, a path under the root
 * folder from that file; everything else is fetched from the network and passed on. The
 * constructor binds the port (BindException when it is taken) and serves on a daemon thread.
 */
public class NanoHTTPD {
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(NanoHTTPD.class);

	private final ServerSocket serverSocket;
	private final File rootDir;
	private final Thread serverThread;
	/**
	 * Volatile because setCurrentAd runs on another thread from the sessions that read it.
	 */
	private volatile Ad currentAd;

	public NanoHTTPD(int port, File wwwroot) throws IOException {
		this.rootDir = wwwroot;
		serverSocket = new ServerSocket(port);
		serverThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						// Blocks until a client connects, and throws once stop() has closed the
						// socket.
						final Socket socket = serverSocket.accept();
						Thread session = new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
						// Daemon threads, so open sessions do not keep the process alive.
						session.setDaemon(true);
						session.start();
					}
				} catch (IOException e) {
					// the socket was closed by stop()
				}
			}
		}, "NanoHTTPD");
		serverThread.setDaemon(true);
		serverThread.start();
	}

	public void setCurrentAd(Ad ad) {
		currentAd = ad;
	}

	public void stop() {
		try {
			serverSocket.close();
			// Returns once the accept loop has left after the close above.
			serverThread.join();
		} catch (Exception e) {
			LOGGER.w("Could not stop the server.", e);
		}
	}

	private void serve(Socket socket) {
		try {
			// ISO-8859-1 maps each byte to one char, so header bytes are read unchanged.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String requestLine = in.readLine();
			String host = null;
			String line;
			// Headers are read up to the blank line or the end of the stream; only Host is kept
			// and any request body is never read.
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("host:")) {
					host = line.substring(5).trim();
				}
			}
			OutputStream out = socket.getOutputStream();
			// For example, "GET /a.png HTTP/1.1" splits into three parts; an empty request gives
			// none and gets 405.
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			if (parts.length < 2 || !"GET".equals(parts[0])) {
				respond(out, "405 Method Not Allowed", "text/plain", null, -1);
			} else {
				String target = parts[1];
				String url = target.startsWith("http") ? target : (host != null ? "http://" + host + target : target);
				File file = findLocalFile(url, target);
				if (file != null) {
					respond(out, "200 OK", mimeType(file.getName()), new FileInputStream(file), file.length());
				} else if (url.startsWith("http")) {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					int status = connection.getResponseCode();
					// From 400 upward the error stream is relayed; when it is null only the header
					// is sent, and an unknown length of -1 leaves out Content-Length.
					InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					respond(out, status + " " + connection.getResponseMessage(), connection.getContentType(), body,
							connection.getContentLength());
				} else {
					respond(out, "404 Not Found", "text/plain", null, -1);
				}
			}
			out.flush();
		} catch (Exception e) {
			LOGGER.w("Could not serve a request.", e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private File findLocalFile(String url, String target) throws Exception {
		// The volatile field is read once so the check and the lookup use the same ad.
		Ad ad = currentAd;
		if (ad != null) {
			// The lookup uses the full URL, and the file is used only if it still exists on disk.
			Resource resource = PersistenceClient.getResourceDAO().geResourceForURL(ad, url);
			if (resource != null && new File(resource.getLocalPath()).isFile()) {
				return new File(resource.getLocalPath());
			}
		}
		// Only path targets map to rootDir, URL-decoded so that "%20" becomes a space.
		if (target.startsWith("/")) {
			File file = new File(rootDir, URLDecoder.decode(target, "UTF-8"));
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	private static void respond(OutputStream out, String status, String mime, InputStream body, long length) throws IOException {
		StringBuilder header = new StringBuilder("HTTP/1.0 ").append(status).append("\r\n");
		if (mime != null) {
			header.append("Content-Type: ").append(mime).append("\r\n");
		}
		if (length >= 0) {
			header.append("Content-Length: ").append(length).append("\r\n");
		}
		header.append("Connection: close\r\n\r\n");
		out.write(header.toString().getBytes("ISO-8859-1"));
		// The body is closed even when copying fails.
		if (body != null) {
			try {
				IOUtils.copy(body, out);
			} finally {
				body.close();
			}
		}
	}

	private static String mimeType(String name) {
		// Extensions match in any case; an unknown one gets application/octet-stream.
		String lower = name.toLowerCase();
		if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html";
		if (lower.endsWith(".js")) return "application/javascript";
		if (lower.endsWith(".css")) return "text/css";
		if (lower.endsWith(".png")) return "image/png";
		if (lower.endsWith(".gif")) return "image/gif";
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
		return "application/octet-stream";
	}
}
