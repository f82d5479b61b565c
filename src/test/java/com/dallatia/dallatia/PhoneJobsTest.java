/*
 * Plays the phone's part in each job Android starts on its own and checks the result: a delivered
 * SMS, a reply typed into the prompt, the widget being drawn and tapped, and MainActivity opened
 * from the prompt. Saved transactions are read back by decrypting transactions.enc, the store the
 * app writes. Tests that expect a prompt grant all of AppDriver.PERMISSIONS first, since a missing
 * grant means no notification.
 */
package com.dallatia.dallatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.util.DallatiaHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs that Android starts: the SMS prompt, the save from a reply, the widget, the open from a tap. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
    /**
     * ChannelJobsTest also uses this as an older inbox entry. It has a to party, a date and a UPI
     * reference, so it passes the transaction rules.
     */
    static final String PAYMENT = "Sent Rs.1,250.50 from A/C *1234 to FUEL POINT on 15-12-26 UPI Ref 334455667788";

    private final AppDriver phone = new AppDriver();

    private JSONArray saved() throws Exception {
        // A missing file reads as [], so length 0 means nothing was saved.
        return new JSONArray(DallatiaHelper.readEncryptedJson(phone.app, "transactions.enc"));
    }

    @Test
    public void transactionSmsPostsReviewPrompt() throws Exception {
        phone.grant(AppDriver.PERMISSIONS);
        phone.receiveSms("VM-HDFCBK", PAYMENT);

        // Looking the notification up by the body's hashCode shows that its id is formed that way.
        Notification notification = shadowOf(phone.app.getSystemService(NotificationManager.class)).getNotification(PAYMENT.hashCode());
        assertEquals("transaction_review", notification.getChannelId());
        assertEquals("Review transaction", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(DallatiaHelper.truncateSummary(PAYMENT), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Category", notification.actions[0].title.toString());
        assertEquals("category_reply", notification.actions[0].getRemoteInputs()[0].getResultKey());
        assertEquals("Odometer", notification.actions[1].title.toString());
        assertEquals("odometer_reply", notification.actions[1].getRemoteInputs()[0].getResultKey());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("VM-HDFCBK", open.getStringExtra("sms_sender"));
        assertEquals(PAYMENT, open.getStringExtra("sms_body"));
    }

    @Test
    public void otherSmsOrNoNotificationGrantPostsNothing() throws Exception {
        phone.grant(Manifest.permission.RECEIVE_SMS);
        phone.receiveSms("VM-HDFCBK", PAYMENT);
        // RECEIVE_SMS alone lets the SMS in, but without POST_NOTIFICATIONS no prompt is posted.
        assertTrue(phone.notifications().isEmpty());

        phone.grant(Manifest.permission.POST_NOTIFICATIONS);
        phone.receiveSms("VM-HDFCBK", "Your OTP is 482913. Do not share it with anyone.");
        // With both grants an OTP still posts nothing, since it fails the transaction rules.
        assertTrue(phone.notifications().isEmpty());
    }

    @Test
    public void categoryReplySavesTransactionRefreshesWidgetAndCancelsPrompt() throws Exception {
        phone.grant(AppDriver.PERMISSIONS);
        int widget = phone.createWidget();
        phone.receiveSms("VM-HDFCBK", PAYMENT);
        phone.answer(phone.notifications().get(0), "Category", "  Groceries ");

        JSONObject saved = saved().getJSONObject(0);
        assertEquals("debit", saved.getString("kind"));
        // Worked parse: Rs.1,250.50 loses its comma and gives 1250.50. The trimmed reply fills
        // category and note, the sender fills party and source, and the digits after UPI Ref
        // become the reference.
        assertEquals(1250.50, saved.getDouble("amount"), 0);
        assertEquals("VM-HDFCBK", saved.getString("party"));
        assertEquals("Groceries", saved.getString("category"));
        assertEquals("Groceries", saved.getString("note"));
        assertEquals("334455667788", saved.getString("reference"));
        assertEquals("VM-HDFCBK", saved.getString("source"));
        assertEquals(PAYMENT, saved.getString("rawSms"));
        // The date is UTC ISO text with milliseconds and a trailing Z.
        assertTrue(saved.getString("date").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertFalse(saved.has("odometerKm"));
        // A saved reply cancels the prompt.
        assertTrue(phone.notifications().isEmpty());
        // The widget drops the fraction, so 1250.50 shows as Rs.1250.
        assertEquals("Rs.1250", phone.widgetText(widget, R.id.widget_spent));
    }

    @Test
    public void odometerReplyKeepsOnlyANumericReading() throws Exception {
        phone.grant(AppDriver.PERMISSIONS);
        phone.receiveSms("", "Thank you for fuelling worth Rs 2,000 at HP PUMP");
        Notification prompt = phone.notifications().get(0);
        phone.answer(prompt, "Odometer", "45210.5");
        // The same prompt is answered twice and both replies are saved in order; only 45210.5
        // parses as a number, so only the first entry gets odometerKm.
        phone.answer(prompt, "Odometer", "about 45k");

        JSONObject numeric = saved().getJSONObject(0);
        assertEquals(45210.5, numeric.getDouble("odometerKm"), 0);
        // A fuelling SMS gets the category Fuel, and an empty sender leads to the party SMS
        // transaction.
        assertEquals("Fuel", numeric.getString("category"));
        // An odometer reply leaves the note empty, and with no UPI Ref the reference is empty too.
        assertEquals("", numeric.getString("note"));
        assertEquals("SMS transaction", numeric.getString("party"));
        assertEquals(2000, numeric.getDouble("amount"), 0);
        assertEquals("", numeric.getString("reference"));
        assertFalse(saved().getJSONObject(1).has("odometerKm"));
    }

    @Test
    public void blankReplySavesNothing() throws Exception {
        phone.grant(AppDriver.PERMISSIONS);
        phone.receiveSms("VM-HDFCBK", PAYMENT);
        phone.answer(phone.notifications().get(0), "Category", "   ");

        // A reply of spaces only saves nothing and leaves the prompt in place.
        assertEquals(0, saved().length());
        assertEquals(1, phone.notifications().size());
    }

    @Test
    public void widgetShowsThisMonthsSpendingAndFuelAndOpensApp() throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date());
        // Worked totals for this month: 100.9 plus 20 from the entry with no kind gives 120.9,
        // shown as Rs.120. The credit of 500 stays out of spending, but its 1 litre joins 12.34
        // for 13.34, shown as 13.3 L. The 2001 entry falls in another month and yesterday cannot
        // be parsed, so both are skipped.
        DallatiaHelper.writeEncryptedJson(phone.app, "transactions.enc", new JSONArray()
                .put(new JSONObject().put("kind", "debit").put("amount", 100.9).put("date", now))
                .put(new JSONObject().put("amount", 20).put("fuelLitres", 12.34).put("date", now))
                .put(new JSONObject().put("kind", "credit").put("amount", 500).put("fuelLitres", 1).put("date", now))
                .put(new JSONObject().put("kind", "debit").put("amount", 999).put("date", "2001-01-01T00:00:00"))
                .put(new JSONObject().put("kind", "debit").put("amount", 999).put("date", "yesterday"))
                .toString());
        int widget = phone.createWidget();

        assertEquals("Rs.120", phone.widgetText(widget, R.id.widget_spent));
        assertEquals(String.format("%.1f L", 13.3), phone.widgetText(widget, R.id.widget_fuel));
        // A click on the widget's root view starts MainActivity.
        phone.widgetView(widget).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationTapKeepsItsSmsColdAndWarm() throws Exception {
        phone.grant(AppDriver.PERMISSIONS);
        phone.receiveSms("VM-HDFCBK", PAYMENT);
        Intent open = shadowOf(phone.notifications().get(0).contentIntent).getSavedIntent();

        // Cold start: the launch intent's extras become pendingSms.
        MainActivity cold = phone.launch(open);
        assertEquals(Map.of("body", PAYMENT, "sender", "VM-HDFCBK"), cold.pendingSms);

        // A plain new intent without sms_body keeps the pending SMS.
        phone.controller.newIntent(new Intent(phone.app, MainActivity.class));
        assertEquals(Map.of("body", PAYMENT, "sender", "VM-HDFCBK"), cold.pendingSms);
        // A new body replaces it, and a missing sender becomes an empty string.
        phone.controller.newIntent(new Intent(phone.app, MainActivity.class).putExtra("sms_body", "Paid Rs 5 to A on 1"));
        assertEquals(Map.of("body", "Paid Rs 5 to A on 1", "sender", ""), cold.pendingSms);
    }
}
