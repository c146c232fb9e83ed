/*
 * Runs the app from WelcomeActivity to MainActivity, printing each screen's visible texts and
 * saving it as a PNG. It then runs the services the app started, so the statistics upload at start
 * reaches the server. NATIVE graphics mode is needed for draw to produce real pixels in the saved
 * images.
 */
package com.alderel.recharegeable.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.WelcomeActivity;
import com.alderel.recharegeable.market.push.PushService;
import com.alderel.recharegeable.market.statistic.StatisticService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README: mvn test -Pstart): the stand-in server, then the app from its launcher
 * screen to the home screen under Robolectric, printing each screen's texts and saving a PNG of each
 * in target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
	@Test
	public void start() throws Exception {
		// Printed first so the server's port can be read from the output.
		System.out.println("stand-in server on port " + server.port());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show("1-welcome", welcome);
		// The welcome screen starts MainActivity on its own once its requests finish.
		waitUntil("the home screen", () -> {
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
		});
		MainActivity home = follow(MainActivity.class);
		// The condition depends only on the clock, so this is a fixed three-second pause that lets
		// the banner and grid images load before the screenshot.
		long end = System.currentTimeMillis() + 3000;
		waitUntil("the banner and grid icons", () -> System.currentTimeMillis() > end);
		show("2-home", home);
		// the host's part: it runs the services the app started (statistics upload at start, push)
		Service stats = null;
		// Robolectric records started services but does not run them. All StatisticService intents
		// go to one instance, created on the first intent, while each PushService intent gets a
		// fresh service.
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (intent.getComponent().getClassName().equals(StatisticService.class.getName())) {
				stats = stats != null ? stats : Robolectric.buildService(StatisticService.class, intent).create().get();
				stats.onStartCommand(intent, 0, 0);
			} else if (intent.getComponent().getClassName().equals(PushService.class.getName())) {
				Robolectric.buildService(PushService.class, intent).create().startCommand(0, 0);
			}
		}
		// Waits until the server has recorded at least one statistics upload, then prints what it
		// received.
		waitUntil("the statistics upload at start", () -> !server.statistics().isEmpty());
		System.out.println("statistics uploaded at start: " + server.statistics());
	}

	static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
		// Each side is at least 1, because Bitmap.createBitmap rejects zero sizes before layout
		// has measured the root.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		// Draws the whole decor view, including the title area, into the bitmap, then writes it as
		// PNG. PNG is lossless, so the quality of 100 does not change it.
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void collectTexts(View view, StringBuilder texts) {
		// A view that is GONE or INVISIBLE is skipped together with its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels are collected along with plain texts.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
