package com.talletra.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletra.android.activities.FileDialog;
import com.talletra.android.activities.SnapTheMusicActivity;
import com.talletra.android.utils.SnapManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * The phone's part in the tests: an SD card with room on it, a media player that knows how long
 * a file plays, the user's taps, and a surface that can be drawn on.
 */
public class Phone {

	public static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		SnapManager.theB = null;
		SnapManager.snapnotes = null;
		SnapManager.stafflines = null;
		SnapManager.CombinedSnapList = null;
		SnapManager.ImportFileName = "";
		SnapManager.SnapFileName = "";
		SnapManager.CLEF = 0;
		SnapManager.KEY = 0;
		SnapManager.musicView = 0;
	}

	public static SnapTheMusicActivity start() {
		SnapTheMusicActivity a = Robolectric.buildActivity(SnapTheMusicActivity.class).setup().get();
		idle();
		return a;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the menu item with the last title, reached through the submenus with the titles before
	 * it.
	 */
	public static void tap(Activity a, String... titles) {
		android.view.Menu menu = actionMenu(a.getWindow().getDecorView()).getMenu();
		MenuItem item = null;
		for (String title : titles) {
			item = null;
			for (int i = 0; item == null && i < menu.size(); i++)
				if (menu.getItem(i).getTitle().toString().equals(title))
					item = menu.getItem(i);
			if (item.hasSubMenu())
				menu = item.getSubMenu();
		}
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	public static ActionMenuView actionMenu(View v) {
		if (v instanceof ActionMenuView)
			return (ActionMenuView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ActionMenuView found = actionMenu(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Answers the FileDialog that a started: taps the entry with this name, or, if there is none,
	 * types the name and taps Create. Returns the path chosen.
	 */
	public static String choose(Activity a, String name) {
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FileDialog.class.getName(), intent.getComponent().getClassName());
		FileDialog fd = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
		ListView list = (ListView) fd.findViewById(R.id.fdList);
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).equals(name))
				position = i;
		if (position != -1) {
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		} else {
			((TextView) fd.findViewById(R.id.fdFileName)).setText(name);
			fd.findViewById(R.id.fdButtonCreate).performClick();
		}
		Intent result = shadowOf(fd).getResultIntent();
		shadowOf(a).receiveResult(intent, shadowOf(fd).getResultCode(), result);
		idle();
		return result == null ? null : result.getStringExtra("RESULT_PATH");
	}

	/**
	 * Copies a test resource into the folder.
	 */
	public static File copy(String resource, File dir) throws Exception {
		File f = new File(dir, resource);
		try (InputStream in = Phone.class.getResourceAsStream("/" + resource);
				FileOutputStream out = new FileOutputStream(f)) {
			in.transferTo(out);
		}
		return f;
	}

	/**
	 * Imports the staff picture of the tests: F4 G4 A4 B4 C5 quarters, then a dotted D5.
	 */
	public static void importStaff(Activity a) throws Exception {
		copy("staff.png", new File(SnapManager.BaseDir));
		tap(a, "Import");
		choose(a, "staff.png");
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Gives the view's own drawing a surface: its holder's lockCanvas draws on the bitmap returned.
	 */
	public static Bitmap giveCanvas(SurfaceView view) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(Phone.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		Field f = view.getClass().getDeclaredField("mSurfaceHolder");
		f.setAccessible(true);
		f.set(view, holder);
		return bitmap;
	}
}
