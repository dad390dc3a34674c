/*
 * Runs a tap-to-fly side-scrolling game as a custom View that redraws itself about every 30 ms:
 * each onDraw posts runnable, and runnable calls invalidate to trigger the next frame. Each frame
 * draws the background and a flapping bird, and while play is on it also moves the tubes, counts
 * passed tubes, tests for collisions and applies gravity. onTouchEvent gives the bird lift and
 * starts play. gameOver and nextLevel change the shared flags gameState, nextLevel and runnable,
 * which onDraw and onTouchEvent read to decide whether the game moves, which box is drawn and what
 * a tap on OK does. The host context must be a StartGame activity, because the constructor and
 * endGame cast it.
 */
package com.dalnoza.flying_bird;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

public class GameView extends View {
    Dialog popupDialog;
    Bitmap bmMsgOk;
    TextView tvMessage;
    Button btnPlayAgain, btnExit;
    final int UPDATE_MILLIS = 30;
    Rect rectBird;
    /**
     * Each running frame adds gravity to velocity and velocity to birdY, so the fall speeds up.
     * gap is the opening between a top and a bottom tube. lastScore holds the index of the last
     * tube scored, so a tube that stays past the bird is not counted again on later frames.
     */
    int velocity = 0, gravity = 3, gap = 600, score = 0, lastScore = -1;
    int numberOfTubes = 4;
    public int _levelCount = 1;
    /**
     * tubeX holds each pair's left edge, and topTubeY holds the y where its top tube ends and the
     * opening begins.
     */
    int tubeX[] = new int[numberOfTubes], topTubeY[] = new int[numberOfTubes];
    int tubeVelocity = 10, birdFrame = 0;
    int birdX, birdY, distanceBetweenTubes, minTubeOffset, maxTubeOffset;
    /**
     * gameState is false until the first tap, and again after game over or a finished level.
     */
    boolean gameState = false, nextLevel = false;
    Handler handler = new Handler();
    /**
     * Set to null by gameOver; onDraw reads null as "game over" and draws the box again, and
     * onTouchEvent then lets the OK box end the game.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    Bitmap background, plain_Msg, topTube, bottomTube, birds[];
    Display display;
    Point point;
    int bgWidth, bgHeight;
    Rect rect, rectMsg, rectMsgOk;
    Paint paint, paintHeader;
    /**
     * Released by StartGame.onDestroy.
     */
    final MediaPlayer bgMusicPlayer;
    Random random;

    public GameView(Context context) {
        super(context);
        background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_day);
        plain_Msg = BitmapFactory.decodeResource(getResources(), R.drawable.plain_msg);
        topTube = BitmapFactory.decodeResource(getResources(), R.drawable.top_tube_orange);
        bottomTube = BitmapFactory.decodeResource(getResources(), R.drawable.bot_tube_orange);
        display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        point = new Point();
        display.getSize(point);
        bgWidth = point.x;
        bgHeight = point.y;
        rect = new Rect(0, 0, bgWidth, bgHeight);
        // Builds an 800 by 800 box centred on the screen. On a 1080x1920 screen that gives 140,560
        // to 940,1360, and the OK area below spans 440,1060 to 740,1260.
        rectMsg = new Rect(bgWidth / 2 - 400, bgHeight / 2 - 400, bgWidth / 2 + 400, bgHeight / 2 + 400);
        rectMsgOk = new Rect(rectMsg.left + 300, rectMsg.top + 500, rectMsg.left + 600, rectMsg.top + 700);
        paint = new Paint();
        paintHeader = new Paint();
        bgMusicPlayer = MediaPlayer.create(getContext(), R.raw.fly);
        bgMusicPlayer.setLooping(false);
        bgMusicPlayer.setVolume(0.5f, 0.5f);
        paint.setTextSize(75);
        paint.setColor(Color.WHITE);
        paintHeader.setColor(Color.BLUE);
        paintHeader.setFakeBoldText(true);
        birds = new Bitmap[2];
        birds[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bird_b1);
        birds[1] = BitmapFactory.decodeResource(getResources(), R.drawable.bird_b2);
        birdX = bgWidth / 2 - 250;
        birdY = bgHeight / 2 - 10;
        distanceBetweenTubes = bgWidth * 3 / 4 + 100;
        // With bgHeight 1920 and gap 600, minTubeOffset is 300 and maxTubeOffset is 1020, so an
        // opening starts between y 300 and 1020 and the bottom tube between 900 and 1620.
        minTubeOffset = gap / 2;
        maxTubeOffset = bgHeight - minTubeOffset - gap;
        random = new Random();
        for (int i = 0; i < numberOfTubes; i++) {
            // The pairs start just past the right edge, spaced distanceBetweenTubes apart.
            tubeX[i] = bgWidth + distanceBetweenTubes * i;
            topTubeY[i] = minTubeOffset + random.nextInt(maxTubeOffset - minTubeOffset + 1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(background, null, rect, null);
        canvas.drawRect(0, 0, bgWidth, 150, paintHeader);
        // Swapping the frame on every redraw makes the wings flap.
        if (birdFrame == 0) {
            birdFrame = 1;
        } else {
            birdFrame = 0;
        }
        rectBird = new Rect(birdX, birdY, birdX + 150, birdY + 150);
        canvas.drawBitmap(birds[birdFrame], null, rectBird, null);
        // nextLevel() draws the box on one frame only, so it is drawn again each frame until OK
        // clears the flag.
        if (nextLevel) {
            openDialog(canvas, "! YAY..!", "Level " + (_levelCount - 1) + " Completed.");
        }
        if (runnable == null) {
            gameOver(canvas);
        }
        if (gameState) {
            for (int i = 0; i < numberOfTubes; i++) {
                tubeX[i] -= tubeVelocity;
                // Once a tube's right edge passes the left edge of the screen, it jumps ahead by
                // one full cycle of all pairs, lands behind the last pair and gets a new random
                // height.
                if (tubeX[i] < -topTube.getWidth()) {
                    tubeX[i] += numberOfTubes * distanceBetweenTubes;
                    topTubeY[i] = minTubeOffset + random.nextInt(maxTubeOffset - minTubeOffset + 1);
                }
                canvas.drawBitmap(topTube, tubeX[i], topTubeY[i] - topTube.getHeight(), null);
                canvas.drawBitmap(bottomTube, tubeX[i], topTubeY[i] + gap, null);
                // A tube scores once its right edge, minus 30 px, reaches the bird's left x.
                if (tubeX[i] + topTube.getWidth() - 30 <= birdX) {
                    if (lastScore != i) {
                        score++;
                        lastScore = i;
                    }
                }
                canvas.drawRect(0, 0, bgWidth, 150, paintHeader);
                canvas.drawText("Level:"+(Integer.toString(_levelCount)+"     Score:"+Integer.toString(score)), 20, 100, paint);
                // Ends the game on the top tube when the bird overlaps it horizontally (with 5 px
                // slack) and the opening starts below the bird's top minus 9.
                if (tubeX[i] < rectBird.right-5 && (tubeX[i] + topTube.getWidth()) > rectBird.left-5 && topTubeY[i] > rectBird.top-9) {
                    gameOver(canvas);
                }
                // Tests the same overlap against the bottom tube, using the opening's lower edge
                // and the bird's bottom minus 9.
                if (tubeX[i] < rectBird.right-5 && (tubeX[i] + topTube.getWidth()) > rectBird.left-5 && (topTubeY[i] + gap) < rectBird.bottom-9) {
                    gameOver(canvas);
                }
                // nextLevel resets score to 0, so it fires only once per level.
                if (score == 15) {
                    nextLevel(canvas);
                }
            }


            // The bird keeps falling only while its bottom is above bgHeight - 95. Reaching that
            // line ends the game.
            if (rectBird.bottom < bgHeight - 95) {
                velocity += gravity;
                birdY += velocity;
            } else {
                gameOver(canvas);
            }
        }
        // Schedules the next frame 30 ms later.
        handler.postDelayed(runnable, UPDATE_MILLIS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps give lift only while the game is not over and no level box is up. The top > 200
        // check stops the bird from being pushed while it is near the 150 px header.
        if (event.getAction() == MotionEvent.ACTION_DOWN && runnable != null && !nextLevel) {
            if(rectBird.top>200) {
                velocity = -25;
                bgMusicPlayer.start();
            }
            gameState = true;
        }
        // Taps in the OK box close the level dialog, or after game over return to the home screen
        // once, on the press.
        if (event.getX() > rectMsgOk.left && event.getX() < rectMsgOk.right
                && event.getY() > rectMsgOk.top && event.getY() < rectMsgOk.bottom) {
            // Returns home only after game over, which is when gameState is false and runnable is
            // null.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !gameState && runnable == null && !nextLevel) {
                endGame();
            }
            // Clearing the flag hides the level box. Play resumes on the next tap, because this
            // tap was already refused lift above.
            if (nextLevel) {
                nextLevel = false;
            }
        }
        return true;
    }

    /**
     * May run several times in one frame if more than one collision test fails, and each call
     * draws the box again.
     */
    private void gameOver(Canvas canvas) {
        gameState = false;
        runnable = null;
        openDialog(canvas, "! OOPSs !", "! GAME OVER !");
    }

    /**
     * Makes the game harder: the gap shrinks by 50, the spacing by 10 and the tube speed by 1 px
     * per frame. For example, level 2 has a gap of 550. minTubeOffset, maxTubeOffset and the tube
     * positions keep their current values.
     */
    private void nextLevel(Canvas canvas) {
        _levelCount++;
        gameState = false;
        nextLevel = true;
        score = 0;
        lastScore = -1;
        gap = gap - 50;
        distanceBetweenTubes = distanceBetweenTubes - 10;
        tubeVelocity--;
        openDialog(canvas, "! YAY..!", "Level " + (_levelCount - 1) + " Completed.");
        // Even levels use blue tubes on bg_day, and odd levels use orange tubes on bg_day_cont.
        if (_levelCount % 2 == 0) {
            background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_day);
            topTube = BitmapFactory.decodeResource(getResources(), R.drawable.top_tube_blue);
            bottomTube = BitmapFactory.decodeResource(getResources(), R.drawable.bot_tube_blue);
        }else {
            background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_day_cont);
            topTube = BitmapFactory.decodeResource(getResources(), R.drawable.top_tube_orange);
            bottomTube = BitmapFactory.decodeResource(getResources(), R.drawable.bot_tube_orange);
        }
    }

    /**
     * Draws only onto the canvas of the current frame, so callers must call it again on each frame
     * to keep the box visible.
     */
    private void openDialog(Canvas canvas, String title, String dialogMessage) {
        canvas.drawBitmap(plain_Msg, null, rectMsg, null);
        canvas.drawText(title, rectMsg.left + 250, rectMsg.top + 100, paint);
        canvas.drawText(dialogMessage, rectMsg.left + 160, rectMsg.top + 350, paint);
        canvas.drawRect(rectMsgOk, paintHeader);
        canvas.drawText("OK", rectMsgOk.left + 100, rectMsgOk.top + 120, paint);
    }

    public void endGame(){
        ((StartGame)getContext()).callHome();
    }
}
