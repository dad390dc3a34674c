/*
 * Plays one unattended game under Robolectric and records it. The home screen is drawn and saved,
 * Play's intent opens StartGame, a single tap starts the flight, and frames are then drawn with no
 * further input until the game ends. The fifteenth frame and the game over screen are also written
 * as PNG files. Tapping OK then reports the next activity and whether StartGame is finishing.
 * Sound registration and the tap helper are borrowed from GameViewTest.
 */
package com.dalnoza.flying_bird;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, with Robolectric as the Android host: from the home screen through one game to game
 * over and back home, printing each step and writing what the screen shows to target/*.png.
 * Run by name: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    /**
     * One bitmap is reused for every capture, so save writes whatever was drawn last.
     */
    final Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

    /** Writes the last frame drawn. */
    void save(String name) throws IOException {
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  wrote target/" + name + ".png");
    }

    @Test
    public void start() throws IOException {
        GameViewTest.registerSound();
        System.out.println("Launching MainActivity");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Drawing the decor view captures the whole window rather than a single view.
        home.getWindow().getDecorView().draw(new Canvas(screen));
        save("home");
        System.out.println("Pressing Play");
        home.findViewById(R.id.btnPlay).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        System.out.println("Opening " + play.getComponent().getShortClassName());
        GameView view = Robolectric.buildActivity(StartGame.class, play).setup().get().gameView;
        view.draw(new Canvas(screen));
        System.out.println("Tapping once");
        GameViewTest.tap(view, 540, 960);
        // Without steering, the bird falls until runnable goes null, and frame 15 is saved
        // mid-flight.
        for (int frames = 1; view.runnable != null; frames++) {
            view.draw(new Canvas(screen));
            if (frames == 15) {
                save("play");
            }
        }
        System.out.println("Game over: level " + view._levelCount + ", score " + view.score);
        save("game_over");
        System.out.println("Tapping OK");
        GameViewTest.tap(view, view.rectMsgOk.centerX(), view.rectMsgOk.centerY());
        // The view's context is the StartGame activity built above, so the cast holds.
        StartGame game = (StartGame) view.getContext();
        System.out.println("Opened " + shadowOf(game).getNextStartedActivity().getComponent().getShortClassName()
                + "; StartGame finishing: " + game.isFinishing());
    }
}
