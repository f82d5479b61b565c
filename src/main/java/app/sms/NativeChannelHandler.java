/*
 * Dispatches method-channel calls from the UI side to the host activity. Each call name picks one
 * branch that hands out or clears activity state, checks or requests SMS and notification
 * permissions, scans the SMS inbox through loadSmsMessages, or reads and writes the encrypted
 * transaction and schedule files through the helper. Unless a step throws, each branch answers the
 * result exactly once, with success or notImplemented. The same class also takes key-event
 * results, and then its target must be another handler whose own target is the callback.
 */
package app.sms;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import calls.MethodCall;

import collections.ArrayBackedList;

import com.dallatia.dallatia.MainActivity;

import embedding.BooleanResultCallback;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import listeners.KeyEventHandler;
import listeners.MethodCallHandler;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import org.json.JSONException;
import org.json.JSONObject;

import replies.MethodResult;

import app.util.DallatiaHelper;

public final class NativeChannelHandler implements MethodCallHandler, KeyEventHandler {
    /**
     * For method calls this is cast to the activity; for key-event results it is cast to another
     * NativeChannelHandler. The constructor does not check which one it gets.
     */
    private final Object target;
    public NativeChannelHandler(Object target){this.target=target;}

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException{
        // Fails with ClassCastException if this handler was built with a target that is not the
        // activity.
        MainActivity activity= (MainActivity) target;
            Object args = call.arguments;
            switch (call.method) {
                case "getInitialSms":
                    // The captured SMS is handed out once, then reset to Unit so a repeated
                    // call does not return it again.
                    result.success(activity.pendingSms);
                    activity.pendingSms = Unit.INSTANCE;
                    break;
                case "requestPermissions":
                    String[] permissions = {
                            Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_SMS
                    };
                     // Copied into an ArrayList so that POST_NOTIFICATIONS can be appended on API
                     // 33 and later.
                     List<String> requestedPermissions= new ArrayList<String>(new ArrayBackedList(1, permissions));
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestedPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
                    }
                    // Only permissions not yet granted are requested, so when all are granted no
                    // dialog appears.
                    List<String> missing = new ArrayList<String>();
                    for (String permission : requestedPermissions) {
                        if (activity.checkSelfPermission(permission) !=  PackageManager.PERMISSION_GRANTED) {
                            missing.add(permission);
                        }
                    }
                    if (!missing.isEmpty()) {
                        // The request runs asynchronously and success(null) is sent at once, so
                        // the reply carries no grant outcome. 1001 is the request code passed
                        // along with it.
                        activity.requestPermissions(
                                missing.toArray(new String[0]),
                                1001
                        );
                    }
                    result.success(null);
                    break;
                case "permissionStatus":
                    Pair[] entries;
                    // Builds an ordered map with receiveSms and then readSms as booleans, for
                    // example {receiveSms=true, readSms=false, notifications=true}.
                    entries = new Pair[] { new Pair( "receiveSms",
                            activity.checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ),new Pair( "readSms",
                            activity.checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED ) };
                     Map<String, Object> status = new LinkedHashMap<String, Object>(MapsKt.mapCapacity(2));
                    for (int index = 0; index < 2;index++) {Pair entry = entries[index];status.put((String) entry.getFirst(), entry.getSecond()); }
                    // Before API 33, notifications need no runtime grant, so that key is reported
                    // as true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        status.put("notifications",
                                activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
                    } else {
                        status.put("notifications", true);
                    }
                    result.success(status);
                    break;
                case "scanTodaySms":
                     // This is midnight today in the device's default time zone. At 14:30 the scan
                     // covers 00:00:00.000 up to now.
                     Calendar start = Calendar.getInstance();
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    start.set(Calendar.MILLISECOND, 0);
                    result.success(activity.loadSmsMessages(start.getTimeInMillis(), System.currentTimeMillis()));
                    break;
                case "scanSmsRange":
                     Map<?, ?> rangeMap = null;
                    // An argument that is not a map is treated like an empty map.
                    if (args instanceof Map) {
                        rangeMap = (Map<?, ?>) args;
                    }
                     Object startArg=(rangeMap != null ? rangeMap.get("start") : null);
                     // Only Long values count; an Integer or any other type becomes null. A
                     // missing start means 0 and a missing end means now, so {} scans every
                     // message dated up to now.
                     Long startTs; startTs= (startArg instanceof Long) ? (Long) startArg : null;
                     Long endTs; endTs =  (rangeMap != null ? rangeMap.get("end") : null) instanceof Long ? (Long) (rangeMap != null ? rangeMap.get("end") : null) : null;
                    result.success(activity.loadSmsMessages(
                            startTs == null ? 0L : startTs,
                            endTs == null ? System.currentTimeMillis() : endTs
                    ));
                    break;
                case "loadTransactions":
                    // Returns whatever the helper reads for this file name, which saveTransactions
                    // below writes.
                    result.success(DallatiaHelper.readEncryptedJson(activity, "transactions.enc"));
                    break;
                case "saveTransactions":
                     String transactionsJson;
                    // A non-string or absent argument is stored as the empty JSON array "[]".
                    if (args instanceof String) {
                        transactionsJson = (String) args;
                    } else {
                        transactionsJson = null;
                    }
                    DallatiaHelper.writeEncryptedJson(activity, "transactions.enc", (transactionsJson == null ? "[]" : transactionsJson));
                    // Only transaction saves refresh the widgets; the schedule branch below skips
                    // this step.
                    DallatiaHelper.updateAllWidgets(activity);
                    result.success(null);
                    break;
                case "loadSchedules":
                    result.success(DallatiaHelper.readEncryptedJson(activity, "schedules.enc"));
                    break;
                case "saveSchedules":
                     String scheduleJson;
                    if (args instanceof String) {
                        scheduleJson=  (String) args ;
                    } else {
                        scheduleJson=null;
                    }
                    DallatiaHelper.writeEncryptedJson(activity, "schedules.enc", (scheduleJson == null ? "[]" : scheduleJson));
                    result.success(null);
                    break;
                default:
                    // Unknown method names are answered with notImplemented, not an error.
                    result.notImplemented();
                    break;
            }
        }

    @Override
    public void onKeyEventResult(Object event) {
        // The target is another handler whose own target receives the result.
        NativeChannelHandler handler=(NativeChannelHandler) target;
        // Throws ClassCastException if either level of the target chain has another type.
        final BooleanResultCallback callback = (BooleanResultCallback) handler.target;
        boolean handledInFlutter = false;
        // A null event, or a JSON message whose handled value is missing or not a boolean, is
        // reported as false; the JSON case is also logged.
        if (event != null) {
            try {
                handledInFlutter = ((JSONObject) event).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        // Invoked once whether or not the JSON could be read.
        callback.onResult(handledInFlutter);
    }
}
