/*
 * Reacts to incoming SMS broadcasts: it joins the parts of a multi-part message into one body and
 * takes the sender from the first part. When the helper classifies the body as a transaction, it
 * posts a high-priority review notification. The notification opens MainActivity with the SMS as
 * extras and offers Category and Odometer inline replies that deliver typed text to
 * NotificationActionReceiver. The body's hash code keys the notification id and the three pending
 * intents' request codes, so a repeated identical SMS replaces the earlier notification.
 */
package com.dallatia.dallatia;

import app.util.DallatiaHelper;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import app.sms.NotificationChannels;

import kotlin.jvm.internal.Intrinsics;

public final class SmsReceiver extends BroadcastReceiver{
        // Always 0.
        public static final int COMPANION;

        static {
            COMPANION = 0;
        }

        @Override
        public final void onReceive(Context context,Intent intent){
          try {
            context.getClass();
            intent.getClass();
            // Only the SMS_RECEIVED action is handled; other broadcasts do nothing.
            if (Intrinsics.areEqual(intent.getAction(), "android.provider.Telephony.SMS_RECEIVED")) {
                 SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // An empty parts array leaves nothing to process.
                if (messages.length != 0) {
                    StringBuilder builder = new StringBuilder();

                    // Parts are appended in array order, and a part with a null body adds nothing.
                    for (SmsMessage message : messages) {
                        String messageBody = message.getMessageBody();
                        if (messageBody == null) {
                            messageBody = "";
                        }

                        builder.append(messageBody);
                    }

                     String body = builder.toString();
                     // messages is non-empty here, so firstMessage is set. An unknown originating
                     // address leaves sender as "".
                     SmsMessage firstMessage = messages.length == 0 ? null : messages[0];
                     String sender = "";
                    if (firstMessage != null) {
                        String origAddr = firstMessage.getOriginatingAddress();
                        sender = (origAddr != null) ? origAddr : sender;
                    }
                    if (DallatiaHelper.isTransactionMessage(body)) {
                        // Channels exist only from API 26. The channel is created the first time
                        // it is not found and reused after that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                            if (NotificationChannels.findChannel(notificationManager) == null) {
                                NotificationChannels.prepare();
                                NotificationChannel channel = NotificationChannels.createChannel();
                                NotificationChannels.setChannelDescription(channel);
                                notificationManager.createNotificationChannel(channel);
                            }
                        }

                        boolean canNotify;
                        // From API 33 posting needs the runtime POST_NOTIFICATIONS grant; without
                        // it, nothing further happens for this SMS.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            canNotify =  (((context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)) == PackageManager.PERMISSION_GRANTED) ) ;
                        } else {
                            canNotify = true;
                        }

                        if (canNotify) {
                            Intent launchIntent=new Intent(context, MainActivity.class);
                            // NEW_TASK is needed to start an activity from a receiver context.
                            // SINGLE_TOP sends a tap into onNewIntent when the activity is already
                            // on top, where the SMS is captured again.
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            launchIntent.putExtra("sms_sender",sender);
                            launchIntent.putExtra("sms_body",body);
                            // With UPDATE_CURRENT, the same body reuses one PendingIntent and
                            // refreshes its extras. The content intent can be immutable because
                            // nothing is filled into it.
                            PendingIntent openAppIntent = PendingIntent.getActivity(context, body.hashCode(), launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) ;
                            // Both reply intents share action, sender and body and differ only in
                            // field, which tells the receiver which RemoteInput key to read.
                            Intent category = new Intent(context, NotificationActionReceiver.class);
                            category.setAction( "com.dallatia.dallatia.SAVE_FROM_NOTIFICATION");
                            category.putExtra("sms_sender",sender);
                            category.putExtra("sms_body",body);
                            category.putExtra("field", "category_reply");
                            Intent odometer = new Intent(context, NotificationActionReceiver.class);
                            odometer .setAction( "com.dallatia.dallatia.SAVE_FROM_NOTIFICATION");
                            odometer.putExtra("sms_sender",sender);
                            odometer.putExtra("sms_body",body);
                            odometer.putExtra("field", "odometer_reply");
                            // The RemoteInput keys equal the field extras, so the receiver finds
                            // the typed text under field.
                            RemoteInput categoryInput = new RemoteInput.Builder("category_reply").setLabel("Category or note").build();
                            RemoteInput odometerInput = new RemoteInput.Builder("odometer_reply").setLabel("Odometer reading").build();
                            // Reply actions must be mutable so the typed text can be filled in.
                            Notification.Action categoryAction = new Notification.Action.Builder(android.R.drawable.ic_menu_edit,"Category", PendingIntent.getBroadcast(context,body.hashCode() + 1,category,PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)).addRemoteInput(categoryInput) .build();
                            // Intents that differ only in extras resolve to the same
                            // PendingIntent, so the offsets +1 and +2 keep the two reply actions
                            // apart from each other and from the content intent.
                            Notification.Action odometerAction=new Notification.Action.Builder(android.R.drawable.ic_menu_compass, "Odometer", PendingIntent.getBroadcast(context,body.hashCode() + 2, odometer, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)).addRemoteInput(odometerInput).build();
                            // Before API 26 the builder without a channel is used.
                            Notification.Builder notificationBuilder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? NotificationChannels.newChannelBuilder(context)
                                    : new Notification.Builder(context);

                            // The collapsed and expanded text both use truncateSummary of the
                            // body, and auto-cancel removes the notification when its content is
                            // tapped.
                            notificationBuilder.setSmallIcon(android.R.drawable.ic_dialog_info)
                                    .setContentTitle("Review transaction")
                                    .setContentText(DallatiaHelper.truncateSummary(body))
                                    .setStyle(new Notification.BigTextStyle()
                                    .bigText(DallatiaHelper.truncateSummary(body)))
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setCategory(Notification.CATEGORY_STATUS)
                                    .setAutoCancel(true)
                                    .setContentIntent(openAppIntent)
                                    .addAction(categoryAction)
                                    .addAction(odometerAction);

                            Notification notification = notificationBuilder.build();
                            // Posting again with the same body hash replaces an earlier
                            // notification instead of adding one. NotificationActionReceiver
                            // cancels by this same id.
                            context.getSystemService(NotificationManager.class).notify(body.hashCode(), notification);
                        }
                    }
                }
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
