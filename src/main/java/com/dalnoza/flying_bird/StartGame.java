/*
 * Shows a GameView as the whole screen, releases its music player when destroyed, and offers
 * callHome so the view can open MainActivity and close this screen.
 */
package com.dalnoza.flying_bird;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartGame extends Activity {
    GameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new GameView(this);
        setContentView(gameView);
    }

    @Override
    protected void onDestroy() {
        gameView.bgMusicPlayer.release();
        super.onDestroy();
    }

    public void callHome() {
        startActivity(new Intent(StartGame.this, MainActivity.class));
        finish();
    }
}
