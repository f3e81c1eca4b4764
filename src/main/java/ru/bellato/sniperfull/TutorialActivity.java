/*
 * Shows a full-screen tutorial whose single next button plays a click sound, starts GameActivity
 * and finishes this screen, so Back does not return to it; the sound manager obtained on creation
 * is cleared on destroy.
 */
package ru.bellato.sniperfull;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class TutorialActivity extends Activity implements View.OnClickListener {

    private SoundManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tutorial);
        // Volume keys then adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.next).setOnClickListener(this);

        manager = SoundManager.getManager(this);
    }

    @Override
    protected void onDestroy() {
        if (manager != null) {

            manager.clear();
            // Nulling it makes the guard in onClick skip the sound afterwards.
            manager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (manager != null) {
            manager.playSound(SoundManager.CLICK);
        }
        Intent game = new Intent(this, GameActivity.class);
        startActivity(game);
        finish();
    }

}
