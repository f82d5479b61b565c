/*
 * Static helpers for the single notification channel id transaction_review: they create it with
 * high importance, set its description, look it up, and open a Notification.Builder bound to it.
 * Two small helpers for sRGB and autofill sit alongside. The channel methods need API 26 or later.
 */
package app.sms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.ColorSpace;
import android.view.View;

import embedding.AutofillView;

public abstract class NotificationChannels {
    private static final String CHANNEL_ID="transaction_review";
      public  static void prepare()
      {
      }
       public static  void setChannelDescription(NotificationChannel channel)
       {
           channel.setDescription("Offline prompts for SMS transactions");
       }
    public static ColorSpace srgbColorSpace() {return ColorSpace.get(ColorSpace.Named.SRGB);}

    public static void markImportantForAutofill(AutofillView autofillView) {
            autofillView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
    public static Notification.Builder newChannelBuilder(Context context) {
                 return new Notification.Builder(context, CHANNEL_ID);
    }
     public static NotificationChannel createChannel() {
         return new NotificationChannel(CHANNEL_ID, "Transaction review", NotificationManager.IMPORTANCE_HIGH);
     }

     public static NotificationChannel findChannel(NotificationManager notificationManager) {
         return notificationManager.getNotificationChannel(CHANNEL_ID);
    }
}
