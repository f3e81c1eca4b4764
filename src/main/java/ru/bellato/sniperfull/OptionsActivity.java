/*
 * Shows a full-screen options screen whose buttons toggle sound, vibration and tutorial flags
 * stored in the default shared preferences, plus a dialog that redeems promo codes for experience.
 * onCreate reads the three flags, which default to true, and labels each button to match. onClick
 * flips a flag, relabels its button and commits the new value at once. The sound manager and ads
 * are set up in onCreate and released in onDestroy; turning sound off drops the manager after a
 * delay, and turning it back on creates a new one.
 */
package ru.bellato.sniperfull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class OptionsActivity extends Activity implements View.OnClickListener {
  
  /**
   * Null after the delayed release or after onDestroy, so every playSound call checks for null
   * first.
   */
  private SoundManager manager;
  private boolean soundOn;
  private boolean vibOn;
  private boolean tutorialOn;
  private AdSupport ads; 
  /**
   * Used only for the delayed sound release; cancelling it in onDestroy stops any pending release
   * task.
   */
  private Timer timer = new Timer();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.options);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    manager = SoundManager.getManager(this);
    SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(this);
    soundOn = opt.getBoolean("SOUND_ON", true);
    vibOn = opt.getBoolean("VIBRO_ON", true);
    tutorialOn = opt.getBoolean("TUTORIAL_ON", true);
    Typeface face = Typeface.createFromAsset(getAssets(), "fonts/octin.ttf");
    Button sound = (Button) findViewById(R.id.sound);
    sound.setOnClickListener(this);
    sound.setTypeface(face);
    // Only the off label is set here; when a flag is on, the button keeps the text given by the
    // layout.
    if (!soundOn)
      sound.setText(getString(R.string.sound_off));
    Button vibro = (Button) findViewById(R.id.vibration);
    vibro.setOnClickListener(this);
    vibro.setTypeface(face);
    if (!vibOn)
      vibro.setText(getString(R.string.vibration_off));
    Button tutorial = (Button) findViewById(R.id.tutorial);
    tutorial.setOnClickListener(this);
    tutorial.setTypeface(face);
    if (!tutorialOn)
      tutorial.setText(getString(R.string.tutorial_off));
    Button back = (Button) findViewById(R.id.back);
    back.setOnClickListener(this);
    Button promo = (Button) findViewById(R.id.promo);
    promo.setTypeface(face);
    promo.setOnClickListener(this);
    // Ads are loaded into the view with id adContainer1 and released in onDestroy.
    ads = new AdSupport(this, R.id.adContainer1);
    ads.getAds();
  }
  
  @Override
  protected void onDestroy() {
    // This releases the timer, the sound and the ad resources when the screen closes, so any later
    // click sound is skipped while manager is null.
    timer.cancel();
    if (manager != null) {
      manager.clear();
      manager = null;
    }
    if (ads != null) {
      ads.clear();
      ads = null;
    }
    super.onDestroy();
  }
  
  public void onClick(View v) {
    // The click sound is played before the switch, so back and sound-off clicks are heard too; the
    // delayed release in the sound case depends on this order.
    if (manager != null)
      manager.playSound(SoundManager.CLICK);
    // Both are final so the promo dialog's listener can still use them after onClick has returned.
    final SharedPreferences opt = 
                      PreferenceManager.getDefaultSharedPreferences(this);
    final SharedPreferences.Editor editor = opt.edit();
    switch(v.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.sound:
        soundOn = soundOn ? false : true;
        Button sound = (Button) findViewById(R.id.sound);
        if (soundOn) {
          sound.setText(getString(R.string.sound_on));
          // A fresh SoundManager is built here because the earlier one was cleared and nulled when
          // sound was switched off.
          if (manager == null)
            manager = new SoundManager(this);
        } else {
          sound.setText(getString(R.string.sound_off));
          // The 500 ms delay lets the click sound started at the top of onClick finish before the
          // sound manager is released, unless sound was switched back on meanwhile.
          timer.schedule(new TimerTask() {
            @Override
            public void run() {
              if (manager != null && !soundOn) {
                manager.clear();
                manager = null;
              }
            }
          }, 500);
        }
        editor.putBoolean("SOUND_ON", soundOn);
        // commit writes synchronously, so the flag is stored even if the screen closes right
        // after.
        editor.commit();
        break; 
     case R.id.vibration:
       vibOn = vibOn ? false : true;
       Button vibro = (Button) findViewById(R.id.vibration);
       if (vibOn) 
         vibro.setText(getString(R.string.vibration_on));
       else
         vibro.setText(getString(R.string.vibration_off));
       editor.putBoolean("VIBRO_ON", vibOn);
       editor.commit();
       break;
     case R.id.tutorial:
       tutorialOn = tutorialOn ? false : true;
       Button tutorial = (Button) findViewById(R.id.tutorial);
       if (tutorialOn)
         tutorial.setText(getString(R.string.tutorial_on));
       else
         tutorial.setText(getString(R.string.tutorial_off));
       editor.putBoolean("TUTORIAL_ON", tutorialOn);
       editor.commit();
       break;
     case R.id.promo:
       // Диалог ввода промо кода
       final EditText input = new EditText(OptionsActivity.this);
       new AlertDialog.Builder(OptionsActivity.this)
         .setMessage("Enter promo code:")
         .setView(input)
         .setPositiveButton("Ok", 
             new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                 String code = input.getText().toString();
                 // Empty input does nothing at all: no sound, no toast and no write.
                 if (!code.equals("")) { 
                   // A result of 0 means the code did not match or was already redeemed.
                   int exp = getPromoExp(code, opt);
                   String message = "Code is invalid or already activated";
                   if (exp != 0) {
                     if (manager != null)
                       manager.playSound(SoundManager.CASH);
                     long sExp = opt.getLong("EXP", 0);
                     // For example, a stored EXP of 1200 and the 5000 code give 6200, and
                     // CODE_5000_ACT becomes true, so the same code returns 0 next time.
                     editor.putLong("EXP",  sExp + exp);
                     editor.putBoolean("CODE_" + exp + "_ACT", true);
                     editor.commit();
                     message = "+" + exp + " exp has been added";
                   } else {
                     if (manager != null)
                       manager.playSound(SoundManager.LOCK);
                   }
                   Toast toast = Toast.makeText(getApplicationContext(), 
                           message, Toast.LENGTH_SHORT);
                   toast.show();
                 }
               }
             }
         )
         .setNegativeButton("Cancel", 
             new DialogInterface.OnClickListener() {           
               public void onClick(DialogInterface dialog, int whichButton) {}
             }
         ).show();
    }
  }
  
  /**
   * Returns the amount for whichever of the three fixed codes matches, or 0 if none does or its
   * CODE_<amount>_ACT flag is already true. The amount also forms that flag's key, which the
   * dialog rebuilds the same way when it marks the code as used.
   */
  private int getPromoExp(String code, SharedPreferences opt) {
    int exp = 0;
    if (code.equals("093232763")) {
      if (!opt.getBoolean("CODE_5000_ACT", false))
        exp = 5000;
    } else if (code.equals("124269922")) {
      if (!opt.getBoolean("CODE_10000_ACT", false))
        exp = 10000;
    } else if (code.equals("946491351")) {
      if (!opt.getBoolean("CODE_15000_ACT", false))
        exp = 15000;
    }
    return exp;
  }
}
