/*
 * Drives the activation launcher end to end under Robolectric. Each test clears the process-wide
 * singletons and seeds shared preferences to look like a new, returning or registered device. It
 * then launches ActivationActivity and pumps the main looper until the status line settles.
 * Private fields (the status view, the session instance and its retry delay) are read by
 * reflection, so renaming them breaks these tests. The flows covered are the first-run refusal,
 * the code and MAC checks, a stored playlist handing over to MainActivity and back on logout, and
 * a remote reload that records a failed acknowledgement.
 */
package com.veltavia.syrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotec.app.MainActivity;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import launch.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1 to 4 from the launcher, against the licence server stand-in (which always refuses). */
@RunWith(RobolectricTestRunner.class)
public class ActivationFlowTest {
    /**
     * The form is expected to show the first 12 hex digits of this id in colon pairs:
     * "021234567890" becomes "02:12:34:56:78:90".
     */
    static final String DEVICE = "0212345678901234567890abcdef1234";
    /**
     * Used both in the stored playlist JSON and as flutter.active, so the active id names a stored
     * entry.
     */
    static final String PLAYLIST = "es-0123456789abcdef0123456789abcdef";
    /**
     * The status every refused device check settles on, whether it came from the MAC check or from
     * enrolment.
     */
    static final String PAUSED = "التفعيل متوقف مؤقتًا من اللوحة.";
    Application app;

    /**
     * Runs before every test, so each test starts with fresh singletons and the shared setup.
     */
    @Before
    public void setUp() throws Exception {
        // A fresh start of the app in each test: the process-wide watchers are not yet installed.
        for (Class<?> type : new Class<?>[] {ActivationSession.class, RemoteSync.class}) {
            // Static fields outlive a single test, so both singletons are reset to null to make
            // the next use create them again.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        StandIns.up();
        app = RuntimeEnvironment.getApplication();
        // Needs the application, so it comes after getApplication.
        StandIns.device(app);
    }

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Checks the condition first and returns at once if it already holds; otherwise it idles the
     * main looper so posted callbacks run. It sleeps 10 ms per pass so background work can
     * progress, and fails with "timed out" after 20 seconds.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Depth-first, pre-order walk collecting the text of every TextView (buttons and edit fields
     * included). The order matters where a whole list is compared with assertEquals.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * A status view that is not yet created reads as "", which launch treats as not settled.
     */
    static String status(Activity screen) {
        try {
            Field field = ActivationActivity.class.getDeclaredField("status");
            field.setAccessible(true);
            TextView status = (TextView) field.get(screen);
            return status == null ? "" : status.getText().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher; checks the loading screen comes first and waits for the form's settled status. */
    ActivityController<ActivationActivity> launch(Intent intent) {
        // create() runs only onCreate, so at this point the loading text must be the only text in
        // the window.
        ActivityController<ActivationActivity> launcher = Robolectric.buildActivity(ActivationActivity.class, intent).create();
        assertEquals(List.of("جارٍ فتح التطبيق…"), texts(launcher.get().getWindow().getDecorView()));
        launcher.start().resume().visible();
        // Settled means the launcher handed off and is finishing, or the status is non-empty and
        // not one of the in-progress messages, which start with the same word.
        await(() -> launcher.get().isFinishing() || !status(launcher.get()).isEmpty() && !status(launcher.get()).startsWith("جارٍ"));
        return launcher;
    }

    void returningDevice(boolean registered) throws Exception {
        // The UI's stored device id lives in FlutterSharedPreferences under the "flutter." prefix.
        prefs("FlutterSharedPreferences").edit().putString("flutter.deviceId", DEVICE).commit();
        if (registered) {
            // The registered identity is computed with StableDevice.key from the Android id, the
            // package name and the SHA-256 hex of the first signing certificate. The test then
            // stores it as if the device had enrolled earlier.
            byte[] signature = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray();
            String key = StableDevice.key(StandIns.ANDROID_ID, app.getPackageName(),
                    StableDevice.hex(MessageDigest.getInstance("SHA-256").digest(signature)));
            prefs("adam_activation").edit().putString("registered_identity", key).commit();
        }
    }

    @Test
    public void launcherShowsFormWithStoredDeviceAndCachedContactCards() throws Exception {
        // First run: the identity lookup is refused, so the form comes up without a device.
        ActivityController<ActivationActivity> first = launch(null);
        // With no stored device id the identity lookup fails, and the id is not written back.
        assertEquals("تعذر قراءة التخزين الآمن. بياناتك محفوظة؛ أعد فتح التطبيق دون حذفها.", status(first.get()));
        assertEquals("", prefs("FlutterSharedPreferences").getString("flutter.deviceId", ""));
        first.pause().stop().destroy();

        returningDevice(false);
        ActivityController<ActivationActivity> launcher = launch(null);
        ActivationActivity screen = launcher.get();
        // View ids 106001, 106002 and 106003 are the code field, the code button and the
        // device-check button as these tests use them.
        assertEquals("كود التفعيل", ((EditText) screen.findViewById(106001)).getHint().toString());
        assertTrue(texts(screen.getWindow().getDecorView()).contains("02:12:34:56:78:90"));
        // Contact cards arrive after the form settles, so the test waits for the last card's text
        // before checking all four.
        await(() -> texts(screen.getWindow().getDecorView()).contains("+1 555 0100"));
        assertTrue(texts(screen.getWindow().getDecorView()).containsAll(
                List.of("الدعم عبر تيليجرام", "@support_example", "واتساب الدعم", "+1 555 0100")));
        launcher.pause().stop().destroy();

        // After a restart the cards are drawn from the cached copy before any refresh.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(List.of("الدعم عبر تيليجرام", "@support_example", "واتساب الدعم", "+1 555 0100"),
                texts(new ActivationPresentation(next).view()));
    }

    @Test
    public void codeAndMacCheckShowTheRefusalOfEachEndpoint() throws Exception {
        returningDevice(true);
        ActivationActivity screen = launch(null).get();
        // The automatic MAC check runs at once and is refused.
        await(() -> PAUSED.equals(status(screen)));
        EditText code = screen.findViewById(106001);
        code.setText("12345");
        screen.findViewById(106002).performClick();
        // A 5-digit code is rejected locally and synchronously, before any request.
        assertEquals("اكتب كود التفعيل المكوّن من 10 أرقام.", status(screen));
        code.setText("1234567890");
        screen.findViewById(106002).performClick();
        // A 10-digit code switches at once to the in-progress status; the refusal comes later.
        assertEquals("جارٍ التحقق من كود التفعيل…", status(screen));
        await(() -> "الكود غير صحيح أو معطّل أو مرتبط بجهاز آخر.".equals(status(screen)));
        screen.findViewById(106003).performClick();
        assertEquals("جارٍ التحقق من تفعيل الجهاز…", status(screen));
        await(() -> PAUSED.equals(status(screen)));
        // After the refusal the code button is enabled again.
        assertTrue(screen.findViewById(106002).isEnabled());
    }

    @Test
    public void unregisteredDeviceShowsTheEnrolmentRefusalForACode() throws Exception {
        returningDevice(false);
        // Unlike the registered case, no registered_identity is stored here.
        ActivationActivity screen = launch(null).get();
        // The device is enrolled first: that refusal is what a code gets.
        await(() -> PAUSED.equals(status(screen)));
        ((EditText) screen.findViewById(106001)).setText("1234567890");
        // The code ends with the enrolment refusal (PAUSED), not the code refusal seen in the
        // registered test.
        screen.findViewById(106002).performClick();
        assertEquals("جارٍ التحقق من كود التفعيل…", status(screen));
        await(() -> PAUSED.equals(status(screen)));
    }

    @Test
    public void activePlaylistOpensMainAndLogoutReopensActivation() throws Exception {
        returningDevice(true);
        // try-with-resources closes the storage, so the write has finished before the launcher
        // starts.
        try (ActivationStorage storage = new ActivationStorage(app)) {
            storage.write("[{\"id\":\"" + PLAYLIST + "\",\"name\":\"Main\"}]");
        }
        prefs("FlutterSharedPreferences").edit().putString("flutter.active", PLAYLIST).commit();
        ActivationActivity launcher = launch(null).get();
        // A stored, active playlist makes the launcher finish and start MainActivity instead of
        // showing the form.
        assertTrue(launcher.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.syrotec.app.MainActivity", opened.getComponent().getClassName());

        // The session watch polls while the main screen is in front; the refused check backs off.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, opened).setup();
        Object session = field(ActivationSession.class, null, "instance");
        // The watcher is the singleton cleared in setUp; repeated refusals raise its retry delay
        // until it reaches 40 000 ms.
        await(() -> (long) field(ActivationSession.class, session, "retryDelay") == 40_000L);

        // The UI logs out: activation reopens in its logged-out form.
        prefs("FlutterSharedPreferences").edit().putString("flutter.active", "").commit();
        ShadowLooper.idleMainLooper();
        Intent reopened = shadowOf(app).getNextStartedActivity();
        // Other activities may be started first, so started intents are drained until
        // ActivationActivity appears.
        while (!ActivationActivity.class.getName().equals(reopened.getComponent().getClassName())) {
            reopened = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(reopened.getBooleanExtra("session_reauth", false));
        main.pause().stop();
        // The session_reauth extra makes the launcher show the logged-out message rather than the
        // usual form status.
        assertEquals("تم تسجيل الخروج. أدخل كودك نفسه لإعادة التفعيل على هذا الجهاز فقط.", status(launch(reopened).get()));
    }

    @Test
    public void reloadWithSeqShowsItsFailureAndRecordsTheFailedAck() throws Exception {
        returningDevice(true);
        // The launcher runs once to completion and is torn down before the reload screen opens.
        launch(null).pause().stop().destroy();
        RemoteReloadActivity reload = Robolectric.buildActivity(RemoteReloadActivity.class,
                new Intent(app, RemoteReloadActivity.class).putExtra("seq", 7L)).setup().get();
        await(() -> texts(reload.getWindow().getDecorView()).contains(
                "تعذر تحديث القائمة الآن. بياناتك السابقة محفوظة؛ يمكنك العودة والمحاولة من اللوحة لاحقًا."));
        SharedPreferences refresh = prefs("evo_remote_refresh");
        // Sequence 7 is recorded as both applied and acknowledged, with the acknowledgement marked
        // failed.
        assertEquals(7L, refresh.getLong("applied_seq", 0));
        assertEquals(7L, refresh.getLong("ack_seq", 0));
        assertEquals("failed", refresh.getString("ack_state", ""));
    }

    /**
     * Reads a private field by reflection; pass a null owner for a static field.
     */
    static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
