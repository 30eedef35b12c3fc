package de.pelrivo.allinonedrumpads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.ads.AdView;
import com.google.ads.a_2;

import de.madvertise.android.sdk.MadvertiseView;
import de.madvertise.android.sdk.r;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Shows an intro while a background thread sets up ads and calls init. Subclasses draw, save and
 * handle touches.
 */
public abstract class GameActivity extends Activity implements View.OnTouchListener, com.google.ads.c, r, Runnable {

	/** Size of the screen in pixel */
	static volatile int screenWidth, screenHeight;
	
	Bitmap introBitmap;
	/** Whether the own banner is shown because no ad was received */
	volatile boolean adVisible, loading;
	
	protected abstract void init();
	protected abstract void draw(Canvas c);
	protected abstract void saveState();
	
	private de.madvertise.android.sdk.g adManager;
	private Handler handler;
	
	/** Tries to save a byte into application context */
	protected void saveByte(String filename, byte b) {
		try {
			FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
			fos.write(b);
			fos.close();
		} catch (Exception e) { }
    }
	
	/** Tries to save an array of bytes into application context */
	protected void saveBytes(String filename, byte[] b) {
		try {
			FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
			fos.write(b);
			fos.close();
		} catch (Exception e) { }
    }
	
	/** Tries to read an array of bytes from the application context */
	protected byte[] readBytes(String filename) {
		try {
			byte[] buffer = new byte[1024];
			int length;
			FileInputStream fis = this.openFileInput(filename);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			while((length = fis.read(buffer, 0, 1024)) != -1) {
			    bos.write(buffer, 0, length);
			}
			buffer = bos.toByteArray();
			
			fis.close();
			return buffer;
		} catch (Exception e) { return null; }
    }
	
	/** Tries to read a byte from the application context */
	protected byte readByte(String filename) {
		try {
			byte[] b = readBytes(filename);
			return b[0];
		} catch (Exception e) { return 0; }
    }
	
	// Ad callback methods
	@Override
	public void a(int code, String message) { }
	@Override
	public void a(a_2 ad) { adVisible = false; }
	@Override
	public void a(a_2 ad, com.google.ads.e error) { adVisible = true; }
	@Override
	public void b(a_2 ad) { }
	@Override
	public void c(a_2 ad) { }
	@Override
	public void d(a_2 ad) { }
	@Override
	public void a(Exception exception) { }
	@Override
	public void a(boolean received, MadvertiseView view) {
		if (received) { adVisible = false; } else { AdView adView = findViewById(R.id.adView);
		adView.setAdListener(this); adView.a(new com.google.ads.d()); }
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	menu.clear();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try { adManager.b(); } catch (Exception e) { }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (loading) return true;
		else return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clearing first keeps items from being added twice when the menu is inflated again.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	menu.clear();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
	
	@Override
	public void onStart() {
        super.onStart();
		setContentView(R.layout.main);
		 
		// Set up the panel which draws the bitmap
		((Panel)findViewById(R.id.game)).setActivity(this);

		// Get screen dimensions in pixel and set up intro
		Display display = getWindowManager().getDefaultDisplay();
		Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.intro);

		introBitmap = Bitmap.createScaledBitmap(temp, display.getWidth(), display.getHeight(),
				true);
		temp.recycle();

        handler = new GameMessageHandler(this);

        /** Loading the application, showing introBitmap */
        loading = true;

        /** Load in a background thread */
		new Thread(this).start();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			introBitmap.recycle();
	        adManager.d();
	        introBitmap = null;
		} catch (Exception e) { }
	}
	
	@Override
	public void run() {
		// Set up the ad banner
        ((MadvertiseView)findViewById(R.id.madad)).setMadvertiseViewCallbackListener(this);
        // Set up the ad manager
        adManager = de.madvertise.android.sdk.g.a(this);
        adManager.a();
        adManager.c();
        
        // Ask the user to rate us
        byte remindRatingTimes = readByte("r");
        if(remindRatingTimes == 3) {
        	if (handler != null) {
                handler.sendMessage(handler.obtainMessage(0));
        	}
        }
        else {
	        if(remindRatingTimes != 4) {
	        	remindRatingTimes++;
	        	saveByte("r", remindRatingTimes);
	        }
	        // Show how to use the game
			if(readByte("h") != 1) {
                handler.sendMessage(handler.obtainMessage(2));
			}
        }
        
        // Init 
        try {
        	// An OutOfMemoryError is reported as message 1 and loading still ends. Other errors
        	// are not caught here.
        	init();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1));
            }
        }

        /** Loading is done, touches and keys are handled again */
        loading = false;
	}

	/**
	 * The surface the game is drawn on, with its own draw thread
	 */
	public static class Panel extends SurfaceView implements
			SurfaceHolder.Callback, Runnable {

		private SurfaceHolder holder;
		private Thread renderThread;
		private GameActivity activity;
		private volatile boolean running;

		public Panel(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Listen to changes of the surface holder
			getHolder().addCallback(this);
			holder = getHolder();
			// Create the rendering thread
			renderThread = new Thread(this);

			setKeepScreenOn(true);
		}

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
}
