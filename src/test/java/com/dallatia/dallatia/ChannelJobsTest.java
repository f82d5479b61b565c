/*
 * Drives each method of the app's channel through AppDriver.call and checks its answer: the
 * one-time hand-out of a launch's SMS, permission requests and status, inbox scans, encrypted
 * saves and loads, and unknown names. Each test launches MainActivity first, since call goes
 * through the running activity's engine. Two further tests check what the engine read at start and
 * how key event replies reach a callback.
 */
package com.dallatia.dallatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.util.DisplayMetrics;

import app.sms.NativeChannelHandler;
import app.util.DallatiaHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The jobs that the UI starts through the channel "dallatia/native", and the engine's start. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private static final String CREDIT = "Your A/c is credited by Rs.5,000.00 on 14-12 by transfer from RAVI";
    private static final String FUEL = "Thank you for fuelling worth Rs 2,000 at HP PUMP";

    private final AppDriver phone = new AppDriver();

    /**
     * Parses a scan answer, fails if READ_SMS was reported missing, and returns the message bodies
     * in the order given.
     */
    private List<String> bodies(Object answer) throws Exception {
        JSONObject scan = new JSONObject((String) answer);
        assertFalse(scan.getBoolean("permissionMissing"));
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < scan.getJSONArray("messages").length(); i++) {
            bodies.add(scan.getJSONArray("messages").getJSONObject(i).getString("body"));
        }
        return bodies;
    }

    @Test
    public void initialSmsIsHandedOutOnce() {
        phone.launch(new Intent(phone.app, MainActivity.class).putExtra("sms_sender", "VM-HDFCBK").putExtra("sms_body", FUEL));

        // The first call gives the launch extras as a map; the second gets Unit.INSTANCE, so the
        // SMS is handed out only once.
        assertEquals(Map.of("body", FUEL, "sender", "VM-HDFCBK"), phone.call("getInitialSms", null));
        assertEquals(Unit.INSTANCE, phone.call("getInitialSms", null));
    }

    @Test
    public void requestPermissionsAsksOnlyForMissingOnes() {
        MainActivity activity = phone.launchFromLauncher();
        phone.grant(Manifest.permission.READ_SMS);

        // A null answer means success(null). READ_SMS is already granted, so request 1001 lists
        // only the other two, in the same order as AppDriver.PERMISSIONS.
        assertNull(phone.call("requestPermissions", null));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECEIVE_SMS, Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
    }

    @Test
    public void permissionStatusReportsEachGrant() {
        phone.launchFromLauncher();
        phone.grant(Manifest.permission.RECEIVE_SMS, Manifest.permission.POST_NOTIFICATIONS);

        Map<?, ?> status = (Map<?, ?>) phone.call("permissionStatus", null);
        // Keys come in a fixed order, and READ_SMS alone was not granted, so only readSms is
        // false.
        assertEquals(List.of("receiveSms", "readSms", "notifications"), new ArrayList<>(status.keySet()));
        assertEquals(List.of(true, false, true), new ArrayList<>(status.values()));
    }

    @Test
    public void scansGiveTransactionSmsOfTheirWindowNewestFirst() throws Exception {
        phone.launchFromLauncher();
        phone.grant(Manifest.permission.READ_SMS);
        // Worked case: PAYMENT is three days old and the OTP is no transaction, so today gives
        // CREDIT then FUEL, newest first. The range ending at now - 1500 drops CREDIT at now -
        // 1000 and keeps FUEL and PAYMENT.
        long now = System.currentTimeMillis();
        phone.addToInbox("BANK", PhoneJobsTest.PAYMENT, now - 3 * 86_400_000L);
        phone.addToInbox("BANK", FUEL, now - 2000);
        phone.addToInbox("BANK", "Your OTP is 482913", now - 1500);
        phone.addToInbox("BANK", CREDIT, now - 1000);

        assertEquals(List.of(CREDIT, FUEL), bodies(phone.call("scanTodaySms", null)));
        assertEquals(List.of(FUEL, PhoneJobsTest.PAYMENT),
                bodies(phone.call("scanSmsRange", Map.of("start", now - 4 * 86_400_000L, "end", now - 1500))));
        // Bounds that are not Long values count as 0 and now.
        assertEquals(List.of(CREDIT, FUEL, PhoneJobsTest.PAYMENT), bodies(phone.call("scanSmsRange", Map.of("start", 5))));
        // A null argument map also scans everything from 0 to now.
        assertEquals(List.of(CREDIT, FUEL, PhoneJobsTest.PAYMENT), bodies(phone.call("scanSmsRange", null)));
        JSONObject first = new JSONObject((String) phone.call("scanTodaySms", null)).getJSONArray("messages").getJSONObject(0);
        assertEquals("BANK", first.getString("sender"));
        // receivedAt is the inbox row's date, in milliseconds.
        assertEquals(now - 1000, first.getLong("receivedAt"));
    }

    @Test
    public void scansWithoutReadSmsReportPermissionMissing() throws Exception {
        phone.launchFromLauncher();
        phone.addToInbox("BANK", CREDIT, System.currentTimeMillis());

        JSONObject scan = new JSONObject((String) phone.call("scanSmsRange", null));
        // Without READ_SMS the scan still answers, with the flag set and no messages, even though
        // the inbox holds a transaction.
        assertTrue(scan.getBoolean("permissionMissing"));
        assertEquals(0, scan.getJSONArray("messages").length());
    }

    @Test
    public void transactionsAndSchedulesAreSavedEncryptedAndLoaded() throws Exception {
        phone.launchFromLauncher();
        int widget = phone.createWidget();
        // Dated now in local time with no zone, and the widget still counts this debit in the
        // current month.
        String transactions = new JSONArray().put(new JSONObject().put("kind", "debit").put("amount", 75)
                .put("date", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()))).toString();

        assertNull(phone.call("saveTransactions", transactions));
        assertEquals(transactions, phone.call("loadTransactions", null));
        // Saving refreshes the widget at once: the one debit of 75 gives Rs.75.
        assertEquals("Rs.75", phone.widgetText(widget, R.id.widget_spent));
        String file = new String(Files.readAllBytes(new File(phone.app.getFilesDir(), "transactions.enc").toPath()));
        assertFalse(file.contains("debit"));

        assertNull(phone.call("saveSchedules", "[{\"every\":\"month\"}]"));
        assertEquals("[{\"every\":\"month\"}]", phone.call("loadSchedules", null));
        // Schedules go to their own store, so saving them leaves the transactions as they were.
        assertEquals(transactions, phone.call("loadTransactions", null));

        // A non-string argument, a number or null, leaves each store loading as [] afterwards.
        phone.call("saveTransactions", 42);
        phone.call("saveSchedules", null);
        assertEquals("[]", phone.call("loadTransactions", null));
        assertEquals("[]", phone.call("loadSchedules", null));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        phone.launchFromLauncher();
        assertEquals("notImplemented", phone.call("deleteEverything", null));
    }

    @Test
    public void engineStartGetsTheDisplaySize() {
        MainActivity activity = phone.launchFromLauncher();

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // The bridge keeps the pixel size and density of the display the activity started on.
        assertEquals(display.widthPixels, activity.engine.nativeBridge.width);
        assertEquals(display.heightPixels, activity.engine.nativeBridge.height);
        assertEquals(display.density, activity.engine.nativeBridge.density, 0);
        // With no manifest meta-data, automatic plugin registration stays on.
        assertTrue(DallatiaHelper.loadFlutterConfig(activity).automaticPlugins);
    }

    @Test
    public void keyEventReplyReachesTheCallback() throws Exception {
        List<Boolean> results = new ArrayList<>();
        // The cast gives the method reference its target type and picks that constructor; the
        // outer handler wraps the inner one, and every reply still reaches the list.
        NativeChannelHandler handler = new NativeChannelHandler(new NativeChannelHandler((embedding.BooleanResultCallback) results::add));

        handler.onKeyEventResult(new JSONObject().put("handled", true));
        // A reply without handled, or a null reply, counts as not handled.
        handler.onKeyEventResult(new JSONObject());
        handler.onKeyEventResult(null);
        assertEquals(List.of(true, false, false), results);
    }
}
