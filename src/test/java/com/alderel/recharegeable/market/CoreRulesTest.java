/*
 * Checks the HTTP queue, the channel lookup, POST encoding and quitting the app against a small
 * local HttpServer rather than the shared one. serve starts that server with a fixed status and
 * reply, records every request body in received in arrival order, and sets up the app's file cache
 * paths; stopLocal shuts the server after each test. The HTTP tests queue HttpRequest objects on a
 * new HttpUtil, then use waitUntil to wait for their callbacks on the main looper.
 */
package com.alderel.recharegeable.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alderel.recharegeable.market.activity.AboutActivity;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.RechargeApplication;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.http.HttpUtil;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.NetWork;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Rules of the core classes that the jobs rest on. */
public class CoreRulesTest extends AppTestCase {
	/**
	 * Stays null until serve is called, so stopLocal skips tests that never start a server.
	 */
	private HttpServer local;
	/** The bodies of the requests that the local server received, in order. */
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void stopLocal() {
		if (local != null) {
			// stop(0) closes at once instead of waiting for open exchanges to finish.
			local.stop(0);
		}
	}

	/** Starts a server on this machine that answers every request with status and reply; returns its URL. */
	private String serve(int status, String reply) throws Exception {
		// Port 0 picks a free port; the context on "/" sends every path, such as /icon.png or
		// /buy, to the one handler.
		local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		local.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read before replying, so a request's body is recorded even when
			// the reply is an error.
			ex.getRequestBody().transferTo(body);
			received.add(body.toString(StandardCharsets.UTF_8));
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			// With HttpServer a length of 0 means a chunked body, so an empty reply sends -1,
			// which means no body at all.
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		local.start();
		// The requests write their answers under these cache folders, so the paths must be set
		// before a test builds file names from them.
		FileCache.initAllSavePath(app, "1001");
		return "http://127.0.0.1:" + local.getAddress().getPort();
	}

	/** A failing GET with a second GET of the same URL queued behind it: retries run, both hear the end. */
	@Test
	public void retriedGetAnswersTheQueuedSameUrlGet() throws Exception {
		// A 500 status with an empty body makes every attempt fail.
		String url = serve(500, "") + "/icon.png";
		final List<Integer> codes = new ArrayList<Integer>();
		HttpFinishCallback callback = new HttpFinishCallback() {
			public void finishCallback(HttpRequest request, int state) {
				codes.add(state);
			}
		};
		HttpUtil http = new HttpUtil();
		// Both GETs use the same URL but save to different files.
		for (String name : new String[] { "a.png", "b.png" }) {
			HttpRequest get = new HttpRequest(app, url, FileCache.getImagesFolderPath() + name, 1);
			get.setCallback(callback);
			http.addHttpTask(get);
		}
		waitUntil("both GETs to answer", () -> codes.size() == 2);
		// Only three requests reach the server in all, so the queued GET sends none of its own;
		// both callbacks get the same final state 3.
		assertEquals(3, received.size());
		assertEquals(3, (int) codes.get(0));
		assertEquals(3, (int) codes.get(1));
	}

	/** The first of two same-URL GETs is cancelled: the queued one starts and answers. */
	@Test
	public void cancelledGetStartsTheQueuedSameUrlGet() throws Exception {
		String url = serve(200, "icon") + "/icon.png";
		final List<HttpRequest> answered = new ArrayList<HttpRequest>();
		final List<Integer> codes = new ArrayList<Integer>();
		HttpFinishCallback callback = new HttpFinishCallback() {
			public void finishCallback(HttpRequest request, int state) {
				answered.add(request);
				codes.add(state);
			}
		};
		HttpRequest first = new HttpRequest(app, url, FileCache.getImagesFolderPath() + "a.png", 1);
		HttpRequest second = new HttpRequest(app, url, FileCache.getImagesFolderPath() + "b.png", 1);
		first.setCallback(callback);
		second.setCallback(callback);
		HttpUtil http = new HttpUtil();
		http.addHttpTask(first);
		http.addHttpTask(second);
		// The first GET is stopped right after both are queued; the only answer the test waits for
		// is the second one's.
		http.stopOneRequest(first);
		waitUntil("the queued GET to answer", () -> codes.size() == 1);
		assertEquals(second, answered.get(0));
		assertEquals(0, (int) codes.get(0));
		// The saved b.png shows that the second request got through to its file, not only to its
		// callback.
		assertTrue(new File(FileCache.getImagesFolderPath() + "b.png").exists());
	}

	/** An installed package that declares no meta-data has channel "0", as one without the key. */
	@Test
	public void channelOfAPackageWithoutMetaData() {
		// The package has an ApplicationInfo, but its metaData stays null; getChannel must treat
		// that the same as a missing key.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).installPackage(other);
		assertEquals("0", PhoneStateUtils.getChannel(app, "com.example.other"));
	}

	/** Each POST path (a JSON body, a form with fields, NetWork's JSON post) sends Chinese text as UTF-8. */
	@Test
	public void postBodyKeepsChineseText() throws Exception {
		String url = serve(200, "{\"result\":\"200\"}") + "/buy";
		String json = "{\"type_name\":\"骏网一卡通\"}";
		String file = FileCache.getTempFilesFolderPath() + "order.json";
		// There is one array slot per request because the anonymous callbacks can change only a
		// captured final array; -1 means not answered yet.
		final int[] code = { -1, -1 };
		// Mode 0 with a body sends the JSON as the POST body and saves the reply to file, which is
		// read back below.
		HttpRequest post = new HttpRequest(app, url, file, 0, json);
		post.setCallback(new HttpFinishCallback() {
			public void finishCallback(HttpRequest request, int state) {
				code[0] = state;
			}
		});
		new HttpUtil().addHttpTask(post);
		waitUntil("the POST to answer", () -> code[0] != -1);
		assertEquals(0, code[0]);
		// The recorded body, decoded as UTF-8, must equal the JSON that was sent, so any other
		// encoding of the Chinese text fails here.
		assertEquals(json, received.get(0));
		assertEquals("200", JsonUtils.getJsonFromFile(file).getString("result"));

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("content", "充值很方便");
		// Mode 2 with a field map sends a multipart form; the check looks for the field's name
		// line, a blank line and then its UTF-8 value.
		HttpRequest form = new HttpRequest(app, url, null, FileCache.getTempFilesFolderPath() + "form.json", 2, "image", params);
		form.setCallback(new HttpFinishCallback() {
			public void finishCallback(HttpRequest request, int state) {
				code[1] = state;
			}
		});
		new HttpUtil().addHttpTask(form);
		waitUntil("the form to answer", () -> code[1] != -1);
		assertEquals(0, code[1]);
		assertTrue(received.get(1), received.get(1).contains("name=\"content\"\r\n\r\n充值很方便\r\n"));

		// NetWork.httpPost returns the reply text directly instead of through a callback, and its
		// request is the third one the server records.
		assertEquals("{\"result\":\"200\"}", NetWork.getInstance().httpPost(app, url, json));
		assertEquals(json, received.get(2));
	}

	/** Quitting with two screens open records the app's quit once. */
	@Test
	public void quitWithTwoScreensRecordsOneQuit() {
		ActivityController<AboutActivity> first = Robolectric.buildActivity(AboutActivity.class).setup();
		ActivityController<AboutActivity> second = Robolectric.buildActivity(AboutActivity.class).setup();
		// quitApp is called while both screens are still alive; destroying them afterwards must
		// not record another quit.
		RechargeApplication.getContext().quitApp(app);
		first.pause().stop().destroy();
		second.pause().stop().destroy();
		int quits = 0;
		Intent service;
		// getNextStartedService removes each intent it returns, so the loop drains every service
		// start and counts only the quit action.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if ("action_app_quit".equals(service.getAction())) {
				quits++;
			}
		}
		assertEquals(1, quits);
	}
}
