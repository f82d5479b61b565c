/*
 * Host activity: it registers NativeChannelHandler under channelName when the engine is
 * configured. It keeps any SMS passed in a launch or new intent in pendingSms for the handler to
 * collect. It also answers inbox range queries, keeping only messages the helper classifies as
 * transactions and returning them as a JSON string.
 */
package com.dallatia.dallatia;

import app.util.DallatiaHelper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.sms.NativeChannelHandler;

import embedding.BaseActivity;

import engine.PluginBinding;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivity extends BaseActivity{
     // Always 0.
     public static final int COMPANION;
     public final String channelName="dallatia/native";
     /**
      * Holds the SMS from the last notification tap, or Unit when none is waiting. The
      * channel handler clears it after handing it out.
      */
     public Object pendingSms = Unit.INSTANCE;

     static {
         COMPANION = 0;
     }

     /**
      * Reads the sms_body and sms_sender extras that SmsReceiver puts on the notification's open
      * intent. An intent without a body leaves pendingSms unchanged, and a missing sender becomes
      * "", giving for example {body=..., sender=}.
      */
     public final void captureSmsIntent(Intent intent) {
         if (intent == null) return;
         String body = intent.getStringExtra("sms_body");
         if (body == null) return;
         String sender = intent.getStringExtra("sms_sender");
        Pair entries[] =new Pair[]{new Pair("body", body), new Pair("sender", ((sender != null) ? sender : ""))};
        Map<String, Object> map = new LinkedHashMap<String, Object>(MapsKt.mapCapacity(2));
         for (int index = 0; index < 2; index++) {
             Pair entry = entries[index];
             map.put((String) entry.getFirst(), entry.getSecond());
         }
           pendingSms=map;
    }

    /**
     * Returns a JSON string shaped {"permissionMissing": bool, "messages": [...]}. Each message
     * holds sender, body and receivedAt in milliseconds, newest first, and both bounds are
     * inclusive.
     */
    public final String loadSmsMessages(long start, long end) throws IOException, JSONException {
                // Without READ_SMS no query is made, and permissionMissing is true with an empty
                // list.
                if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    return new JSONObject().put("permissionMissing", true).put("messages", new JSONArray()).toString();
                }
                JSONArray messages = new JSONArray();
                Cursor cursor = getContentResolver()
                        .query(Uri.parse("content://sms/inbox"), new String[]{
                                        "address",
                                        "body",
                                        "date"
                                },
                                "date >= ? AND date <= ?",
                                new String[]{String.valueOf(start), String.valueOf(end)}, "date DESC");
                // A null cursor gives the same shape as an empty inbox.
                if (cursor == null) {
                    return new JSONObject().put("permissionMissing", false).put("messages", messages).toString();
                }
            try {
                 // Column positions are looked up once, before the loop.
                 int addressIndex = cursor.getColumnIndex("address");
                 int bodyIndex = cursor.getColumnIndex("body");
                 int dateIndex = cursor.getColumnIndex("date");
                while (cursor.moveToNext()) {
                    String body = cursor.getString(bodyIndex);
                    // A null body is treated as "" before the transaction test, so it is stored as
                    // "" if it matches.
                    if (body == null) {
                        body = "";
                    }
                    if (DallatiaHelper.isTransactionMessage(body)) {
                        String address = cursor.getString(addressIndex);
                        messages.put(new JSONObject()
                                .put("sender", ((address != null) ? address : "")).put("body", body)
                                .put("receivedAt", cursor.getLong(dateIndex)));
                    }
                }
            } catch (Throwable e) {
                // On any failure the cursor is closed and the original throwable is rethrown, with
                // a close failure attached as suppressed. On success the cursor is closed after
                // the loop.
                try {
                    throw e;
                } finally {
                    try {
                        cursor.close();
                    } catch (Throwable closeException) {
                        DallatiaHelper.addSuppressedSafe(e, closeException);
                    }
                }
            }
            cursor.close();
            return new JSONObject().put("permissionMissing", false).put("messages", messages).toString();
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A cold start from a notification tap carries the SMS in the launch intent.
            captureSmsIntent(getIntent());
        }

        @Override
        protected final void configureEngine(PluginBinding engine) {
            // The handler gets this activity as its target, which onMethodCall casts back.
            engine.setMethodCallHandler(channelName, new NativeChannelHandler(this));
        }

         @Override
        public final void onNewIntent(Intent intent){
            intent.getClass();
            super.onNewIntent(intent);
             // setIntent makes later getIntent calls see this intent. The SMS is captured here
             // because a tap on a running single-top activity arrives through this method and not
             // onCreate.
             setIntent(intent);
             captureSmsIntent(intent);
        }
}
