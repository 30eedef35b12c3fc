/*
 * Game runs a grid of drum pads. init loads 60 sounds into a SoundPool, reads the saved grid mode
 * and the per-pad color, pitch and sound bytes, and scales the pad and banner bitmaps to the
 * screen. setupPads sizes the grid from gridMode and then restores, rebuilds or only resets the
 * parallel pad arrays, all indexed [column][row]. onTouch maps each pointer to a pad cell and
 * starts or pauses that pad's stream, stepping its pitch or color first when one of the two modes
 * is on, or gives pendingSound to the tapped pad. draw reads the same arrays every frame, and
 * saveState flattens them into the "c", "p" and "s" byte arrays that setupPads reads back.
 */
package de.pelrivo.allinonedrumpads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * This activity shows a board of drum pads and a banner
 */
public class Game extends GameActivity {
    /**
     * Index into padBitmaps, from 0 to 4; color mode cycles 4 back to 0.
     */
    private byte[][] padColors;
    /**
     * Index into soundIds, from 0 to 59; sounds below 14 are paused when their pad is released.
     */
    private byte[][] padSounds;
    /**
     * Stream id returned by SoundPool.play while a pad is held, or -1 when it is not; draw puts
     * the highlight over any pad that is not -1, and onTouch only starts a sound on a pad that is
     * -1.
     */
    private int[][] streamIds;
    /**
     * Playback rate from 0.5 to 2.0 in tenths. It is stored as rate*10 - 5, so 1.0 is saved as 5.
     */
    private float[][] padPitches;
    /**
     * Five pad images, each scaled to one pad's size.
     */
    private Bitmap[] padBitmaps;
    private Bitmap highlightBitmap;

    private byte columns;
    private byte rows;
    /**
     * Loop counters kept as fields and reused by both setupPads and onTouch.
     */
    private byte columnIndex;
    private byte rowIndex;

    private float padWidth;
    private float padHeight;
    private byte[][] pointerSlots;
    /**
     * Loop counter shared by init, setupPads and onTouch.
     */
    private int index;

    /**
     * Raw action including the pointer index bits; actionCode holds only the masked action.
     */
    private int touchAction;
    private int actionCode;
    private boolean touched;

    private Paint labelPaint;
    /**
     * A third of the ascent, which is negative, so subtracting it moves the baseline down and the
     * label sits roughly centered in the pad.
     */
    private int labelOffset;

    /** Whether touching a pad changes its color or its pitch */
    private boolean colorMode, pitchMode;
    /**
     * Scaled to screenWidth by boardTop, so it fills the strip above the pads.
     */
    private Bitmap bannerBitmap;
    SoundPool soundPool;
    /**
     * Height of the strip above the grid; pad rows start at this y.
     */
    private int boardTop;

    /** Rows and columns */
    byte gridMode = -1;

    /**
     * Ids from SoundPool.load, indexed by padSounds values.
     */
    int[] soundIds;
    /**
     * Current music stream volume, read on every pad touch and passed as both channel volumes.
     */
    float volume;
    AudioManager audioManager;
    int lastStreamId = -1;
    /**
     * Sound index waiting to be given to the next tapped pad, or -1 when none is waiting.
     */
    byte pendingSound = -1;

    /**
     * Runs from GameActivity.run on its loading thread. It builds the sound pool, reads the grid,
     * sets up the pads, scales the banner and prepares the pitch label paint.
     */
    @Override
    protected void init() {
        Context context = this.getApplicationContext();

        // Create a SoundPool -> this will have the sounds
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        audioManager =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Hardware volume keys then change the music stream, which is the stream the pool plays on
        // and onTouch reads.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load all sounds -> later we will use the id from the array
        soundIds = new int[60];
        // Slot numbers here are the values stored in padSounds and saved as "s", so reordering
        // these loads changes what saved pads play.
        soundIds[0] = soundPool.load(context, R.raw.aa, 1);
        soundIds[1] = soundPool.load(context, R.raw.ab, 1);
        soundIds[2] = soundPool.load(context, R.raw.ac, 1);
        soundIds[3] = soundPool.load(context, R.raw.ad, 1);
        soundIds[4] = soundPool.load(context, R.raw.ae, 1);
        soundIds[5] = soundPool.load(context, R.raw.af, 1);
        soundIds[6] = soundPool.load(context, R.raw.ag, 1);
        soundIds[7] = soundPool.load(context, R.raw.ah, 1);
        soundIds[8] = soundPool.load(context, R.raw.ai, 1);
        soundIds[9] = soundPool.load(context, R.raw.aj, 1);
        soundIds[10] = soundPool.load(context, R.raw.ak, 1);
        soundIds[11] = soundPool.load(context, R.raw.al, 1);
        soundIds[12] = soundPool.load(context, R.raw.am, 1);
        soundIds[13] = soundPool.load(context, R.raw.an, 1);
        soundIds[14] = soundPool.load(context, R.raw.ao, 1);
        soundIds[15] = soundPool.load(context, R.raw.ap, 1);
        soundIds[16] = soundPool.load(context, R.raw.aq, 1);
        soundIds[17] = soundPool.load(context, R.raw.ar, 1);
        soundIds[18] = soundPool.load(context, R.raw.as, 1);
        soundIds[19] = soundPool.load(context, R.raw.at, 1);
        soundIds[20] = soundPool.load(context, R.raw.au, 1);
        soundIds[21] = soundPool.load(context, R.raw.av, 1);
        soundIds[22] = soundPool.load(context, R.raw.aw, 1);
        soundIds[23] = soundPool.load(context, R.raw.ax, 1);
        soundIds[24] = soundPool.load(context, R.raw.ay, 1);
        soundIds[25] = soundPool.load(context, R.raw.az, 1);
        soundIds[26] = soundPool.load(context, R.raw.ba, 1);
        soundIds[27] = soundPool.load(context, R.raw.bb, 1);
        soundIds[28] = soundPool.load(context, R.raw.bc, 1);
        soundIds[29] = soundPool.load(context, R.raw.bd, 1);
        soundIds[30] = soundPool.load(context, R.raw.be, 1);
        soundIds[31] = soundPool.load(context, R.raw.bf, 1);
        soundIds[32] = soundPool.load(context, R.raw.bg, 1);
        soundIds[33] = soundPool.load(context, R.raw.bh, 1);
        soundIds[34] = soundPool.load(context, R.raw.bi, 1);
        soundIds[35] = soundPool.load(context, R.raw.bj, 1);
        soundIds[36] = soundPool.load(context, R.raw.bk, 1);
        soundIds[37] = soundPool.load(context, R.raw.bl, 1);
        soundIds[38] = soundPool.load(context, R.raw.bm, 1);
        soundIds[39] = soundPool.load(context, R.raw.bn, 1);
        soundIds[40] = soundPool.load(context, R.raw.bo, 1);
        soundIds[41] = soundPool.load(context, R.raw.bp, 1);
        soundIds[42] = soundPool.load(context, R.raw.bq, 1);
        soundIds[43] = soundPool.load(context, R.raw.br, 1);
        soundIds[44] = soundPool.load(context, R.raw.bs, 1);
        soundIds[45] = soundPool.load(context, R.raw.bt, 1);
        soundIds[46] = soundPool.load(context, R.raw.bu, 1);
        soundIds[47] = soundPool.load(context, R.raw.bv, 1);
        soundIds[48] = soundPool.load(context, R.raw.bw, 1);
        soundIds[49] = soundPool.load(context, R.raw.bx, 1);
        soundIds[50] = soundPool.load(context, R.raw.by, 1);
        soundIds[51] = soundPool.load(context, R.raw.bz, 1);
        soundIds[52] = soundPool.load(context, R.raw.ca, 1);
        soundIds[53] = soundPool.load(context, R.raw.cb, 1);
        soundIds[54] = soundPool.load(context, R.raw.cc, 1);
        soundIds[55] = soundPool.load(context, R.raw.cd, 1);
        soundIds[56] = soundPool.load(context, R.raw.ce, 1);
        soundIds[57] = soundPool.load(context, R.raw.cf, 1);
        soundIds[58] = soundPool.load(context, R.raw.cg, 1);
        soundIds[59] = soundPool.load(context, R.raw.ch, 1);

        /*
        10 slots, one per finger
        each slot has 2 values, both set to -1 here:
        [0]  -> x index of a pad
        [1]  -> y index of a pad
        */
        pointerSlots = new byte[10][2];
        for (index = pointerSlots.length - 1; index != -1; index--) {
            pointerSlots[index][0] = -1;
            pointerSlots[index][1] = -1;
        }

        Resources res = getResources();

        // gridMode is -1 only on the first init of this instance; readByte returns 0 when nothing
        // is stored, which gives the 3 by 4 grid.
        if (gridMode == -1) {
            gridMode = readByte("n");
            setupPads(res);
        }

        // The banner height uses boardTop, so this must follow setupPads.
        Bitmap temp = BitmapFactory.decodeResource(res, R.drawable.h);
        bannerBitmap = Bitmap.createScaledBitmap(temp, Game.screenWidth, boardTop, true);
        temp.recycle();

        labelPaint = new Paint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setAntiAlias(true);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // A tenth of the screen height.
        labelPaint.setTextSize(Game.screenHeight / 10);
        // Alpha 50 of 255 keeps the label faint over the pad image.
        labelPaint.setAlpha(50);
        labelOffset = (int)(labelPaint.ascent() / 3);

        // Clears any sound chosen before a reload so it is not given to a pad later.
        pendingSound = -1;
    }

    /**
     * Walks every cell from last to first and draws the pad image for its color. It adds the
     * highlight when a stream is active and the pitch label in pitch mode, then draws the banner
     * last over the top strip.
     */
    @Override
    protected void draw(Canvas c) {
        // Background
        c.drawColor(Color.BLACK);

        // Pads, label for pitch
        for(byte column = (byte) (columns - 1); column != -1; column--) {
            for (byte row = (byte) (rows - 1); row != -1; row--) {
                c.drawBitmap(padBitmaps[padColors[column][row]], column
                        * padWidth, row * padHeight + boardTop, null);
                if (streamIds[column][row] != -1) {
                    c.drawBitmap(highlightBitmap, column * padWidth,
                            row * padHeight + boardTop, null);
                }
                if (pitchMode) {
                    // The label counts tenth-steps from the normal rate: 1.0 shows 0, 0.5 shows
                    // -5, 1.5 shows 5 and 2.0 shows 10.
                    c.drawText(((byte) (padPitches[column][row] * 10) - 10) + "",
                            column * padWidth + padWidth / 2,
                            row * padHeight + boardTop + padHeight / 2 - labelOffset, labelPaint);
                }
            }
        }

        // Banner
        if (adVisible) {
            // adVisible is set when no ad was received, so the own banner fills the strip only
            // then.
            c.drawBitmap(bannerBitmap, 0, 0, null);
        }
    }

    /**
     * Sets drum pads (rows, columns, size, sounds, bitmaps)
     */
    void setupPads(Resources res) {
        // Mode 0 gives 3x4, 1 gives 4x5 and 2 gives 4x6; any other value, including 3, gives 5x6.
        switch (gridMode) {
            case 0:
                columns = 3;
                rows = 4;
            break;
            case 1:
                columns = 4;
                rows = 5;
            break;
            case 2:
                columns = 4;
                rows = 6;
            break;
            // case 3 and other cases
            default:
                columns = 5;
                rows = 6;
        }

        // New pads
        if (padPitches == null) {
            // First setup in this instance, so the arrays are built and filled from the stored
            // bytes.
            streamIds = new int[columns][rows];
            padPitches = new float[columns][rows];
            padColors = new byte[columns][rows];
            padSounds = new byte[columns][rows];

            // Load old pads
            try {
                // readBytes returns null for missing data, so indexing throws, and a short array
                // throws on its first, highest index; either way the catch below fills in
                // defaults.
                byte[] readC = readBytes("c");
                byte[] readP = readBytes("p");
                byte[] readS = readBytes("s");

                // Flat index i maps to column i % columns and row i / columns, the same layout
                // saveState writes. With 3 columns, index 7 is column 1, row 2.
                for(index = columns * rows - 1; index != -1; index--) {
                    streamIds[index % columns][index / columns] = -1;
                    padColors[index % columns][index / columns] = readC[index];
                    // Stored 5 becomes (5 + 5) / 10 = 1.0; stored 0 becomes 0.5 and stored 15
                    // becomes 2.0.
                    padPitches[index % columns][index / columns] = (float) (readP[index] + 5) / 10;
                    padSounds[index % columns][index / columns] = readS[index];
                }
            }
            // No or to less old pads
            catch (Exception e) {
                // Set up all pads with default values
                for(columnIndex = (byte) (columns - 1); columnIndex != -1; columnIndex--) {
                    for (rowIndex = (byte) (rows - 1); rowIndex != -1; rowIndex--) {
                        // Only streams, pitches and sounds are set here; colors keep the 0 of the
                        // new array unless the loop above already wrote some.
                        streamIds[columnIndex][rowIndex] = -1;
                        padPitches[columnIndex][rowIndex] = 1.0f;
                        // With column 2 and row 1 this gives 5. With more than 3 columns values
                        // repeat, since column 3 row 0 and column 0 row 1 both give 3; the 5x6
                        // maximum is 19.
                        padSounds[columnIndex][rowIndex] = (byte) (columnIndex + rowIndex * 3);
                    }
                }
            }
        }
        // Other pad count: create new pads
        else if (columns != streamIds.length || rows != streamIds[0].length) {
            // The grid size changed since the arrays were built, so all pads go back to defaults
            // and colors to 0.
            streamIds = new int[columns][rows];
            padPitches = new float[columns][rows];
            padColors = new byte[columns][rows];
            padSounds = new byte[columns][rows];
            // Set up all pads with default values
            for(columnIndex = (byte) (columns - 1); columnIndex != -1; columnIndex--) {
                for (rowIndex = (byte) (rows - 1); rowIndex != -1; rowIndex--) {
                    streamIds[columnIndex][rowIndex] = -1;
                    padPitches[columnIndex][rowIndex] = 1.0f;
                    padSounds[columnIndex][rowIndex] = (byte) (columnIndex + rowIndex * 3);
                }
            }
        }
        // Reset sounds
        else {
            // Mark all pads as not playing
            for(columnIndex = (byte) (columns - 1); columnIndex != -1; columnIndex--) {
                for (rowIndex = (byte) (rows - 1); rowIndex != -1; rowIndex--) {
                    // Same size as before: only playback state is cleared, so no pad is
                    // highlighted and every pad can retrigger.
                    streamIds[columnIndex][rowIndex] = -1;
                }
            }
        }

        /* Wait until the screen size is known */
        while(screenHeight == 0) {}

        // A 480x800 screen gives boardTop 80; a 3x4 grid then has pads 160 wide and 180 high.
        boardTop = screenWidth / 6;
        padWidth = (float) screenWidth / columns;
        padHeight = (float)(screenHeight - boardTop) / rows;

        // Slot numbers match padColors values.
        padBitmaps = new Bitmap[5];

        Bitmap temp = BitmapFactory.decodeResource(res, R.drawable.a);
        padBitmaps[0] = Bitmap.createScaledBitmap(temp, (int)padWidth, (int)padHeight, true);
        temp.recycle();

        temp = BitmapFactory.decodeResource(res, R.drawable.b);
        padBitmaps[1] = Bitmap.createScaledBitmap(temp, (int)padWidth, (int)padHeight, true);
        temp.recycle();

        temp = BitmapFactory.decodeResource(res, R.drawable.c);
        padBitmaps[2] = Bitmap.createScaledBitmap(temp, (int)padWidth, (int)padHeight, true);
        temp.recycle();

        temp = BitmapFactory.decodeResource(res, R.drawable.d);
        padBitmaps[3] = Bitmap.createScaledBitmap(temp, (int)padWidth, (int)padHeight, true);
        temp.recycle();

        temp = BitmapFactory.decodeResource(res, R.drawable.e);
        padBitmaps[4] = Bitmap.createScaledBitmap(temp, (int)padWidth, (int)padHeight, true);
        temp.recycle();

        temp = BitmapFactory.decodeResource(res, R.drawable.f);
        // Overlay drawn on top of any pad whose stream is active.
        highlightBitmap = Bitmap.createScaledBitmap(temp, (int)padWidth, (int)padHeight, true);
        temp.recycle();
    }

    /**
     * Runs from Panel.surfaceDestroyed after the render thread has joined. It writes the grid mode
     * and the flattened pad arrays, ignoring write errors, then releases the pool, which init must
     * rebuild before any sound can play.
     */
    @Override
    protected void saveState() {
        // Save settings and pads
        try {
            saveByte("n", gridMode);
            byte[] p = new byte[rows * columns];
            byte[] c = new byte[p.length];
            byte[] s = new byte[p.length];

            // A byte counter is enough, since the largest grid has 30 cells.
            for(byte i = (byte) (p.length - 1); i != -1; i--) {
                c[i] = padColors[i % columns][i / columns];
                // Inverse of the read in setupPads: rate 1.0 is stored as 5 and 2.0 as 15.
                p[i] = (byte) (padPitches[i % columns][i / columns] * 10 - 5);
                s[i] = padSounds[i % columns][i / columns];
            }

            saveBytes("c", c);
            saveBytes("p", p);
            saveBytes("s", s);
        } catch (Exception e) { }
        // Release sound pool
        try {
            soundPool.release();
        } catch (Exception e) { }
    }

    /**
     * Builds the dialog for each id: 0 asks for a rating, 1 lists sounds, 2 lists grid sizes and 3
     * shows usage help.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            // Show dialog for ratings
            case 0:
                /** Show a dialog for rating this game */
                builder.setTitle(R.string.rate_us);
                builder.setMessage(R.string.do_you_like_this_app_then_give_us_5_stars);
                builder.setPositiveButton(R.string.never_ask_again, new ReloadSetting4Listener(this));
                builder.setNeutralButton(R.string.later, new ReloadSetting0Listener(this));
                builder.setNegativeButton(R.string.ok, new RateOkListener(this));
            break;
            // Show dialog for sounds, assign which sound is used by which pad
            case 1:
                builder.setTitle(R.string.sounds);
                // No item is preselected (-1).
                builder.setSingleChoiceItems(R.array.sounds, -1, new SoundSelectListener(this));
                builder.setNegativeButton(R.string.cancel, new SoundStopListener(this));
                builder.setPositiveButton(R.string.ok, new PlaybackStopListener(this));
            break;
            // Select the number of pads
            case 2:
                builder.setTitle(R.string.button_number);
                builder.setSingleChoiceItems(R.array.button_numbers, -1, new SettingsApplyListener(this));
            break;
            // Information for the user
            case 3:
                builder.setTitle(R.string.how_to_use_drum_pads);
                builder.setMessage(R.string.how_to_use_drum_pads_text);
                builder.setNegativeButton(R.string.show_later, new CancelDialogListener(this));
                builder.setPositiveButton(R.string.never_show_again, new ReloadSetting1Listener(this));
            break;
            default:
            break;
        }
        /** Prevent Android hardware button to close the dialog */
        builder.setCancelable(false);

        // Because of setCancelable(false), the back key cannot close these dialogs; an id outside
        // 0 to 3 gives a dialog with no title or buttons.
        return builder.create();
    }

    /**
     * Pitch and color modes exclude each other: turning one on turns the other off, and turning
     * either off returns to plain playing. Every selection is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pitch:
                pitchMode = !pitchMode;
                if (pitchMode) {
                    colorMode = false;
                    Toast.makeText(this, R.string.change_pitch, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, R.string.play, Toast.LENGTH_SHORT).show();
                }
            break;
            case R.id.sounds:
                // The sound list dialog, id 1 in onCreateDialog.
                showDialog(1);
            break;
            case R.id.button_number:
                // The grid size dialog, id 2 in onCreateDialog.
                showDialog(2);
            break;
            case R.id.color:
                colorMode = !colorMode;
                if (colorMode) {
                    pitchMode = false;
                    Toast.makeText(this, R.string.change_color, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, R.string.play, Toast.LENGTH_SHORT).show();
                }
            break;
            case R.id.more_games:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=com.example.studio")));
            break;
            case R.id.donate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.studio.drumpadsdonation")));
            break;
        }
        /** We have handled the menu selection */
        return true;
    }

    /**
     * Ignores touches while loading. A touch below boardTop is handled by the pad logic and one in
     * the strip above goes to the banner. The result always consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (loading) return true;
        // Pads
        if(event.getY() > boardTop) {
            // Play sound
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The whole action value is kept, because the pointer index bits are needed below.
            touchAction = event.getAction();

            // No pending sound - normal pads
            if (pendingSound == -1) {
                // Action, only one action per method call possible
                actionCode = (touchAction & MotionEvent.ACTION_MASK);

                // Save touches for checking in loop
                byte[][] touches = new byte[event.getPointerCount()][2];
                // Each pointer becomes a cell by truncating division. With x=250, y=300, boardTop
                // 80 and 160 by 180 pads, the cell is column 1, row 1.
                for(index = touches.length - 1; index != -1; index--) {
                    touches[index][0] = (byte) (event.getX(index) / padWidth);
                    touches[index][1] = (byte) ((event.getY(index) - boardTop) / padHeight);
                }

                // Check every pad -> is it still touched, is it released, which pad is now touched
                for(columnIndex = (byte) (columns - 1); columnIndex != -1; columnIndex--) {
                    for (rowIndex = (byte) (rows - 1); rowIndex != -1; rowIndex--) {
                        // A cell counts as touched if any remaining pointer lies on it.
                        touched = false;

                        for(index = touches.length - 1; index != -1; index--) {
                            if (columnIndex == touches[index][0] && rowIndex == touches[index][1]) {
                                // The shifted touchAction is the pointer index of ACTION_POINTER_UP,
                                // so the finger being lifted no longer counts.
                                if (index != touchAction >> MotionEvent.ACTION_POINTER_INDEX_SHIFT || actionCode != MotionEvent.ACTION_POINTER_UP) {
                                    // Touch released?
                                    if (touchAction != MotionEvent.ACTION_UP) {
                                        // ACTION_UP lifts the last finger, so no pointer counts as
                                        // touching on that event.
                                        touched = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Pad touched
                        if (touched) {
                            // Only retrigger sound if not already pressed
                            if (streamIds[columnIndex][rowIndex] == -1) {
                                // Change pitch
                                if (pitchMode) {
                                    // Adds 0.1, then keeps whole tenths by truncating rate*10 to a
                                    // byte. Past 2.0 it wraps, so 2.0 goes to 2.1 and then to 0.5.
                                    padPitches[columnIndex][rowIndex] = (byte) ((padPitches[columnIndex][rowIndex] + 0.1f) * 10)
                                            / 10f;
                                    if (padPitches[columnIndex][rowIndex] > 2) {
                                        padPitches[columnIndex][rowIndex] = 0.5f;
                                    }
                                }
                                // Change color
                                else if (colorMode) {
                                    // Cycles through the five pad images.
                                    if (padColors[columnIndex][rowIndex] == 4) {
                                        padColors[columnIndex][rowIndex] = 0;
                                    }
                                    else {
                                        padColors[columnIndex][rowIndex]++;
                                    }
                                }

                                // Plays once at priority 1 and the pad's rate, which is changed
                                // above first so the new pitch is heard. Storing the id keeps a
                                // held or sliding finger from retriggering.
                                streamIds[columnIndex][rowIndex] = soundPool.play(soundIds[padSounds[columnIndex][rowIndex]],
                                        volume, volume, 1, 0, padPitches[columnIndex][rowIndex]);
                            }
                        }
                        // Pad not touched
                        else {
                            // Some sounds (14 to 59) are not meant to stop on release
                            if (padSounds[columnIndex][rowIndex] < 14) {
                                // Only sounds 0 to 13 stop when the finger leaves; the others play
                                // to their end.
                                soundPool.pause(streamIds[columnIndex][rowIndex]);
                            }
                            // Marks the pad released, which removes its highlight and lets it
                            // trigger again.
                            streamIds[columnIndex][rowIndex] = -1;
                        }
                    }
                }
            }
            // Pending sound selected -> assign it to the touched pad
            else {
                // Only the first pointer picks the pad that gets the waiting sound.
                byte currentRow = (byte) ((event.getY() - boardTop) / padHeight);
                byte currentColumn = (byte) (event.getX() / padWidth);

                // Plays the sound at the normal rate as a preview, and the pad's pitch is reset to
                // match.
                streamIds[currentColumn][currentRow] = soundPool.play(soundIds[pendingSound], volume, volume,
                        1, 0, 1.0f);
                padSounds[currentColumn][currentRow] = pendingSound;
                padPitches[currentColumn][currentRow] = 1.0f;
                // Clears the waiting sound, so the next touch plays pads normally.
                pendingSound = -1;
            }
        }
        // Banner
        else if (adVisible && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Reacts only to ACTION_DOWN, so one press opens the link once.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=com.example.studio")));
        }

        /** We have handled the touch event */
        return true;
    }
}
