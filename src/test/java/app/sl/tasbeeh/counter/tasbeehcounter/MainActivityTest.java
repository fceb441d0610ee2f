/*
 * Robolectric tests that drive MainActivity through its views, dialogs and result intents. They
 * check the SETTINGS_SP preferences, the vibrator, the media players, and the activities and
 * services that get started. Each test seeds preferences before start() builds the activity,
 * because the activity reads them while it is created, and Robolectric gives each test a fresh
 * application, so nothing carries over between tests. Work posted by the ad classes, the Play Core
 * rating request and local broadcasts only runs when idle() drains the loopers, so tests call
 * idle() before checking those effects.
 */
package app.sl.tasbeeh.counter.tasbeehcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The web store page for this package. The share text and the rating dialog are both expected
     * to use it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the same preference file MainActivity and ZikarActivity use, so values put here
        // are what the activity restores.
        prefs = app.getSharedPreferences("SETTINGS_SP", Context.MODE_PRIVATE);
        // No Play Store here: the in-app review request fails at once.
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        for (int sound : new int[]{R.raw.tongue, R.raw.resetvoice}) {
            // ShadowMediaPlayer can only prepare data sources it has been given info for.
            // Registering both raw sounds, with a duration of 10 ms and no preparation delay, lets
            // the activity's players start and report isPlaying.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(10, 0));
        }
    }

    private MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // ready for clicks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what is queued, Play Core's own thread first: its answers come back to the main thread. */
    private static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped here and idled last, once every reply bound for it has
            // been queued.
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static Dialog openSettings(MainActivity activity) {
        click(activity, R.id.settings);
        // The settings button is expected to show a dialog. getLatestDialog picks it up without
        // MainActivity exposing it.
        return ShadowDialog.getLatestDialog();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void opensWithSavedCountTargetNightAndWazeefa() {
        // The count, target, night mode and wazeefa are all stored before start() because the
        // activity reads them when it is created. Night mode's visible effect is the overlay
        // image.
        prefs.edit().putInt("countvalue", 7).putString("targetvalue", "33").putBoolean("isNightEnabled", true)
                .putString("wazeefa", "Alhamdulillah").apply();
        MainActivity activity = start();

        assertEquals("7", text(activity, R.id.counter).getText().toString());
        assertEquals(View.VISIBLE, text(activity, R.id.targettosshow).getVisibility());
        assertEquals("33", text(activity, R.id.targettosshow).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay_image).getVisibility());
        assertEquals(View.VISIBLE, text(activity, R.id.zikarshow).getVisibility());
        assertEquals("Alhamdulillah", text(activity, R.id.zikarshow).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void plusCountsWithTapVibrationAndSound() {
        prefs.edit().putBoolean("isSoundEnabled", true).putBoolean("istapvib", true).apply();
        MainActivity activity = start();
        // With no saved count, the counter starts at 1, not 0.
        assertEquals("1", text(activity, R.id.counter).getText().toString());

        // One tap moves the count from 1 to 2 and is expected to start an 80 ms vibration and the
        // mp2 sound, because both flags are on.
        click(activity, R.id.plus);

        assertEquals("2", text(activity, R.id.counter).getText().toString());
        assertTrue(vibrator().isVibrating());
        assertEquals(80, vibrator().getMilliseconds());
        assertTrue(activity.mp2.isPlaying());
    }

    @Test
    public void reachingTargetRecoloursLabelVibratesAndStartsProgressAgain() {
        prefs.edit().putString("targetvalue", "3").putBoolean("isTargetEnabled", true)
                .putBoolean("isVibrateOnTargetEnabled", true).apply();
        MainActivity activity = start();
        TextView label = text(activity, R.id.targettosshow);
        // Before the target is reached, the target label is MidnightBlue.
        assertEquals(activity.getColor(R.color.MidnightBlue), label.getCurrentTextColor());

        // The count starts at 1 with a target of 3. The first tap, to 2, must not vibrate, and the
        // second, to 3, must.
        click(activity, R.id.plus);
        assertFalse(vibrator().isVibrating());
        click(activity, R.id.plus);

        // Reaching the target turns the label gesturebg and starts a 1000 ms vibration.
        assertEquals(activity.getColor(R.color.gesturebg), label.getCurrentTextColor());
        assertTrue(vibrator().isVibrating());
        assertEquals(1000, vibrator().getMilliseconds());
        // Advancing the main looper's clock by 2 s lets the shadow vibrator finish its 1000 ms
        // run, so the next check sees a fresh vibration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(vibrator().isVibrating());
        // Two more taps take the count to 5 and vibrate again. Progress toward the target is
        // therefore counted afresh after a hit, and is not measured as a multiple of 3, which
        // would only fire at 6.
        click(activity, R.id.plus);
        click(activity, R.id.plus);
        assertTrue(vibrator().isVibrating());
    }

    @Test
    public void resetAsksWhenCountIsNotOne() {
        prefs.edit().putBoolean("isSoundEnabled", true).putInt("countvalue", 5).apply();
        MainActivity activity = start();

        // With a count of 5 rather than 1, reset asks in a dialog first. With sound on, the reset
        // sound mp plays as soon as reset is pressed.
        click(activity, R.id.reset);
        assertTrue(activity.mp.isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // crosss closes the dialog without an answer.
        click(dialog, R.id.crosss);
        assertFalse(dialog.isShowing());

        click(activity, R.id.reset);
        // noReset keeps the count at 5 and shows a toast saying so.
        click(ShadowDialog.getLatestDialog(), R.id.noReset);
        assertEquals("Canceled. Nothing changed", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(activity, R.id.counter).getText().toString());

        click(activity, R.id.reset);
        dialog = ShadowDialog.getLatestDialog();
        // yesReset sets the count back to 1.
        click(dialog, R.id.yesReset);
        assertEquals("Reset done", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(activity, R.id.counter).getText().toString());

        // At a count of 1, reset is expected to show no new dialog, so the latest dialog is still
        // the one answered above.
        click(activity, R.id.reset);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsTogglesAreSaved() {
        MainActivity activity = start();
        Dialog settings = openSettings(activity);

        // Each toggle saves its preference at once, with no save step. Night mode also shows the
        // overlay immediately.
        click(settings, R.id.soundbtn);
        click(settings, R.id.vibrateBtn);
        click(settings, R.id.nightmodebtn);
        assertTrue(prefs.getBoolean("isSoundEnabled", false));
        assertTrue(prefs.getBoolean("istapvib", false));
        assertTrue(prefs.getBoolean("isNightEnabled", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay_image).getVisibility());

        // A second press turns night mode back off and hides the overlay as INVISIBLE rather than
        // GONE.
        click(settings, R.id.nightmodebtn);
        assertFalse(prefs.getBoolean("isNightEnabled", true));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.overlay_image).getVisibility());
        click(settings, R.id.crosss);
        assertFalse(settings.isShowing());
    }

    @Test
    public void targetSwitchOffClearsTarget() {
        prefs.edit().putString("targetvalue", "33").putBoolean("isTargetEnabled", true)
                .putBoolean("isVibrateOnTargetEnabled", true).apply();
        MainActivity activity = start();

        // With a target already on, the switch turns it off straight away with no dialog. It
        // clears the value to an empty string and sets both target flags false.
        click(openSettings(activity), R.id.switchtarget);

        assertEquals("", prefs.getString("targetvalue", null));
        assertFalse(prefs.getBoolean("isTargetEnabled", true));
        assertFalse(prefs.getBoolean("isVibrateOnTargetEnabled", true));
        assertEquals(View.INVISIBLE, text(activity, R.id.targettosshow).getVisibility());
    }

    @Test
    public void targetDialogSavesTargetAndRefusesAnEmptyOne() {
        MainActivity activity = start();
        Dialog settings = openSettings(activity);
        // With no target set, the switch instead opens a target dialog on top of settings.
        click(settings, R.id.switchtarget);
        Dialog target = ShadowDialog.getLatestDialog();
        // Closing the target dialog with crosss closes the settings dialog too.
        click(target, R.id.crosss);
        assertFalse(target.isShowing());
        assertFalse(settings.isShowing());

        settings = openSettings(activity);
        click(settings, R.id.switchtarget);
        target = ShadowDialog.getLatestDialog();
        // Saving with an empty field only shows a toast, and both dialogs stay open.
        click(target, R.id.savetarget);
        assertEquals("Please enter target value first to proceed", ShadowToast.getTextOfLatestToast());
        assertTrue(target.isShowing());
        assertTrue(settings.isShowing());

        ((EditText) target.findViewById(R.id.et_target)).setText("5");
        // vibrateontarget is a toggle inside the target dialog, and its value is saved together
        // with the target.
        click(target, R.id.vibrateontarget);
        click(target, R.id.savetarget);

        assertEquals("5", prefs.getString("targetvalue", null));
        assertTrue(prefs.getBoolean("isTargetEnabled", false));
        assertTrue(prefs.getBoolean("isVibrateOnTargetEnabled", false));
        assertEquals(View.VISIBLE, text(activity, R.id.targettosshow).getVisibility());
        assertEquals("5", text(activity, R.id.targettosshow).getText().toString());
        // A successful save closes both dialogs.
        assertFalse(target.isShowing());
        assertFalse(settings.isShowing());
    }

    @Test
    public void shareOffersTheStoreLink() {
        MainActivity activity = start();
        Dialog settings = openSettings(activity);

        // Sharing closes settings and opens a chooser that wraps a text intent whose text contains
        // the store link.
        click(settings, R.id.shareBtn);

        assertFalse(settings.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    @Test
    public void rateUsFallsBackToDialogThatOpensTheStore() {
        MainActivity activity = start();
        Dialog settings = openSettings(activity);

        // The rating service cannot be bound (see setUp), so Play Core's request fails, and idle()
        // delivers that failure. The activity is then expected to show its own AlertDialog.
        click(settings, R.id.rateusBtn);
        idle();

        assertFalse(settings.isShowing());
        AlertDialog fallback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(fallback.isShowing());
        // The positive button opens a market: URI. This start succeeds here because Robolectric
        // does not check that an activity exists unless checkActivities is switched on.
        fallback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void storeOpensOnTheWebWithoutMarketApp() {
        MainActivity activity = start();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        // With checkActivities on, only intents that have a registered ResolveInfo can start.
        // Registering just the web URL makes the market: intent fail, so redirectToPlayStore is
        // expected to fall back to the browser link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(app).checkActivities(true);

        activity.redirectToPlayStore();

        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void ratingDialogOpensStoreOnlyAboveFour() {
        MainActivity activity = start();
        activity.rateUs();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingsBar)).setRating(4);
        assertFalse(rating.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.rateUs();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingsBar)).setRating(5);
        assertEquals(Uri.parse(STORE), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void pickedTextureSetsBackgroundAndLabelColour() {
        MainActivity activity = start();
        // The first tasbeeh tap is expected to start TexturesActivity for a result, with no ad
        // shown before it.
        click(activity, R.id.tasbeeh);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the captured intent, as the system would launch it.
        TexturesActivity picker = Robolectric.buildActivity(TexturesActivity.class, request.intent).setup().get();

        AdapterView<?> grid = picker.findViewById(R.id.textures);
        // Clicks grid position 5. The view can be null because the listener reads only the
        // position.
        grid.performItemClick(null, 5, 5);

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult feeds the picker's result into the counter screen's onActivityResult,
        // matched by the request intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        ImageView background = activity.findViewById(R.id.bgimage);
        // Position 5 is expected to give texture5 as the background and Tan as the target label's
        // color.
        assertEquals(R.drawable.texture5, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getColor(R.color.Tan), text(activity, R.id.targettosshow).getCurrentTextColor());
    }

    @Test
    public void tasbeehButtonShowsAdOnThirdTapAndRateFlowOnEleventh() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.tasbeeh);
        click(activity, R.id.tasbeeh);
        // Taps 1 and 2 start the picker at once. Tap 3 starts nothing yet, because an interstitial
        // ad is shown first.
        click(activity, R.id.tasbeeh);
        shadow.getNextStartedActivity();
        shadow.getNextStartedActivity();
        assertNull(shadow.getNextStartedActivity());
        // Idling runs the ad's posted load and close callbacks, and only the close starts the
        // picker.
        idle();
        assertEquals(TexturesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Each of taps 4 to 10 is followed by idle(), so any ad or picker start finishes before
        // the next tap.
        for (int tap = 4; tap <= 10; tap++) {
            click(activity, R.id.tasbeeh);
            idle();
        }
        // Clears what taps 4 to 10 started, so only what tap 11 starts is checked.
        shadowOf(app).clearNextStartedActivities();
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, R.id.tasbeeh);
        idle();
        // Tap 11 is expected to start no picker and instead show a new dialog that begins the
        // rating flow.
        assertNull(shadow.getNextStartedActivity());
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chosenWazeefaShowsNowAndAfterRestart() {
        MainActivity activity = start();
        // The wazaif button starts ZikarActivity, which is then built from that same intent.
        click(activity, R.id.wazaif);
        Intent open = shadowOf(activity).getNextStartedActivity();
        ZikarActivity zikar = Robolectric.buildActivity(ZikarActivity.class, open).setup().get();

        AdapterView<?> list = zikar.findViewById(R.id.adhkar);
        // Position 1 of the adhkar array is expected to be "Alhamdulillah".
        list.performItemClick(null, 1, 1);
        // idle() is needed because the local broadcast is queued on the main looper, not delivered
        // during sendBroadcast.
        idle();

        assertTrue(zikar.isFinishing());
        TextView shown = text(activity, R.id.zikarshow);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Alhamdulillah", shown.getText().toString());
        // Tapping the wazeefa label hides it, using INVISIBLE.
        shown.performClick();
        assertEquals(View.INVISIBLE, shown.getVisibility());
        // A new counter screen shows the wazeefa that ZikarActivity saved in preferences.
        ActivityController<MainActivity> restarted = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Alhamdulillah", text(restarted.get(), R.id.zikarshow).getText().toString());
        // A destroyed screen no longer listens for the chosen wazeefa.
        restarted.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("custom-message").putExtra("item", "Allahu Akbar"));
        idle();
        assertEquals("Alhamdulillah", text(restarted.get(), R.id.zikarshow).getText().toString());
    }

    @Test
    public void countIsKeptAcrossStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two taps from 1 give 3. Stopping saves the count, and a fresh start shows it again.
        click(controller.get(), R.id.plus);
        click(controller.get(), R.id.plus);

        controller.pause().stop();

        assertEquals(3, prefs.getInt("countvalue", 0));
        assertEquals("3", text(start(), R.id.counter).getText().toString());
    }

    @Test
    public void stopSchedulesReminderThatPostsNotification() {
        // Stopping the counter screen is expected to start AlarmReceiver without the remind
        // action, which schedules the reminder.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmReceiver.class.getName(), started.getComponent().getClassName());

        // Two scheduling starts must still leave exactly one alarm, because the second
        // PendingIntent matches the first and replaces it.
        Robolectric.buildService(AlarmReceiver.class, started).create().startCommand(0, 1);
        Robolectric.buildService(AlarmReceiver.class, started).create().startCommand(0, 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Only a lower bound is checked. INTERVAL_HALF_DAY leaves slack around the clock readings,
        // while the alarm itself is set a full day ahead.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Replaying the alarm's saved intent runs the remind branch, which posts the notification.
        Robolectric.buildService(AlarmReceiver.class, fired).create().startCommand(0, 3);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Tapping the notification is expected to open MainActivity.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
