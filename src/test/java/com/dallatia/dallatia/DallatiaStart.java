/*
 * Runs one full pass as a user would see it and prints each step. It grants every permission, adds
 * a home-screen widget, puts the SMS in the inbox and delivers it, answers the prompt and taps it.
 * It then prints what four channel methods and the widget show. It asserts nothing, so the printed
 * lines are its whole result.
 */
package com.dallatia.dallatia;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric as a phone would, with the SMS, sender, action and reply
 * given as -Dsms.body, -Dsms.sender, -Daction (Category or Odometer) and -Dreply. Not named *Test, so
 * only -Dtest=DallatiaStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class DallatiaStart {
    @Test
    public void start() throws Exception {
        String body = System.getProperty("sms.body",
                "Sent Rs.1,250.50 from HDFC Bank A/C *1234 to FUEL POINT on 15-12-26 UPI Ref 334455667788");
        String sender = System.getProperty("sms.sender", "VM-HDFCBK");
        String action = System.getProperty("action", "Category");
        String reply = System.getProperty("reply", "Groceries");

        AppDriver phone = new AppDriver();
        phone.launchFromLauncher();
        phone.grant(AppDriver.PERMISSIONS);
        int widget = phone.createWidget();
        // Also put in the inbox, so scanTodaySms has the message to return later.
        phone.addToInbox(sender, body, System.currentTimeMillis());
        phone.receiveSms(sender, body);

        // No notification means the SMS failed the transaction rules, so the rest is skipped.
        if (phone.notifications().isEmpty()) {
            System.out.println("No notification: not a transaction SMS.");
            return;
        }
        Notification notification = phone.notifications().get(0);
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        for (Notification.Action each : notification.actions) {
            System.out.println("  action: " + each.title);
        }
        System.out.println("Answering " + action + " with: " + reply);
        phone.answer(notification, action, reply);
        System.out.println("Notifications left: " + phone.notifications().size());
        // Sends the prompt's content intent and hands the started intent to the running activity.
        phone.tap(notification);

        for (String method : new String[] {"getInitialSms", "permissionStatus", "scanTodaySms", "loadTransactions"}) {
            System.out.println(method + ": " + phone.call(method, null));
        }
        System.out.println("Widget: " + phone.widgetText(widget, R.id.widget_spent) + " | "
                + phone.widgetText(widget, R.id.widget_fuel));
    }
}
