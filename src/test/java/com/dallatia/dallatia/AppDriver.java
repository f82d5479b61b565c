/*
 * Sets up one Robolectric phone per test and acts on it as the radio, the user and the home screen
 * would. The constructor prepares the key store and the SMS inbox. launch builds MainActivity and
 * keeps its controller. tap and call go through that controller, so a launch must come first.
 * Actions that post work end with idle(), so their results can be checked as soon as the call
 * returns.
 */
package com.dallatia.dallatia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import calls.MethodCall;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.util.List;

import keystore.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import replies.MethodResult;

import sms.SmsInboxProvider;

/** Plays the phone's and the UI's part for the start and the tests. */
final class AppDriver {
    /**
     * The three grants the full flow needs; tests grant only some of them to see what a missing
     * one stops.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.POST_NOTIFICATIONS};

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;

    AppDriver() {
        AndroidKeyStoreProvider.install();
        Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
    }

    MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    MainActivity launchFromLauncher() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    void addToInbox(String sender, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", sender);
        values.put("body", body);
        values.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    /** Delivers the SMS as the radio does: SMS_RECEIVED with 3gpp SMS-DELIVER PDUs of 160 chars at most. */
    void receiveSms(String sender, String body) throws Exception {
        // Rounds up to whole 160-char parts and keeps at least one: 161 chars give (161 + 159) /
        // 160 = 2, and an empty body gives 1.
        int parts = Math.max(1, (body.length() + 159) / 160);
        Object[] pdus = new Object[parts];
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        for (int part = 0; part < parts; part++) {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            // No service centre; SMS-DELIVER; an alphanumeric sender of that many semi-octets.
            pdu.write(new byte[] {0, 4, (byte) ((address[0] * 7 + 3) / 4), (byte) 0xD0});
            // Skips byte 0, the count, and copies only the packed characters.
            pdu.write(address, 1, address.length - 1);
            // Protocol 0, 7-bit text, sent 2026-12-15 12:00:00 UTC, then the packed text.
            pdu.write(new byte[] {0, 0, 0x62, 0x21, 0x51, 0x21, 0, 0, 0});
            // Part n takes chars from n*160 up to 160 more or the body's end, and each part is
            // packed on its own.
            pdu.write(GsmAlphabet.stringToGsm7BitPacked(body.substring(part * 160, Math.min(body.length(), (part + 1) * 160))));
            pdus[part] = pdu.toByteArray();
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Lets the queued receiver run, so prompts and saves exist when this returns.
        idle();
    }

    List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Answers the notification's action of that title with the reply typed. */
    void answer(Notification notification, String actionTitle, String reply) throws Exception {
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(actionTitle)) {
                Intent filled = new Intent();
                Bundle results = new Bundle();
                results.putCharSequence(action.getRemoteInputs()[0].getResultKey(), reply);
                RemoteInput.addResultsToIntent(action.getRemoteInputs(), filled, results);
                // The fill-in intent merges the typed reply into the action's intent, as the
                // system does for an inline answer.
                action.actionIntent.send(app, 0, filled);
                idle();
                return;
            }
        }
        // Reached only when no title matches, so a mistyped title fails loudly instead of doing
        // nothing.
        throw new IllegalArgumentException("No action " + actionTitle);
    }

    /** Taps the notification: the running MainActivity gets the intent that it starts. */
    void tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        idle();
        // newIntent hands the started intent to the running activity through onNewIntent, as a tap
        // does while the app is open.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
    }

    /** Calls the method on the channel as the UI does, and gives what it answered. */
    Object call(String method, Object arguments) {
        // The anonymous class cannot assign a local, so it writes into this slot. The slot is read
        // right after invokeMethod, so only a synchronous answer counts; otherwise "no answer"
        // comes back.
        Object[] answer = {"no answer"};
        controller.get().engine.invokeMethod(controller.get().channelName, new MethodCall(method, arguments), new MethodResult() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    int createWidget() {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(DallatiaWidget.class, R.layout.dallatia_widget);
    }

    View widgetView(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    String widgetText(int widgetId, int viewId) {
        return ((TextView) widgetView(widgetId).findViewById(viewId)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
