/*
 * Handles the reply actions of a transaction notification. For a save action with a non-blank
 * typed reply, it builds one transaction from the SMS body, the sender and the reply, and appends
 * it to the decrypted transactions array. It then writes the array back, refreshes the widgets and
 * cancels the notification whose id is the body's hash code. Amount and reference come from
 * regular expressions over the body, and kind is credit when the body contains credited, otherwise
 * debit. Any throwable, checked ones included, leaves through sneakyThrow unchanged.
 */
package com.dallatia.dallatia;

import app.util.DallatiaHelper;

import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import text.MatchGroups;
import text.MatcherMatchResult;
import text.NumberParser;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
        context.getClass();
        intent.getClass();
        // Broadcasts with any other action are ignored.
        if (Intrinsics.areEqual(intent.getAction(), "com.dallatia.dallatia.SAVE_FROM_NOTIFICATION")) {
            String body = intent.getStringExtra("sms_body");
            if (body == null) return;
            String sender =  ((intent.getStringExtra("sms_sender") != null) ? intent.getStringExtra("sms_sender") : "");
            // field is both the RemoteInput key to read and the marker of which reply this is,
            // category_reply or odometer_reply.
            String field =(intent.getStringExtra("field")!=null ? intent.getStringExtra("field") : "");
            Bundle bundle = RemoteInput.getResultsFromIntent(intent);
            // The typed text is stored under the RemoteInput result key, which SmsReceiver set
            // equal to the field extra.
            CharSequence inputCharSequence =  (bundle != null ? bundle.getCharSequence(field) : null);
            String replyRaw = (inputCharSequence != null) ? inputCharSequence.toString() : null;
            String reply = "";
            if (replyRaw != null) {
                reply = StringsKt.trim(replyRaw).toString();
            }
            if (reply == null) {
                reply = "";
            }
            // An empty or whitespace-only reply saves nothing and leaves the notification in
            // place.
            if (reply.length()== 0) return;
            JSONArray transactions = new JSONArray(
                    DallatiaHelper.readEncryptedJson(context, "transactions.enc")
            );
            // The id is the current time in milliseconds, as a string.
            JSONObject transaction = new JSONObject().put("id", String.valueOf(System.currentTimeMillis()));
            String lowerCaseBody = body.toLowerCase(Locale.ROOT);
            // This check is case-insensitive because the body was lowercased first; any body
            // without credited is recorded as debit.
            String kind = StringsKt.contains(lowerCaseBody, "credited", false) ? "credit" : "debit";
            double amount = 0.0;
            // Captures the digits, commas and dots after Rs or Rs., in any case. For example, "Rs.
            // 1,250.50 debited" captures 1,250.50.
            Pattern amountPattern = Pattern.compile("Rs\\.?\\s*([0-9,.]+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher amountMatcher = amountPattern.matcher(body);
            // Only the first match in the body is used.
            MatcherMatchResult amountMatch = amountMatcher.find(0) ? new MatcherMatchResult(amountMatcher, body) : null;
            if (amountMatch != null) {
                if (amountMatch.groupValues == null) {
                    amountMatch.groupValues = new MatchGroups(amountMatch);
                }
                MatchGroups groups = amountMatch.groupValues;
                // Group 1 is the number text. amount stays 0.0 when there is no match or the text
                // does not parse.
                String raw = 1 < groups.size() ? groups.get(1) : null;
                if (raw != null) {
                    // Strip thousands separators.
                    int commaIndex = raw.indexOf(",", 0);
                    // Copies each run between commas into builder. For 1,250.50 it appends "1",
                    // finds no further comma, then appends "250.50", giving 1250.50.
                    if (commaIndex >= 0) {
                         int capacity = raw.length() - 1;
                         if (capacity < 0) {
                             throw new OutOfMemoryError();
                         }
                         StringBuilder builder = new StringBuilder(capacity);
                         int startIndex = 0;
                         do {
                             builder.append(raw, startIndex, commaIndex);
                             startIndex = commaIndex + 1;
                             if (commaIndex >= raw.length()) {
                                 break;
                             }
                             commaIndex = raw.indexOf(",", startIndex);
                        } while (commaIndex > 0);
                         raw = builder.append(raw, startIndex, raw.length()).toString();
                    }
                    Double parsed = null;
                    try {
                        // Text that NumberParser rejects, or that Double.parseDouble cannot read,
                        // leaves parsed null and amount at 0.0.
                        parsed = NumberParser.isParsable(raw) ? Double.parseDouble(raw) : null;
                    } catch (NumberFormatException nfe) {
                        parsed = null;
                    }

                    if (parsed != null) {
                        amount = parsed;
                    }
                }
            }
            // An empty sender is stored as party "SMS transaction". An odometer reply gets
            // category Fuel; otherwise the reply itself is the category.
            transaction
                    .put("kind", kind)
                    .put("amount", amount)
                    .put("party", sender.length() == 0 ? "SMS transaction" : sender)
                    .put("category", field.equals("odometer_reply") ? "Fuel" : reply);
            // The literal Z is right only because the next line sets the formatter's zone to UTC.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = formatter.format(new Date());
            // The reply goes into note only for category replies; odometer replies leave note
            // empty.
            transaction.put("date", date)
                    .put("note", field.equals("category_reply") ? reply : "");
               // Matches Ref, Reference or UPI Ref, then an optional :, # or - separator, then
               // digits. Group 2 holds the digits, so "UPI Ref: 12345" gives 12345 and no match
               // gives "".
               Pattern refPattern = Pattern.compile("(Ref|Reference|UPI Ref)\\s*[:#-]?\\s*(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                                 Matcher refMatcher = refPattern.matcher(body);
            MatcherMatchResult refMatch = refMatcher.find(0) ? new MatcherMatchResult(refMatcher, body) : null;
                                   String reference = null;
            if (refMatch != null) {
                if (refMatch.groupValues == null) {
                    refMatch.groupValues = new MatchGroups(refMatch);
                }
                MatchGroups refGroups = refMatch.groupValues;
                reference = 2 < refGroups.size() ? refGroups.get(2) : null;
            }

            transaction
                    .put("reference", (reference != null ? reference : ""))
                    .put("source", sender)
                    .put("rawSms", body);

            // For odometer replies the reply is also parsed into odometerKm. If it is unparsable,
            // null is put, and org.json treats that as removing the key, so odometerKm is then
            // absent.
            if (field.equals("odometer_reply")) {
                Double parsedOdometer = null;
                try {
                    parsedOdometer = NumberParser.isParsable(reply) ? Double.parseDouble(reply) : null;
                } catch (NumberFormatException e) {
                    parsedOdometer = null;
                }

                transaction.put("odometerKm", parsedOdometer);
            }



            transactions.put(transaction);

            // The full array, old entries plus the new one, is written back under the same file
            // name it was read from.
            DallatiaHelper.writeEncryptedJson(context, "transactions.enc", transactions.toString());
            DallatiaHelper.updateAllWidgets(context);
            // Cancels by body.hashCode(), the same id SmsReceiver used to post the notification.
            context.getSystemService(NotificationManager.class).cancel(body.hashCode());
        }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
