/*
 * Holds no state between starts: each onStartCommand picks its branch from the intent's action
 * alone, so a start with a null intent or any other action schedules, and only the alarm's own
 * intent posts the notification. Both branches end in stopSelf for that start id, and
 * START_NOT_STICKY keeps the system from restarting the service with a null intent after it is
 * killed, which would otherwise schedule again.
 */
package app.sl.tasbeeh.counter.tasbeehcounter;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Daily reminder. Started from MainActivity.onStop, it sets an alarm a day later (replacing any
 * earlier one) that starts it again with the "remind" action, and that start posts the reminder.
 */
public class AlarmReceiver extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "remind".equals(intent.getAction())) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26. Creating a channel whose id already
            // exists just updates it, so doing this on every reminder costs nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("reminder", getString(R.string.reminder_title), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Request code 0 with FLAG_UPDATE_CURRENT keeps reusing one PendingIntent that opens
            // MainActivity.
            PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // The fixed id 1 makes a new reminder replace one that is still unread rather than
            // stack beside it.
            manager.notify(1, new NotificationCompat.Builder(this, "reminder")
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(getString(R.string.reminder_title))
                    .setContentText(getString(R.string.reminder_text))
                    .setContentIntent(open)
                    .setAutoCancel(true)
                    .build());
        } else {
            Intent remind = new Intent(this, AlarmReceiver.class).setAction("remind");
            // The component, action and request code match the previous alarm's PendingIntent, so
            // this returns that same PendingIntent and set() below replaces the pending alarm. Two
            // scheduling starts therefore still leave a single alarm.
            PendingIntent alarm = PendingIntent.getService(this, 0, remind, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device. Since API 19, set() is
            // inexact, so the start may come somewhat later than 86,400,000 ms from now.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }
}
