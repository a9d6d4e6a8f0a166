/*
 * Feeds semantics labels to the UI engine inside MainActivity and checks when the sports schedule
 * sheet appears. Three labels open nothing; a fourth opens a sheet with today's matches. Back
 * closes the sheet and sends "popRoute" on the navigation channel, which a static
 * FlutterEngine.onCreate hook captures. A sheet whose host activity is destroyed ends, and the
 * next host opens its own.
 */
package com.veltavia.syrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.syrotec.app.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import launch.Example;
import launch.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The sports page's semantics, as the UI reports them, open the schedule sheet. */
@RunWith(RobolectricTestRunner.class)
public class SportsScheduleTest {
    @After
    public void tearDown() {
        // The hook is static, so it is cleared to keep it out of later tests.
        FlutterEngine.onCreate = null;
    }

    @Test
    public void sportsLabelsOpenTodaysScheduleAndBackClosesIt() {
        StandIns.up();
        List<String> routes = new ArrayList<>();
        // Each new engine records every navigation method call and answers it with success.
        FlutterEngine.onCreate = engine -> engine.ui.setMethodHandler("flutter/navigation", (call, result) -> {
            routes.add(call.method);
            result.success(null);
        });
        MainActivity main = Example.startMain();
        Map<Integer, String> labels = new LinkedHashMap<>();
        labels.put(1, "اليوم");
        // This label is padded with spaces and the sheet still opens once the fourth label
        // arrives.
        labels.put(2, " غدًا ");
        labels.put(3, "القادمة");
        main.flutterEngine.ui.updateSemantics(labels);
        ShadowLooper.idleMainLooper();
        // Three labels alone open no sheet.
        assertNull(ShadowDialog.getLatestDialog());

        labels.put(9, "الترتيب");
        main.flutterEngine.ui.updateSemantics(labels);
        // The rows load after the dialog appears, so the test waits for at least one row.
        assertTrue(Example.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && Example.rows(ShadowDialog.getLatestDialog()) > 0, 10000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = Example.find(sheet.getWindow().getDecorView(), ListView.class);
        Set<String> matches = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            JSONObject match = (JSONObject) list.getAdapter().getItem(i);
            // Each row is a JSONObject; matches are compared as "home - away" strings in a set,
            // ignoring order.
            matches.add(match.optString("home") + " - " + match.optString("away"));
        }
        Set<String> today = new HashSet<>();
        today.add("فريق الشرق - فريق الغرب");
        today.add("فريق الوادي - فريق الجبل");
        assertEquals(today, matches);

        // Both key down and key up are sent, as a real Back press would be.
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        Example.idleUntil(() -> !routes.isEmpty(), 2000);
        // Closing the sheet also pops the UI's route.
        assertEquals("popRoute", routes.get(0));
    }

    @Test
    public void aSheetWhoseHostIsDestroyedEndsAndTheNextHostGetsItsOwn() {
        StandIns.up();
        Map<Integer, String> labels = new LinkedHashMap<>();
        labels.put(1, "اليوم");
        // A different wording for the second label than the one used in the first test.
        labels.put(2, "باجر");
        labels.put(3, "القادمة");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // A page without all four labels first, so a sheet backed out of earlier no longer holds.
        first.get().flutterEngine.ui.updateSemantics(new LinkedHashMap<>(labels));
        ShadowLooper.idleMainLooper();
        labels.put(4, "الترتيب");
        first.get().flutterEngine.ui.updateSemantics(labels);
        assertTrue(Example.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog sheet = ShadowDialog.getLatestDialog();

        first.pause().stop().destroy();
        // Advancing the looper 61 seconds after the host is destroyed lets the sheet end.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(sheet.isShowing());
        MainActivity second = Example.startMain();
        second.flutterEngine.ui.updateSemantics(labels);
        // The second host shows a new dialog rather than the ended one.
        assertTrue(Example.idleUntil(() -> ShadowDialog.getLatestDialog() != sheet, 5000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so no dialog stays showing after the test.
        ShadowDialog.getLatestDialog().dismiss();
    }
}
