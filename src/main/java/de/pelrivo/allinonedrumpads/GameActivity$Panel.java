package de.pelrivo.allinonedrumpads;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the game is drawn on, with its own draw thread
 */
public class GameActivity$Panel extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder;
    private Thread renderThread;
    private GameActivity activity;
    private volatile boolean running;

    public GameActivity$Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Listen to changes of the surface holder
        getHolder().addCallback(this);
        holder = getHolder();
        // Create the rendering thread
        renderThread = new Thread(this);

        setKeepScreenOn(true);
    };

    /** Render graphics */
    @Override
    public void onDraw (Canvas c) {
        // Errors are swallowed, so a null canvas or pads not yet set up just skip a frame.
        try {
            // Intro
            if (activity.loading) {
                c.drawBitmap(activity.introBitmap, 0, 0, null);
            }
            else {
                activity.draw(c);
            }
        } catch (Exception e) { }
    }

    /** Our Rendering thread, standard run method. */
    @Override
    public void run() {
        Canvas canvas;
        // Redraws continuously, with no delay between frames.
        while (running) {
            canvas = null;
            try {
                // Lock the canvas for exclusive pixel editing by this thread in the surface
                canvas = holder.lockCanvas(null);
                // Only allow one thread to modify the surface at a given time
                synchronized (holder) { onDraw(canvas); }
            }
            finally {
                // lockCanvas returns null when the surface is not ready. Only a locked canvas may
                // be posted.
                if (canvas != null) {
                    // If we are done rendering, unlock the canvas and post it to the screen
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /** Set the game activity that draws, saves its state and handles touches */
    public void setActivity(GameActivity activity) {
        this.activity = activity;
        setOnTouchListener(activity);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Store new width and height in static variable for accessing by our game activity
        GameActivity.screenWidth = width;
        GameActivity.screenHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Game rendering thread is now running
        running = true;

        // A thread stopped with an earlier surface can't start again: a new one draws this one
        if (renderThread.getState() == Thread.State.TERMINATED) renderThread = new Thread(this);
        // Start our rendering thread only once
        if (renderThread.getState() == Thread.State.NEW) {
            renderThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Game rendering thread has stopped
        running = false;
        // Retries the join after interruptions, so saveState runs only once the render thread has
        // stopped.
        while (retry) {
            try {
                renderThread.join();
                // If join() returns, we can stop trying to join() the thread
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        // Save the game state
        try {
            // State is saved and the sound pool released whenever the surface goes away.
            activity.saveState();
        } catch (Exception e) {
        }
    }
}
