/*
 * Runs the main screen of a tasbeeh counter, where each tap on the plus button raises a count that
 * starts at 1 and can be checked against a target the user sets. The settings dialog and the
 * target dialog read and write the flags in the "SETTINGS_SP" preferences, and the counter reads
 * the same flags. The count is saved under "countvalue" in onStop and restored in onCreate. A zikr
 * text arrives through a local "custom-message" broadcast. The background comes back from
 * TexturesActivity through onActivityResult. Tap counters decide when the background button shows
 * an interstitial ad or the Play review flow instead.
 */
package app.sl.tasbeeh.counter.tasbeehcounter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sl.tasbeeh.counter.tasbeehcounter.models.BgModel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sofakingforever.stars.AnimatedStarsView;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the counter state, the cached preference flags and the views in fields, so that listeners
 * created in onCreate and in the dialogs can all reach them.
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Holds the settings dialog built by showDialog. The close and save handlers in targetdialogue
     * and shareApp dismiss this field, so those paths expect showDialog to have assigned it first.
     */
    Dialog dialog;
    /**
     * Rebuilt on every targetdialogue call, so no state carries over from one opening of the
     * target picker to the next.
     */
    AlertDialog.Builder voteBuilder;
    private SharedPreferences sharedPreferences;
    /**
     * Each write path calls sharedPreferences.edit() again before putting values, so this field
     * only holds the most recent editor.
     */
    private SharedPreferences.Editor spEditor;
    /**
     * Cached copies of preference flags. Most handlers read the preference again before acting, so
     * the stored preference decides the result, not these fields.
     */
    private boolean isSoundEnabled, isTargetEnabled, isVibrateOnTargetEnabled, isNightEnabled;
    /**
     * Backed by the "istapvib" key. When true, each plus tap vibrates for 80 ms before the sound
     * plays and the count rises.
     */
    private boolean isOntapvbirate;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ReviewManager reviewManager;

    ImageView zikarcalltv, bgimage, textures, pluscount, recet, settings, nightmode, nightmodebg;

    LinearLayout tasbeehbtn, wazaaifbtn, settingsbtn, homebtn, historybtn;
    View overlayimage;






    public View parentLayout;
    ArrayList<BgModel> models;
    AnimatedStarsView starsView;
    /**
     * Built to play at most one stream at a time. It holds the tap sound loaded in onCreate and is
     * released in onDestroy.
     */
    SoundPool soundPool;
    /**
     * mp plays the reset sound and mp2 plays the tap sound. Both are released in onDestroy, so
     * neither may be started after that.
     */
    MediaPlayer mp, mp2;
    private AdView mAdView;
    TextView showcount, target_tv, zikarshowtv;
    /**
     * target is the raw target text, and an empty string means no target is set. zikarwazeefa is
     * the zikr text shown over the counter.
     */
    String target, zikarwazeefa;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice);
        // The review manager is kept for showRateApp, which requests and launches the in-app
        // review flow from it.
        reviewManager = ReviewManagerFactory.create(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        starsView = findViewById(R.id.stars);
        // Arguments are max streams, audio stream type and source quality. With one stream, a new
        // play call can stop a sound that is still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);


        HashMap<Integer, Integer> soundsMap = new HashMap<>();
        // SoundPool loads samples asynchronously, so a play call made before this load finishes
        // produces no sound.
        soundsMap.put(1, soundPool.load(this, R.raw.tongue, 1));

        tasbeehbtn = findViewById(R.id.tasbeeh);
        wazaaifbtn = findViewById(R.id.wazaif);
        settingsbtn = findViewById(R.id.settings);
        // MediaPlayer.create returns a player that is already prepared, so start() can be called
        // directly on a tap.
        mp = MediaPlayer.create(this, R.raw.resetvoice);
        mp2 = MediaPlayer.create(this, R.raw.tongue);

        overlayimage = findViewById(R.id.overlay_image);
        parentLayout = findViewById(R.id.parent_layout);
        bgimage = findViewById(R.id.bgimage);
        target_tv = findViewById(R.id.targettosshow);
        showcount = findViewById(R.id.counter);
        nightmode = findViewById(R.id.nightModeImage);
        nightmodebg = findViewById(R.id.nightModeBg);
        pluscount = findViewById(R.id.plus);
        recet = findViewById(R.id.reset);

        zikarshowtv = findViewById(R.id.zikarshow);

        // Lets long zikr text scroll inside its TextView instead of being cut off.
        zikarshowtv.setMovementMethod(new ScrollingMovementMethod());

        // Tapping the zikr text hides it. It becomes visible again only when a new broadcast
        // arrives or when the activity is created again with a non-empty saved text.
        zikarshowtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zikarshowtv.setVisibility(View.INVISIBLE);
            }
        });
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        mAdView = findViewById(R.id.adView);
        // The banner stays hidden until the ad listener set at the end of onCreate receives
        // onAdLoaded.
        mAdView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("E515FC787C0B4D631D80B67F15D6AC18").build();
        mAdView.loadAd(adRequest);

        MobileAds.initialize(this, getResources().getString(R.string.appid));
        // The interstitial is loaded once here. After it has been shown, it is loaded again only
        // in the onAdClosed handler of the background button.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitialid));
        AdRequest adRequest3 = new AdRequest.Builder().addTestDevice("E515FC787C0B4D631D80B67F15D6AC18").build();

        mInterstitialAd.loadAd(adRequest3);


        // Shared with the dialogs below, all of which read and write this same preferences file.
        sharedPreferences = getSharedPreferences("SETTINGS_SP", Context.MODE_PRIVATE);

        isSoundEnabled = sharedPreferences.getBoolean("isSoundEnabled", false);
        isOntapvbirate = sharedPreferences.getBoolean("istapvib", false);
        isTargetEnabled = sharedPreferences.getBoolean("isTargetEnabled", false);
        isVibrateOnTargetEnabled = sharedPreferences.getBoolean("isVibrateOnTargetEnabled", false);
        isNightEnabled = sharedPreferences.getBoolean("isNightEnabled", false);
        zikarwazeefa = sharedPreferences.getString("wazeefa", "");
        target = sharedPreferences.getString("targetvalue", "");
        // The default is 1 because the counter starts at 1 rather than 0, and resetting also
        // returns it to 1.
        countZikr = sharedPreferences.getInt("countvalue", 1);



        // Applies the saved night mode to the overlay and the two night-mode images before
        // anything is shown.
        checkIsNightEnabled();

        // INVISIBLE keeps the target view's space in the layout. incrementCount reads its text, so
        // the text is set even when the target is hidden.
        if (target.isEmpty()) {
            target_tv.setVisibility(View.INVISIBLE);
        } else {
            target_tv.setVisibility(View.VISIBLE);
        }
        target_tv.setText(target);
        target_tv.setTextColor(getResources().getColor(R.color.MidnightBlue));
        showcount.setText(String.valueOf(countZikr));


        if (zikarwazeefa.isEmpty()) {
            zikarshowtv.setVisibility(View.INVISIBLE);
        } else {
            zikarshowtv.setText(zikarwazeefa);
            zikarshowtv.setVisibility(View.VISIBLE);
        }

        // Opens the background picker with request code 1. Every 11th tap shows the review flow
        // instead and does not open the picker. Otherwise, every 3rd tap shows the interstitial
        // when it is loaded, and the picker opens only after the ad closes. Example: tap 3 shows
        // the ad, tap 11 shows the review, and tap 33 also shows the review because the review
        // check comes first. Both counters live only in memory and start at 0 for each new
        // activity instance.
        tasbeehbtn.setOnClickListener(view -> {
            Log.d("loaded", String.valueOf(mInterstitialAd.isLoaded()));
            count_forads++;
            count_forrate++;
            Log.d("loadedrate",String.valueOf(count_forrate));

            if (count_forrate%11 == 0) {
                showRateApp();
            } else if (mInterstitialAd.isLoaded() && count_forads % 3 == 0) {
                mInterstitialAd.show();
                // An interstitial can be shown only once. The close handler therefore loads a new
                // ad and then opens the picker that this tap would otherwise have opened.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice("E515FC787C0B4D631D80B67F15D6AC18").addTestDevice("9F45970948730989841D320254EC4D64") .build();
                        mInterstitialAd.loadAd(adRequest1);
                        Intent intent = new Intent(MainActivity.this, TexturesActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing TexturesActivity instance
                        // on the back stack instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, 1);
                    }
                });
            } else {
                Intent intent = new Intent(MainActivity.this, TexturesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 1);
            }

        });

        // Opens the zikr list without expecting a result back.
        wazaaifbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ZikarActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        settingsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialog(MainActivity.this);

            }
        });


        // On each tap, the optional vibration runs first, then the sound, then the count increase.
        PushDownAnim.setPushDownAnimTo(pluscount)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOntapvbirate) {
                            vibrateFeedback(80);
                        }
                        if (isSoundEnabled) {
                            // soundon plays only when its argument is true, so the false branch
                            // has no effect.
                            soundon(true);
                        } else {
                            soundon(false);
                        }
                        incrementCount();

                    }
                });

        // The reset sound plays on every tap. The confirmation dialog opens only when the count
        // has moved away from its starting value of 1.
        PushDownAnim.setPushDownAnimTo(recet)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isSoundEnabled) {
                            soundonRecet(true);
                        } else {
                            soundonRecet(false);
                        }
                        if (countZikr != 1) {
                            // This local dialog hides the settings-dialog field, so confirming or
                            // cancelling a reset never touches the settings dialog.
                            final Dialog dialog = new Dialog(MainActivity.this);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                            dialog.setContentView(R.layout.resetdialogue);

                            TextView yesReset = dialog.findViewById(R.id.yesReset);
                            TextView noReset = dialog.findViewById(R.id.noReset);
                            ImageView crosss = dialog.findViewById(R.id.crosss);


                            crosss.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });

                            yesReset.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Resets the count, the target progress and the display
                                    // together, then shows a toast.
                                    resetCount(true);
                                    dialog.dismiss();

                                }
                            });
                            noReset.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Changes nothing and only tells the user the reset was
                                    // cancelled.
                                    resetCount(false);
                                    dialog.dismiss();

                                }
                            });

                            dialog.show();
                        }

                    }
                });

        // Shows the banner only after an ad has loaded. It hides the banner when a load fails or
        // when the user leaves the app through the ad.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mAdView.getVisibility() == View.GONE) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {

            }
        });
        // Registered for the life of the activity and unregistered in onDestroy. The two calls
        // must stay paired so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));


    }

    /**
     * Shows the zikr text from the "item" extra and makes it visible again, even if the user had
     * tapped it away. The text lives only in the field and the view.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            zikarwazeefa = intent.getStringExtra("item");
            zikarshowtv.setText(zikarwazeefa);
            zikarshowtv.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Reads the night flag from preferences again rather than trusting the field. Callers can
     * therefore write the preference first and then call this to sync the three views.
     */
    private void checkIsNightEnabled() {
        isNightEnabled = sharedPreferences.getBoolean("isNightEnabled", false);
        if (isNightEnabled) {
            overlayimage.setVisibility(View.VISIBLE);
            nightmode.setVisibility(View.VISIBLE);
            nightmodebg.setVisibility(View.VISIBLE);
        } else {
            overlayimage.setVisibility(View.INVISIBLE);
            nightmode.setVisibility(View.INVISIBLE);
            nightmodebg.setVisibility(View.INVISIBLE);
        }
    }

    private InterstitialAd mInterstitialAd;

    /**
     * countZikr is the number on screen. progressCounter moves in step with it but restarts at 1
     * each time the target is reached with vibration on, so targets can repeat.
     */
    public int countZikr = 1;
    private int progressCounter = 1;

    /**
     * Tap counters for the background button. They decide when an interstitial or the review flow
     * is shown.
     */
    int count_forads;
    int count_forrate;

    /**
     * Raises both counters and updates the display. It then compares progressCounter with the
     * number in the target view. Example with target "33" and vibration on: after 32 taps progress
     * reaches 33, so the phone vibrates for 1000 ms, the target turns gesturebg-colored and
     * progress restarts at 1, which makes the next hit 32 taps later. With vibration off, progress
     * passes 33 and only the color change happens, once.
     */
    public void incrementCount() {
        countZikr++;
        progressCounter++;


                showcount.setText(String.valueOf(countZikr));

        // Read on every tap so a change saved in the target dialog takes effect at once.
        isVibrateOnTargetEnabled = sharedPreferences.getBoolean("isVibrateOnTargetEnabled", false);
        Log.d("isvibrate", String.valueOf(isVibrateOnTargetEnabled));
        int value = 0;
        // Empty text means no target is set. Text that does not parse as an int leaves value at 0,
        // which progressCounter never equals because it starts at 1 and only grows.
        if (!target_tv.getText().toString().isEmpty()) {
            try {
                value = Integer.parseInt(target_tv.getText().toString());
            } catch (NumberFormatException e) {
                Log.d("val::", e.getMessage());
            }
            if (progressCounter == value) {

                if (isVibrateOnTargetEnabled) {
                    // Progress restarts only in the vibration branch, so without vibration the
                    // target is hit a single time.
                    progressCounter = 1;


                    vibrateFeedback(1000);
                    // The color stays gesturebg until a new target is saved or a background choice
                    // sets the color again.
                    target_tv.setTextColor(getResources().getColor(R.color.gesturebg));
                } else {
                    target_tv.setTextColor(getResources().getColor(R.color.gesturebg));
                }

            }
        }


    }

    /**
     * true resets the count and progress to 1; false only tells the user that nothing changed.
     */
    public void resetCount(Boolean isReset) {
        if (isReset) {
            countZikr = 1;
            showcount.setText("1");
            progressCounter = 1;
            Toast.makeText(MainActivity.this, "Reset done", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MainActivity.this, "Canceled. Nothing changed", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The parameter hides the field of the same name, so the caller's argument alone decides
     * whether the reset sound plays.
     */
    public void soundonRecet(Boolean isSoundEnabled) {
        if (isSoundEnabled) {

            mp.start();


        }

    }

    /**
     * Plays the tap sound through both the pool, by sample id 1, and mp2. Pool arguments are left
     * and right volume, priority, no loop and playback rate.
     */
    public void soundon(Boolean isSoundEnabled) {

        if (isSoundEnabled) {

            soundPool.play(1, 1, 1, 1, 0, 0f);
            mp2.start();

        }

    }

    /**
     * Shows a short Snackbar anchored to the given view.
     */
    public void showSnackBar(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);

        snackbar.show();
    }

    /**
     * Builds the settings dialog with a fresh read of every flag, so each toggle's background
     * matches the saved state. Each toggle reads its preference, writes the opposite value, and
     * updates both its background and the cached field.
     */
    public void showDialog(Activity context) {
        isSoundEnabled = sharedPreferences.getBoolean("isSoundEnabled", false);
        isOntapvbirate = sharedPreferences.getBoolean("istapvib", false);
        isTargetEnabled = sharedPreferences.getBoolean("isTargetEnabled", false);
        isNightEnabled = sharedPreferences.getBoolean("isNightEnabled", false);


        dialog = new Dialog(context);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.myoptiondialog);
        LinearLayout soundonoff = dialog.findViewById(R.id.soundbtn);
        LinearLayout nightMode = dialog.findViewById(R.id.nightmodebtn);
        LinearLayout targetBTN = dialog.findViewById(R.id.targetbtn);
        LinearLayout shareBTN = dialog.findViewById(R.id.shareBtn);
        LinearLayout rateus = dialog.findViewById(R.id.rateusBtn);

        LinearLayout vibrateonoff = dialog.findViewById(R.id.vibrateBtn);
        SwitchCompat targetSW = dialog.findViewById(R.id.switchtarget);
        ImageView crosss = dialog.findViewById(R.id.crosss);
        if (isOntapvbirate) {
            vibrateonoff.setBackgroundResource(R.drawable.onbgcolor);
        } else {
            vibrateonoff.setBackgroundResource(R.drawable.offbgcolor);
        }

        if (isSoundEnabled) {
            soundonoff.setBackgroundResource(R.drawable.onbgcolor);
        } else {
            soundonoff.setBackgroundResource(R.drawable.offbgcolor);
        }

        if (isTargetEnabled) {
            targetBTN.setBackgroundResource(R.drawable.onbgcolor);
            targetSW.setChecked(true);
        } else {
            targetBTN.setBackgroundResource(R.drawable.offbgcolor);
            targetSW.setChecked(false);
        }
        // The switch is forced off when no target text exists, even if the enabled flag was saved
        // as true. These setChecked calls run before the listener is attached, so they open no
        // dialog.
        if (target.isEmpty()) {
            targetSW.setChecked(false);
        }
        if (isNightEnabled) {
            nightMode.setBackgroundResource(R.drawable.onbgcolor);
        } else {
            nightMode.setBackgroundResource(R.drawable.offbgcolor);
        }


        soundonoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSoundEnabled = sharedPreferences.getBoolean("isSoundEnabled", false);
                if (isSoundEnabled) {
                    spEditor = sharedPreferences.edit();
                    spEditor.putBoolean("isSoundEnabled", false);
                    spEditor.apply();
                    soundonoff.setBackgroundResource(R.drawable.offbgcolor);
                    isSoundEnabled = false;
                } else {
                    spEditor = sharedPreferences.edit();
                    spEditor.putBoolean("isSoundEnabled", true);
                    spEditor.apply();
                    soundonoff.setBackgroundResource(R.drawable.onbgcolor);
                    isSoundEnabled = true;
                }


            }
        });

        vibrateonoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOntapvbirate = sharedPreferences.getBoolean("istapvib", false);
                if (isOntapvbirate) {
                    spEditor = sharedPreferences.edit();
                    spEditor.putBoolean("istapvib", false);
                    spEditor.apply();
                    vibrateonoff.setBackgroundResource(R.drawable.offbgcolor);
                    isOntapvbirate = false;
                } else {
                    spEditor = sharedPreferences.edit();
                    spEditor.putBoolean("istapvib", true);
                    spEditor.apply();
                    vibrateonoff.setBackgroundResource(R.drawable.onbgcolor);
                    isOntapvbirate = true;
                }
            }
        });



        shareBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();

            }
        });
        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRateApp();

            }
        });


        // Ignores the new switch state and decides from the saved flag. If a target is enabled, it
        // clears the flag, the vibration flag and the value, and hides the target. If not, it
        // opens the target picker.
        targetSW.setOnCheckedChangeListener((compoundButton, b) -> {
            isTargetEnabled = sharedPreferences.getBoolean("isTargetEnabled", false);
            if (isTargetEnabled) {
                spEditor = sharedPreferences.edit();
                spEditor.putBoolean("isTargetEnabled", false);
                spEditor.putBoolean("isVibrateOnTargetEnabled", false);
                spEditor.putString("targetvalue", "");
                isVibrateOnTargetEnabled = false;
                isTargetEnabled = false;
                target_tv.setVisibility(View.INVISIBLE);
                target_tv.setText("");
                spEditor.apply();
                targetBTN.setBackgroundResource(R.drawable.offbgcolor);
                // The switch is already off when the user turned it off, so this call causes no
                // second callback.
                targetSW.setChecked(false);

            } else {
                targetdialogue();
            }
        });

        // apply() updates the in-memory preferences right away. That lets the checkIsNightEnabled
        // call at the end read the new value, and its INVISIBLE or VISIBLE settings are the final
        // state of the three views.
        nightMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNightEnabled = sharedPreferences.getBoolean("isNightEnabled", false);
                if (isNightEnabled) {
                    spEditor = sharedPreferences.edit();
                    spEditor.putBoolean("isNightEnabled", false);
                    spEditor.apply();
                    nightMode.setBackgroundResource(R.drawable.offbgcolor);
                    overlayimage.setVisibility(View.INVISIBLE);
                    nightmode.setVisibility(View.GONE);
                    nightmodebg.setVisibility(View.GONE);

                } else {
                    spEditor = sharedPreferences.edit();
                    spEditor.putBoolean("isNightEnabled", true);
                    spEditor.apply();
                    overlayimage.setVisibility(View.VISIBLE);
                    nightMode.setBackgroundResource(R.drawable.onbgcolor);
                    nightmode.setVisibility(View.VISIBLE);
                    nightmodebg.setVisibility(View.VISIBLE);

                }
                checkIsNightEnabled();
            }
        });

        crosss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Shows the target picker, using the current target as the hint. Save rejects empty input with
     * a toast. Any other text is stored with the vibration choice and shown in MidnightBlue, and
     * then both the picker and the settings dialog close.
     */
    public void targetdialogue() {

        voteBuilder = new AlertDialog.Builder(MainActivity.this);
        voteBuilder.setCancelable(true);

        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View dialogView = layoutInflaterAndroid.inflate(R.layout.targetpicker, null);
        voteBuilder.setView(dialogView);

        EditText edittarget = dialogView.findViewById(R.id.et_target);
        edittarget.requestFocus();
        edittarget.setHint(target);


            CheckBox checkBox = dialogView.findViewById(R.id.vibrateontarget);
            TextView save = dialogView.findViewById(R.id.savetarget);
            ImageView crosss = dialogView.findViewById(R.id.crosss);
            // show() creates and displays the dialog. The window background and animation are set
            // on the shown dialog's window.
            AlertDialog show = voteBuilder.show();
            show.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            show.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        crosss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is assigned to the target field before the empty check, so an empty
                // save still clears the in-memory target.
                target = edittarget.getText().toString();
                spEditor = sharedPreferences.edit();
                Log.d("chk::", String.valueOf(checkBox.isChecked()));
                if (target.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Please enter target value first to proceed", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkBox.isChecked()) {
                        spEditor.putBoolean("isVibrateOnTargetEnabled", true);
                        isVibrateOnTargetEnabled = true;

                    } else {
                        spEditor.putBoolean("isVibrateOnTargetEnabled", false);
                        isVibrateOnTargetEnabled = false;

                    }

                    spEditor.putBoolean("isTargetEnabled", true);
                    spEditor.putString("targetvalue", target);
                    spEditor.apply();
                    isTargetEnabled = true;
                    Log.d("target", target);
                    target_tv.setVisibility(View.VISIBLE);
                    target_tv.setText(target);

                    target_tv.setTextColor(getResources().getColor(R.color.MidnightBlue));
                    show.dismiss();
                    dialog.dismiss();

                }


            }
        });


        voteBuilder.create();

    }


    /**
     * Handles the background picker's result, request code 1. The "imageselected" extra is applied
     * as a drawable resource to the background. The "imageposition" extra, 0 to 22, picks the
     * target text color; for example, position 2 gives Purple. Any other position leaves the color
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                int getid = data.getIntExtra("imageselected", 1);
                int position = data.getIntExtra("imageposition", 1);
                Log.d("image1", "" + getid);
                Log.d("pos:::", "" + position);
                bgimage.setImageResource(getid);

                if (position == 0) {
                    target_tv.setTextColor(getResources().getColor(R.color.MidnightBlue));
                } else if (position == 1) {
                    target_tv.setTextColor(getResources().getColor(R.color.Maroon));
                } else if (position == 2) {
                    target_tv.setTextColor(getResources().getColor(R.color.Purple));
                } else if (position == 3) {
                    target_tv.setTextColor(getResources().getColor(R.color.MediumSlateBlue));
                } else if (position == 4) {
                    target_tv.setTextColor(getResources().getColor(R.color.Pink));
                } else if (position == 5) {
                    target_tv.setTextColor(getResources().getColor(R.color.Tan));
                } else if (position == 6) {
                    target_tv.setTextColor(getResources().getColor(R.color.Yellow));
                } else if (position == 7) {
                    target_tv.setTextColor(getResources().getColor(R.color.IndianRed));
                } else if (position == 8) {
                    target_tv.setTextColor(getResources().getColor(R.color.Orange));
                } else if (position == 9) {
                    target_tv.setTextColor(getResources().getColor(R.color.Khaki));
                } else if (position == 10) {
                    target_tv.setTextColor(getResources().getColor(R.color.Orchid));
                } else if (position == 11) {
                    target_tv.setTextColor(getResources().getColor(R.color.Black));
                } else if (position == 12) {
                    target_tv.setTextColor(getResources().getColor(R.color.Red));
                } else if (position == 13) {
                    target_tv.setTextColor(getResources().getColor(R.color.RoyalBlue));
                } else if (position == 14) {
                    target_tv.setTextColor(getResources().getColor(R.color.Green));
                } else if (position == 15) {
                    target_tv.setTextColor(getResources().getColor(R.color.Teal));
                } else if (position == 16) {
                    target_tv.setTextColor(getResources().getColor(R.color.LightGrey));
                } else if (position == 17) {
                    target_tv.setTextColor(getResources().getColor(R.color.Gray));
                } else if (position == 18) {
                    target_tv.setTextColor(getResources().getColor(R.color.Black));
                } else if (position == 19) {
                    target_tv.setTextColor(getResources().getColor(R.color.LightGreen));
                } else if (position == 20) {
                    target_tv.setTextColor(getResources().getColor(R.color.Aqua));
                } else if (position == 21) {
                    target_tv.setTextColor(getResources().getColor(R.color.GreenYellow));
                } else if (position == 22) {
                    target_tv.setTextColor(getResources().getColor(R.color.HotPink));
                }


            }
        }
    }

    /**
     * On API 26 and above, it uses a one-shot VibrationEffect at default amplitude. Older versions
     * use the plain duration overload. It skips silently when no vibrator service is returned.
     */
    private void vibrateFeedback(long milliSeconds) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                vibrator.vibrate(VibrationEffect.createOneShot(milliSeconds, VibrationEffect.DEFAULT_AMPLITUDE));
            else
                vibrator.vibrate(milliSeconds);
        }
    }

    /**
     * Closes the settings dialog, then offers a plain-text share of this app's store listing
     * through a chooser. Any exception is caught and ignored, so a failure simply means no share
     * happens.
     */
    public void shareApp() {
        try {
            dialog.dismiss();
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My application name");
            String shareMessage = "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID + "\n\n";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (Exception e) {
        }
    }


    /**
     * Shows a rating dialog that cannot be cancelled by back press or an outside tap. A rating
     * above 4 opens the store page. Any rating change or button press closes the dialog.
     */
    public void rateUs() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.rating_dialogue);
        RatingBar ratingbar = dialog.findViewById(R.id.ratingsBar);
        TextView rate = dialog.findViewById(R.id.rate_tv);
        TextView notnow = dialog.findViewById(R.id.nothank_tv);
        TextView later = dialog.findViewById(R.id.later_tv);

        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if (v > 4) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
                    }
                }
                dialog.dismiss();
            }
        });


        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ratingbar.getRating() > 4) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
                    }
                }
                dialog.dismiss();
            }
        });


        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * The stars animation stops before super.onStop. The count is saved here on every stop, and
     * onCreate restores it from the same key.
     */
    @Override
    protected void onStop() {
        starsView.onStop();
        super.onStop();
        spEditor = sharedPreferences.edit();
        spEditor.putInt("countvalue", countZikr);
        spEditor.apply();

        // Starts the AlarmReceiver component as a service each time this screen stops.
        Intent in =new Intent(this, AlarmReceiver.class);
        startService(in);

    }

    /**
     * Resumes the stars animation that onStop paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        starsView.onStart();
    }

    /**
     * Releases both players and the pool. No tap or reset sound can play after this point.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        mp.release();
        mp2.release();
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Requests review info asynchronously and launches the Play in-app review on success. On
     * failure, it shows the store fallback dialog instead. A completed flow does not say whether a
     * review was actually shown, so nothing is done afterwards.
     */
    public void showRateApp() {
        try {
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    com.google.android.play.core.tasks.Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.this, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {

                        // Nothing to do once the review flow has finished.

                    });
                } else {
                    showRateAppFallbackDialog();
                }
            });
        } catch (Exception e) {
            Log.d("rate", e.getMessage());
        }
    }

    /**
     * Only the positive button acts, by opening the store. The negative and neutral buttons, and
     * dismissing the dialog, simply close it.
     */
    private void showRateAppFallbackDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
        builder.setTitle(R.string.rate_app_title).setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_btn_pos, (dialog1, which) -> redirectToPlayStore())
                .setNegativeButton(R.string.rate_btn_neg, (dialog1, which) -> {
                })
                .setNeutralButton(R.string.rate_btn_nut, (dialog1, which) -> {
                })
                .setOnDismissListener(dialog12 -> {
                })
                .show();
    }


    /**
     * Tries the market scheme first, which opens an installed store app. If no activity handles
     * it, ActivityNotFoundException is thrown and the web listing for the same package opens
     * instead.
     */
    public void redirectToPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }
}
