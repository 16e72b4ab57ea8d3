package com.evlaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.evlaren.dto.LoginInfo;
import com.evlaren.stub.Backend;
import com.evlaren.util.Util;

import java.util.function.BooleanSupplier;

/** The stub backend, started once, waiting for the app's background HTTP answers, and the screens' views. */
public class TestSupport {
	private static Backend backend;

	/** The backend, emptied to its seed data; login state and preferences are cleared too. */
	public static Backend backend() throws Exception {
		if (backend == null)
			backend = new Backend(Backend.PORT).start();
		backend.reset();
		LoginInfo.logout();
		PreferenceManager.getDefaultSharedPreferences(context()).edit().clear().commit();
		return backend;
	}

	/** A user who joined and set a profile; returns the user's seq. */
	public static String user(Backend b, String id, String password, String nick) {
		return b.store.insert("user", "user_seq", "user_id", id, "passwords", password, "email", id + "@example.com",
				"nick_name", nick, "gender", "w", "age", "25", "area", "1", "self_introduce", "", "user_image", "",
				"company_yn", "N", "device_push_id", "").get("user_seq");
	}

	/** Logged in as the Login screen leaves it: the preferences that each screen restores. */
	public static void loggedIn(Backend b, String id, String password, String nick) {
		String seq = user(b, id, password, nick);
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("login_id", id)
				.putString("login_pwd", Util.SeedEncrypt(password)).putString("login_seq", seq).putBoolean("login_isLogin", true)
				.putString("login_nick", nick).putString("login_age", "25").putString("login_area", "1").commit();
		LoginInfo.isLogin = true;
		LoginInfo.id = id;
		LoginInfo.seq = seq;
		LoginInfo.nick = nick;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (the answers come from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	/** The screen that the intent starts, which must be of the given class. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent that the screen started last, which must open the given class. */
	public static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The list's row as its adapter draws it. */
	public static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}
}
