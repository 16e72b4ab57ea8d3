package com.evlaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.evlaren.dto.LoginInfo;
import com.evlaren.stub.Backend;

import java.util.function.BooleanSupplier;

/** The stub backend, started once, and waiting for the app's background HTTP answers. */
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
}
