/*
 * Starts a local HttpServer before each test and stops it after. /echo records the method and
 * body, /upload records each multipart part, and /missing answers 404. Each test calls
 * DeviceBridge or DownloadBridge and compares the server's record in seen with what was sent. The
 * synchronous calls return a result string, while asynchronous downloads report through
 * NativeGame.CALLS, which outcome() waits for.
 */
package com.prirolia.waochi.lib.devicebridge.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirolia.waochi.GameTestBase;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;
import org.cocos2dx.cpp.NativeGame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HTTP requests and downloads against a server on 127.0.0.1 that the test starts. */
public class HttpTest extends GameTestBase {
	private static final String BODY = "hello world";
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	private volatile String seen;
	private File dir;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which base then reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			seen = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply(exchange, 200, BODY);
		});
		server.createContext("/upload", exchange -> {
			StringBuilder sb = new StringBuilder();
			try {
				FileItemIterator items = new FileUpload().getItemIterator(context(exchange));
				while (items.hasNext()) {
					FileItemStream item = items.next();
					// A form field is recorded as name=value; and a file part as
					// name=filename:contentType:content; so one string shows both order and
					// content.
					sb.append(item.getFieldName()).append('=').append(item.isFormField() ? "" : item.getName() + ":" + item.getContentType() + ":")
							.append(Streams.asString(item.openStream(), "UTF-8")).append(';');
				}
			} catch (Exception e) {
				// A parse failure ends up in seen, so the assertion message shows it.
				sb.append(e);
			}
			seen = sb.toString();
			reply(exchange, 200, BODY);
		});
		server.createContext("/missing", exchange -> reply(exchange, 404, "no"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		dir = activity.getCacheDir();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Adapts the exchange to commons-fileupload; a length of -1 means unknown, so parsing runs to
	 * the closing boundary.
	 */
	private static RequestContext context(HttpExchange exchange) {
		return new RequestContext() {
			public String getCharacterEncoding() { return "UTF-8"; }
			public String getContentType() { return exchange.getRequestHeaders().getFirst("Content-Type"); }
			public int getContentLength() { return -1; }
			public InputStream getInputStream() { return exchange.getRequestBody(); }
		};
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private File upload() throws Exception {
		File png = new File(dir, "pic.png");
		// U+0089 encodes to two UTF-8 bytes, and the server reads the content back as UTF-8, so
		// the string round-trips.
		Files.write(png.toPath(), "\u0089PNG-bytes".getBytes(StandardCharsets.UTF_8));
		return png;
	}

	@Test
	public void requestsNowSaveTheBodyAndAnswerTheResponse() throws Exception {
		String out = new File(dir, "get.txt").getPath();
		// 200 is the status, the content type arrives without its charset parameter, and 11 is the
		// byte length of BODY; a success starts with 1.
		assertEquals("1:200:text/plain:4:11", DeviceBridge.downloadURLGet(base + "/echo", out));
		assertEquals("GET ", seen);
		assertEquals(BODY, read(out));

		assertEquals("1:200:text/plain:4:11", DeviceBridge.downloadURLPost(base + "/echo", "a=1&b=2", out));
		assertEquals("POST a=1&b=2", seen);

		String png = upload().getPath();
		// An empty value gives an empty field, and "eq=a=b" splits only at the first '='; the file
		// goes up with its base name and an image/png type.
		assertEquals("1:200:text/plain:4:11", DeviceBridge.downloadURLWithFile(base + "/upload", "name=taro&age=7&memo=&eq=a=b", "pic=" + png, out));
		assertEquals("name=taro;age=7;memo=;eq=a=b;pic=pic.png:image/png:\u0089PNG-bytes;", seen);
		assertEquals(BODY, read(out));

		// A 404 response starts the result with 0.
		assertTrue(DeviceBridge.downloadURLGet(base + "/missing", out).startsWith("0:"));
	}

	@Test
	public void multipartWithoutFieldsOrWithTwoFilesArrivesExactly() throws Exception {
		String png = upload().getPath();
		File txt = new File(dir, "note.txt");
		Files.write(txt.toPath(), "line1\r\nline2".getBytes(StandardCharsets.UTF_8));
		// An empty field string sends only the files, which are separated by &; the CRLF inside
		// note.txt must arrive unchanged.
		DeviceBridge.downloadURLWithFile(base + "/upload", "", "a=" + png + "&b=" + txt.getPath(), new File(dir, "o").getPath());
		assertEquals("a=pic.png:image/png:\u0089PNG-bytes;b=note.txt:text/plain:line1\r\nline2;", seen);
	}

	/** Runs the GL queue until the download thread has handed over its outcome. */
	private String outcome() throws InterruptedException {
		// Polls for up to 500 rounds of 10 ms, running the main looper each time, until NativeGame
		// has recorded a call.
		for (int i = 0; i < 500 && NativeGame.CALLS.isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
		return calls();
	}

	@Test
	public void downloadsCompleteWithProgressOrReportAnError() throws Exception {
		String out = new File(dir, "dl.txt").getPath();
		DownloadBridge.download(base + "/echo", out, "id-get", 5f);
		// The request runs on another thread, so the test waits until the server has seen it.
		for (int i = 0; i < 500 && seen == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("GET ", seen);
		assertEquals("[returnCompletedCpp(id-get)]", outcome());
		assertEquals(BODY, read(out));
		// After completion, the current and total byte counts both equal the 11-byte body.
		assertEquals(11f, DownloadBridge.getCurrentByte("id-get"), 0f);
		assertEquals(11f, DownloadBridge.getTotalByte("id-get"), 0f);

		// The extra field string makes this a POST, which /echo records along with its body.
		DownloadBridge.download(base + "/echo", out, "id-post", 5f, "x=1");
		assertEquals("[returnCompletedCpp(id-post)]", outcome());
		assertEquals("POST x=1", seen);
		assertEquals(11f, DownloadBridge.getCurrentByte("id-post"), 0f);
		assertEquals(11f, DownloadBridge.getTotalByte("id-post"), 0f);

		// Fields plus a file spec go up as multipart; an empty field string with a file sends only
		// the file part.
		DownloadBridge.download(base + "/upload", out, "id-multi", 5f, "x=1&y=", "f=" + upload().getPath());
		assertEquals("[returnCompletedCpp(id-multi)]", outcome());
		assertEquals("x=1;y=;f=pic.png:image/png:\u0089PNG-bytes;", seen);
		DownloadBridge.download(base + "/upload", out, "id-file", 5f, "", "f=" + upload().getPath());
		assertEquals("[returnCompletedCpp(id-file)]", outcome());
		assertEquals("f=pic.png:image/png:\u0089PNG-bytes;", seen);

		int closedPort;
		// Binding and then closing yields a port that nothing listens on, so the connection fails
		// and the download reports an error.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		DownloadBridge.download("http://127.0.0.1:" + closedPort + "/none", out, "id-err", 5f);
		assertEquals("[returnErrorCpp(id-err)]", outcome());
	}
}
