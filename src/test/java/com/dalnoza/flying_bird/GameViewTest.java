/*
 * Drives the game end to end under Robolectric with native graphics. Each test starts on the home
 * screen, follows the intent that Play starts into StartGame, and then feeds GameView direct touch
 * events and manual draw calls that paint a 1080 by 1920 bitmap. Assertions read GameView's fields
 * and compare them with pixels of that bitmap. Helpers steer the bird by the next tube's position,
 * read a tube's colour and play through one level.
 */
package com.dalnoza.flying_bird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest {
    /**
     * ARGB values read back from the frame: ORANGE is the tube colour at levels one and three,
     * BLUE at level two, and BOX is the message box fill.
     */
    static final int ORANGE = 0xFFE8700A, BLUE = 0xFF1040A0, BOX = 0xFF303040;
    Intent play;
    StartGame game;
    GameView view;
    /**
     * Every draw repaints this one shared bitmap, and its size is the screen that the expected
     * coordinates assume, such as tubes entering at x 1080.
     */
    Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

    /** Robolectric's MediaPlayer knows no media by itself: the host registers the fly sound. */
    static void registerSound() {
        // The URI is built from the package name and the raw fly resource id, and the MediaInfo
        // gives it a 100 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dalnoza.flying_bird/" + R.raw.fly),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Home screen, Play, then StartGame from the intent that Play started, drawn once. */
    @Before
    public void start() {
        registerSound();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.btnPlay).performClick();
        play = shadowOf(home).getNextStartedActivity();
        // setup() creates, starts and resumes StartGame with Play's intent, so gameView exists
        // before the first draw.
        game = Robolectric.buildActivity(StartGame.class, play).setup().get();
        view = game.gameView;
        view.draw(new Canvas(frame));
    }

    /** A tap is a press and a release, both at x, y. */
    static void tap(GameView view, float x, float y) {
        // Events go straight to onTouchEvent, so no view hierarchy or hit testing is involved.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws a frame after tapping whenever the bird's middle sinks below aim px under the next top tube. */
    void steer(int aim) {
        int next = -1;
        // Picks the leftmost tube whose right side, taken as tubeX + 200, has not yet passed
        // birdX, which is the tube the bird must clear next.
        for (int i = 0; i < view.numberOfTubes; i++) {
            if (view.tubeX[i] + 200 >= view.birdX && (next < 0 || view.tubeX[i] < view.tubeX[next])) {
                next = i;
            }
        }
        // birdY + 75 is the bird's middle. With topTubeY 600 and aim 300, a tap comes once the
        // middle is below 900, which keeps the bird near the gap's centre when aim is gap / 2.
        if (view.birdY + 75 > view.topTubeY[next] + aim) {
            tap(view, 10, 10);
        }
        view.draw(new Canvas(frame));
    }

    /** The colour of a top tube on screen: one always stands between x = -100 and 880. */
    int tubeColour() {
        int i = 0;
        // Skips tubes off screen to the left or right, so the sampled point lies inside the frame.
        while (view.tubeX[i] < -100 || view.tubeX[i] >= 880) {
            i++;
        }
        // Samples a point 100 px right of the tube's left edge and 50 px above topTubeY, which
        // lies inside the top tube.
        return frame.getPixel(view.tubeX[i] + 100, view.topTubeY[i] - 50);
    }

    /** Steers until the level box shows and play pauses, then OK and a tap go on at the next level. */
    void nextLevel() {
        int level = view._levelCount;
        while (view._levelCount == level) {
            steer(view.gap / 2);
            // runnable turns null at game over, so this fails the level as soon as the bird is
            // lost while steering.
            assertTrue(view.runnable != null);
        }
        assertEquals(BOX, frame.getPixel(view.rectMsg.left + 10, view.rectMsg.top + 10));
        assertFalse(view.gameState);
        // OK closes the box, and the second tap resumes play, as gameState then shows.
        tap(view, view.rectMsgOk.centerX(), view.rectMsgOk.centerY());
        tap(view, 10, 10);
        assertTrue(view.gameState);
        view.draw(new Canvas(frame));
    }

    @Test
    public void playOpensTheGameAndOkAfterGameOverGoesHome() {
        assertEquals(StartGame.class.getName(), play.getComponent().getClassName());
        tap(view, 10, 10);
        // With no further taps the bird is never steered, so drawing repeats until the game ends
        // and runnable becomes null.
        while (view.runnable != null) {
            view.draw(new Canvas(frame));
        }
        tap(view, view.rectMsgOk.centerX(), view.rectMsgOk.centerY());
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // OK started exactly one activity.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(game.isFinishing());
    }

    @Test
    public void birdFlapsAndATapStartsTheFlightThroughScoringTubes() {
        // Two draws with no tap must change the pixel at the bird's centre, which shows the wings
        // animate while the bird waits at y 950.
        int wing = frame.getPixel(view.birdX + 75, view.birdY + 75);
        view.draw(new Canvas(frame));
        assertNotEquals(wing, frame.getPixel(view.birdX + 75, view.birdY + 75));
        assertEquals(950, view.birdY);

        tap(view, 10, 10);
        assertEquals(-25, view.velocity);
        assertTrue(view.bgMusicPlayer.isPlaying());
        view.draw(new Canvas(frame));
        // The first frame lifts the bird 22 px rather than the full 25 of the kick, while the
        // first tube moves 10 px in from x 1080.
        assertEquals(950 - 22, view.birdY);
        assertEquals(1080 - 10, view.tubeX[0]);
        assertEquals(0xFFFFFFFF, frame.getPixel(30, 80)); // the stem of the header's "L"
        while (view.score == 0) {
            steer(view.gap / 2);
            assertTrue(view.gameState);
        }
        assertEquals(ORANGE, tubeColour());
    }

    @Test
    public void noKickOnceTheBirdsTopIsAt200OrAbove() {
        // Each tap lifts the bird until its top reaches 200, after which one more tap must leave
        // velocity unchanged.
        while (view.rectBird.top > 200) {
            tap(view, 10, 10);
            view.draw(new Canvas(frame));
        }
        int velocity = view.velocity;
        tap(view, 10, 10);
        assertEquals(velocity, view.velocity);
    }

    @Test
    public void hittingATubeShowsGameOverAndOnlyOkEndsIt() {
        tap(view, 10, 10);
        while (view.gameState) {
            // Aiming gap + 50 below the top tube keeps the bird low enough to strike a tube, and
            // the following check shows the game ended above the bottom 95 px of the screen.
            steer(view.gap + 50);
        }
        assertTrue(view.rectBird.bottom < 1920 - 95);
        assertNull(view.runnable);
        assertEquals(BOX, frame.getPixel(view.rectMsg.left + 10, view.rectMsg.top + 10));

        // A tap elsewhere and a tap just right of OK must both leave the game over box up and the
        // activity running.
        tap(view, 10, 10);
        tap(view, view.rectMsgOk.right + 10, view.rectMsgOk.centerY());
        assertFalse(view.gameState);
        assertFalse(game.isFinishing());
    }

    @Test
    public void fifteenPointsCompleteALevelAndEachLevelIsHarder() {
        tap(view, 10, 10);
        nextLevel();
        // Level two settings, read after the first level's fifteen points, and the tube colour
        // switches to BLUE before returning to ORANGE at level three.
        assertEquals(550, view.gap);
        assertEquals(9, view.tubeVelocity);
        assertEquals(900, view.distanceBetweenTubes);
        assertEquals(BLUE, tubeColour());
        nextLevel();
        assertEquals(3, view._levelCount);
        assertEquals(ORANGE, tubeColour());
        // Checks the background colour near the bottom-left corner at level three.
        assertEquals(0xFFC4B0E0, frame.getPixel(5, 1900));
    }
}
