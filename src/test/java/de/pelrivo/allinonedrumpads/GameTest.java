/*
 * Robolectric tests drive the Game activity from launch through its surface callbacks, touches,
 * menu items and dialog buttons. They check pixels that the panel's onDraw paints into a 480x800
 * bitmap, sound pool playbacks and pause counts, toasts, dialogs and started intents. Each test
 * starts with launch and then showSurface, which polls game.loading and idles the main looper
 * before any assertion. stop hides the surface before destroying the activity, so a restart within
 * one test sees what the previous run saved. The ShadowPool statics are shared across tests and
 * reset in setUp.
 */
package de.pelrivo.allinonedrumpads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app does, from its start as the host launches it. The board is 480x800: the banner
 * strip is 80 high, and 3x4 pads are 160x180.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameTest.ShadowPool.class)
public class GameTest {
    /** Counts the pauses of sounding streams (play gives 1), and can fail the loading of sounds */
    @Implements(SoundPool.class)
    public static class ShadowPool extends ShadowSoundPool {
        /**
         * Counts pause calls for any stream id other than -1; some tests zero it midway to count
         * only later pauses.
         */
        static int paused;
        /**
         * When set, every load throws before reaching the real shadow, which drives the game's
         * low-memory path.
         */
        static boolean outOfMemory;

        @Implementation
        protected void pause(int streamId) {
            if (streamId != -1) paused++;
        }

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            // Thrown before super.load, so no sound id is returned for that resource.
            if (outOfMemory) throw new OutOfMemoryError();
            return super.load(context, resId, priority);
        }
    }

    // The colors of drawable a to e, f, h and intro
    private static final int A = 0xFFE05050, B = 0xFF50C050, C = 0xFF70A0FF, D = 0xFFF0D040, E = 0xFFC070E0,
            HIGHLIGHT = 0xFFFFFFFF, BANNER = 0xFFFF8800, INTRO = 0xFF203060;

    /**
     * Null whenever no activity is running; tearDown and stop rely on this.
     */
    private ActivityController<Game> controller;
    private Game game;
    private GameActivity.Panel panel;

    @Before
    public void setUp() {
        // These statics outlive each test, so they are cleared before every test.
        ShadowPool.paused = 0;
        ShadowPool.outOfMemory = false;
    }

    @After
    public void tearDown() {
        // Only a test that left an activity running needs the surface and activity taken down.
        if (controller != null) stop();
    }

    private void launch() {
        // Clearing the recorded dialogs means getLatestDialog and getShownDialogs see only this
        // launch; after a restart, null means no dialog opened.
        ShadowDialog.reset();
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
        panel = game.findViewById(R.id.game);
    }

    /** Plays the window's part: the surface comes with its size. Then waits for loading to end */
    private void showSurface() throws InterruptedException {
        // Each registered callback gets surfaceCreated, then surfaceChanged with the 480x800 board
        // size that the pixel coordinates in the tests assume.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
        waitForLoading();
    }

    private void waitForLoading() throws InterruptedException {
        while (game.loading) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() throws InterruptedException {
        launch();
        showSurface();
    }

    /** The surface goes away, which saves the state */
    private void hideSurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
    }

    /** The surface goes away, then the activity */
    private void stop() {
        hideSurface();
        // Runs after the surface callbacks, so the state is already saved when the activity goes.
        controller.pause().stop().destroy();
        controller = null;
    }

    private void restart() throws InterruptedException {
        stop();
        start();
    }

    /** One touch event, with a finger at each x, y pair */
    private void touch(int action, float... xy) {
        // Values come in x, y pairs, so a trailing odd value is ignored.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the indexes 0, 1, ..., so the index in a POINTER_DOWN action
            // names the matching id.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are 0, precision 1 on both axes, and meta state, buttons, device,
        // edge flags, source and flags are all 0.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Calls onDraw directly rather than waiting for the render thread, so pixel reads do not
        // depend on thread timing.
        panel.onDraw(new Canvas(bitmap));
        return bitmap;
    }

    private int pixel(int x, int y) {
        // Draws a fresh frame on every call, so each read shows the state at that moment.
        return frame().getPixel(x, y);
    }

    private List<ShadowSoundPool.Playback> plays(int sound) {
        // The playbacks of one raw resource in play order, each with its rate.
        return shadowOf(game.soundPool).getResourcePlaybacks(sound);
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /** A dialog button's listener runs from the main looper */
    private void press(int button) {
        // The click only queues the listener, and idling the looper runs it before the next
        // assertion.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int menuItem) {
        shadowOf(game).clickMenuItem(menuItem);
    }

    private String started() {
        // Each call takes the next started intent off the queue, so calls in a row see the started
        // activities in order.
        return shadowOf(game).getNextStartedActivity().getDataString();
    }

    @Test
    public void startShowsTheIntroWhileLoadingThenTheBoard() throws Exception {
        // A new process: the surface has no size yet, so loading waits for it
        GameActivity.screenHeight = 0;
        launch();
        assertTrue(game.loading);
        // While loading, the key is consumed (true); once the board is up, the same key is not
        // handled (false).
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(INTRO, pixel(10, 10));

        showSurface();
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        Bitmap screen = frame();
        // x 400 lies in the third column (320 to 480) and y 710 in the fourth row (620 to 800),
        // which shows default color A.
        assertEquals(A, screen.getPixel(400, 710));
        RoboMenu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        assertEquals(6, menu.size());
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The surface comes back while the game stays: a render thread draws it again
        hideSurface();
        showSurface();
        // renderThread is private, so reflection reads it.
        Field renderThread = GameActivity.Panel.class.getDeclaredField("renderThread");
        renderThread.setAccessible(true);
        assertTrue(((Thread) renderThread.get(panel)).isAlive());
    }

    @Test
    public void outOfMemoryWhileLoadingShowsTheToastAndFinishes() throws Exception {
        ShadowPool.outOfMemory = true;
        start();
        assertEquals(game.getString(R.string.your_device_hasn_t_enough_memory), ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
    }

    @Test
    public void howToOpensOnEachStartUntilNeverShowAgain() throws Exception {
        start();
        assertEquals(game.getString(R.string.how_to_use_drum_pads), title());
        // The choice is saved when the surface goes, so the next start reopens the how-to.
        press(AlertDialog.BUTTON_NEGATIVE); // Show later
        restart();
        assertEquals(game.getString(R.string.how_to_use_drum_pads), title());
        press(AlertDialog.BUTTON_POSITIVE); // Never show again
        restart();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingOpensOnTheFourthStartAndOkOpensTheStorePage() throws Exception {
        start();
        // One start plus three restarts makes four, and on the fourth the rating dialog replaces
        // the how-to, so only one dialog is shown.
        for (int i = 0; i < 3; i++) restart();
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // not the how-to
        assertEquals(game.getString(R.string.rate_us), title());
        press(AlertDialog.BUTTON_NEGATIVE); // OK
        // The OK listener opens the details page of the app's own package and saves 4 to "r".
        assertEquals("market://details?id=de.pelrivo.allinonedrumpads", started());
        restart();
        // With "r" at 4 the rating is not offered again, and the how-to returns.
        assertEquals(game.getString(R.string.how_to_use_drum_pads), title());
    }

    @Test
    public void ratingLaterCountsAgainAndNeverAskAgainStops() throws Exception {
        start();
        // Writing 3 makes the next start the one that asks for a rating.
        game.saveByte("r", (byte) 3);
        restart();
        press(AlertDialog.BUTTON_NEUTRAL); // Later
        assertEquals(0, game.readByte("r"));
        game.saveByte("r", (byte) 3);
        restart();
        press(AlertDialog.BUTTON_POSITIVE); // Never ask again
        restart();
        assertEquals(game.getString(R.string.how_to_use_drum_pads), title());
        assertEquals(4, game.readByte("r"));
    }

    @Test
    public void fingersPlayAndHighlightPadsAndLiftingStopsTheirSounds() throws Exception {
        start();
        // Pointer index 1 shifted into the action's index bits marks the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // At y 170 (row 0, 80 to 260), x 80 is column 0 (sound aa) and x 240 is column 1 (sound
        // ab).
        touch(MotionEvent.ACTION_DOWN, 80, 170);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 80, 170, 240, 170);
        assertEquals(1, plays(R.raw.aa).size());
        assertEquals(1.0f, plays(R.raw.ab).get(0).rate, 0);
        assertEquals(HIGHLIGHT, pixel(240, 170));

        touch(MotionEvent.ACTION_POINTER_UP | second, 80, 170, 240, 170);
        // Lifting the second finger pauses just its stream, and the first pad stays highlighted.
        assertEquals(1, ShadowPool.paused);
        assertEquals(HIGHLIGHT, pixel(80, 170));
        assertEquals(A, pixel(240, 170));
        touch(MotionEvent.ACTION_UP, 80, 170);
        // The last finger up pauses the first stream, which makes two pauses in all.
        assertEquals(2, ShadowPool.paused);
        assertEquals(A, pixel(80, 170));
    }

    @Test
    public void pitchModeRaisesTheTouchedPadAndShowsEachPitch() throws Exception {
        start();
        Bitmap play = frame();
        click(R.id.pitch);
        assertEquals(game.getString(R.string.change_pitch), ShadowToast.getTextOfLatestToast());
        assertFalse(play.sameAs(frame()));
        // Each tap in pitch mode plays the pad one step higher by 0.1: tap 1 gives 1.1, tap 10
        // gives 2.0, and tap 11 wraps to 0.5.
        for (int i = 0; i < 11; i++) tap(80, 170);
        assertEquals(1.1f, plays(R.raw.aa).get(0).rate, 0.001f);
        assertEquals(2.0f, plays(R.raw.aa).get(9).rate, 0.001f);
        assertEquals(0.5f, plays(R.raw.aa).get(10).rate, 0.001f);

        click(R.id.pitch);
        assertEquals(game.getString(R.string.play), ShadowToast.getTextOfLatestToast());
        tap(80, 170);
        // Back in play mode the pad keeps its last pitch of 0.5.
        assertEquals(0.5f, plays(R.raw.aa).get(11).rate, 0.001f);
    }

    @Test
    public void colorModeMovesTheTouchedPadThroughFiveColors() throws Exception {
        start();
        click(R.id.color);
        assertEquals(game.getString(R.string.change_color), ShadowToast.getTextOfLatestToast());
        // Five taps go B, C, D, E and wrap back to A.
        for (int color : new int[] {B, C, D, E, A}) {
            tap(80, 170);
            // In play mode the tap no longer changes the color.
            assertEquals(color, pixel(80, 170));
        }
        click(R.id.color);
        tap(80, 170);
        assertEquals(A, pixel(80, 170));
    }

    @Test
    public void soundsPreviewThePickAndOkGivesItToTheNextTouchedPad() throws Exception {
        start();
        click(R.id.pitch);
        // Raises the pad at column 1, row 1 to 1.1 before it is given a new sound.
        tap(240, 350);
        click(R.id.pitch);
        ShadowPool.paused = 0;
        click(R.id.sounds);
        // The list offers 60 sounds.
        assertEquals(60, dialog().getListView().getCount());
        // Picking an item plays it once as a preview; item 20 is au.
        shadowOf(dialog()).clickOnItem(20);
        assertEquals(1, plays(R.raw.au).size());
        press(AlertDialog.BUTTON_POSITIVE);
        // OK stops the preview, which is one pause.
        assertEquals(1, ShadowPool.paused);
        tap(240, 350);
        tap(240, 350);
        // The third au play is the second tap, at 1.0 even though the pad had been raised to 1.1.
        assertEquals(1.0f, plays(R.raw.au).get(2).rate, 0);
        assertEquals(1, ShadowPool.paused); // sounds from 14 on ring out

        click(R.id.sounds);
        shadowOf(dialog()).clickOnItem(5);
        // The negative button drops the pick: af sounds only in the preview, and pad 0 still plays
        // aa.
        press(AlertDialog.BUTTON_NEGATIVE);
        tap(80, 170);
        assertEquals(1, plays(R.raw.af).size());
        assertEquals(1, plays(R.raw.aa).size());
    }

    @Test
    public void numberOfPadsReloadsTheBoardWithThePickedGrid() throws Exception {
        start();
        click(R.id.button_number);
        // Item 3 reloads the board off the main thread, so the test waits for loading again.
        shadowOf(dialog()).clickOnItem(3);
        waitForLoading();
        // 5x6: column 4 of pads 96 wide, with sound 4
        touch(MotionEvent.ACTION_DOWN, 440, 90);
        assertEquals(1, plays(R.raw.ae).size());
    }

    @Test
    public void theNextStartRestoresGridColorsPitchesAndSounds() throws Exception {
        start();
        // 4x5: pads 120x144
        click(R.id.button_number);
        shadowOf(dialog()).clickOnItem(1);
        waitForLoading();
        click(R.id.color);
        // Pads are 120 wide: x 60, 180 and 300 hit columns 0, 1 and 2 of the first row (80 to
        // 224).
        tap(60, 152);
        click(R.id.pitch);
        tap(180, 152);
        click(R.id.pitch);
        click(R.id.sounds);
        // Item 30 is sound be, which the tap at x 300 gives to column 2.
        shadowOf(dialog()).clickOnItem(30);
        press(AlertDialog.BUTTON_POSITIVE);
        tap(300, 152);

        restart();
        assertEquals(B, pixel(60, 152));
        tap(180, 152);
        tap(300, 152);
        // The restored pitch of column 1 plays ab at 1.1.
        assertEquals(1.1f, plays(R.raw.ab).get(0).rate, 0.001f);
        assertEquals(1, plays(R.raw.be).size());

        // A short file gives the defaults
        stop();
        // A one-byte "p" file is written while no activity is running, so the next start reads it.
        game.saveBytes("p", new byte[1]);
        start();
        tap(180, 152);
        tap(300, 152);
        assertEquals(1.0f, plays(R.raw.ab).get(0).rate, 0);
        // Column 2 is back to its default sound, ac.
        assertEquals(1, plays(R.raw.ac).size());
    }

    @Test
    public void moreGamesAndDonateOpenTheirStoreAddresses() throws Exception {
        start();
        click(R.id.more_games);
        // More games opens a store search, while donate opens a details page.
        assertEquals("market://search?q=com.example.studio", started());
        click(R.id.donate);
        assertEquals("market://details?id=com.example.studio.drumpadsdonation", started());
    }

    @Test
    public void withNoAdTheHouseBannerShowsAndOpensTheStoreSearch() throws Exception {
        start();
        // y 40 lies in the 80-high banner strip, which shows the house banner when no ad is
        // received.
        assertEquals(BANNER, pixel(240, 40));
        touch(MotionEvent.ACTION_DOWN, 240, 40);
        assertEquals("market://search?q=com.example.studio", started());
    }
}
