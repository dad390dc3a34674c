/*
 * Inflates activity_main and makes a click on btnPlay start StartGame through an explicit intent
 * built from this activity.
 */
package com.dalnoza.flying_bird;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen: its Play button opens StartGame.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById, or btnPlay is not found.
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, StartGame.class));
            }
        });
    }
}
