package com.QuavaRio.watchdogsandroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Game activity. The accelerometer callback moves x and y on the main thread, and the OurView
 * thread clamps and draws them.
 */
public class GameScreen extends Activity implements SensorEventListener
{
	OurView ourview;
	SensorManager sm;
	Sensor accelerometer;
	Rect rect1;
	Paint blue;
	Paint white;
	boolean summonCircle = false;
	ArrayList<Integer> centerX = new ArrayList<Integer>();
	ArrayList<Integer> centerY = new ArrayList<Integer>();
	int badCircleRadius;
	int circleSpeed;
	int circularTracker;
	int x;
	int y;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{				
		super.onCreate(savedInstanceState);
		ourview = new OurView(this);
		setContentView(ourview);
		
		// Load sensor information
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		// Sets the player's shape, creates a paintbrush, set the paint to blue, and set the paint to fill mode.  
		// (New paint, white, and stroke for the players shape.)
		rect1 = new Rect();
		blue = new Paint();
		blue.setColor(Color.BLUE);
		blue.setStyle(Paint.Style.FILL);
	    white = new Paint();
	    white.setColor(Color.WHITE);
	    white.setStyle(Paint.Style.STROKE);
	    
	    // Some initial stats for the circles
	    badCircleRadius = 20;
	    circleSpeed = 0;
	    
	    // Defines the starting point of the player once the view is laid out
	    ourview.post(new Runnable()
	    {
	    	@Override
	    	public void run()
	    	{
	    		x = ourview.getWidth()/2;
	    		y = ourview.getHeight()/2;
	    	}
	    });

	}
	
	// Randomly generates an integer using the bound input
	public int randomise(int bound, int offset) 
	{
	     Random rand = new Random();
	     // nextInt needs a bound above 0 and returns 0 to bound-1, so randomise(480, 0) gives
	     // 0..479.
	     return rand.nextInt(bound)+offset;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// Receives data from the accelerometer
		y += event.values[1] * 10;
		x -= event.values[0] * 10;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		sm.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		ourview.resume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		sm.unregisterListener(this);
		ourview.pause();
	}
	public class OurView extends SurfaceView implements Runnable
	{
		Thread t = null;
		volatile boolean isItOk = false;
		SurfaceHolder holder;
		Canvas c;
		CountDownTimer timer;

		public OurView(Context context)
		{
			super(context);
			holder = getHolder();

		}
		@Override
		public void run()
		{
			// While items are on-screen, keep everything moving along
			while (isItOk == true)
			{					
				// Check if valid
				if(!holder.getSurface().isValid())
				{
					continue;
				}
				c = holder.lockCanvas();
				
				// Default to black background
				c.drawARGB(255, 0, 0, 0);
				// This runs after lockCanvas because the clamping in animation() reads the canvas
				// size. The timer adds circles on the main thread, so the frame holds the lists.
				synchronized (centerX)
				{
					animation();
					
					// Defines the player
					rect1.set(x, y, x + 50, y + 50);
					c.drawRect(rect1, white);
					
					// Deploys a blue circle if there's danger (what seems like forever there will be)
					for (int i = 0; i < centerX.size(); i++)
						c.drawCircle(centerX.get(i), centerY.get(i), badCircleRadius, blue);
				}

				holder.unlockCanvasAndPost(c);
			}
		}

		
		public void animation()
		{
			// If the player is beyond the x or y axes, push them back to a limit
			if (y < 0)
				y = 0;
			if (x < 0)
				x = 0;
			// With a 480-wide canvas and the 50-pixel square, x is held at 430 or less.
			if (x > c.getWidth()-rect1.width())
				x = c.getWidth()-rect1.width();
			if (y > c.getHeight()-rect1.height())
				y = c.getHeight()-rect1.height();
			
			// Chase down the player!
			for (int i = 0; i < centerX.size(); i++)
			{
				// Move the circle according to the position of the player.
				if (centerX.get(i) < x)
					centerX.set(i, centerX.get(i)+circleSpeed);
				else if (centerX.get(i) > x)
					centerX.set(i, centerX.get(i)-circleSpeed);
				
				if (centerY.get(i) < y)
					centerY.set(i, centerY.get(i)+circleSpeed);
				else if (centerY.get(i) > y)
					centerY.set(i, centerY.get(i)-circleSpeed);					
			}	
		}		
		public void pause()
		{
			// Clear the flag before joining so run() can leave its loop. This needs a prior
			// resume(), which sets t and timer.
			isItOk = false;
			timer.cancel();
			try
			{
				t.join();
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			t = null;
		}
		public void resume()
		{
			isItOk = true;
			t = new Thread(this);
			t.start();
			countDown(5000, 1000);
		}	
		/**
		 * Ticks every droneInterval ms for droneTimeSpawn ms. onFinish picks the next stage from
		 * droneInterval: 1000, 500, 250, 100, 450, then 500 again.
		 */
		public void countDown(int droneTimeSpawn, final int droneInterval)
		{
			// Make bad circles
			timer = new CountDownTimer(droneTimeSpawn, droneInterval) 
			{	
			
				@Override
				public void onTick(long millisUntilFinished) 
				{
					// Check if the level is ready to play. If so, add a circle.
					if(summonCircle)
					{
						synchronized (centerX)
						{
							centerX.add(randomise(ourview.getWidth(), 0));
							centerY.add(randomise(ourview.getHeight(), 0));
						}
						circularTracker++;
					}
					else
						summonCircle = true;
				}			
				@Override
				public void onFinish() 
				{
					// These checks run in sequence, so one call can apply two of them. A speed of
					// 4 becomes 6, and 7 becomes 5.
					if (circleSpeed != 0 && circleSpeed < 5)
						circleSpeed++;
					if (circleSpeed >= 5 && circleSpeed < 8)
						circleSpeed++;
					if (circleSpeed >= 8 && circleSpeed < 10)
						circleSpeed = 5;
					
					// Original spawn rate (every 1000 milliseconds)
					if (droneInterval == 1000)
					{
						countDown(5000, 500);
						circleSpeed = 1;
					}
					// Increase spawn rate (every 500 milliseconds)
					else if (droneInterval == 500)
					{
						synchronized (centerX)
						{
							for (int i = 0; i < 10; i++)
							{
								centerX.add(randomise(ourview.getWidth(), 0));
								centerY.add(randomise(ourview.getHeight(), 0));							
							}
						}
						countDown(5000, 250);
					}
					// Increase spawn rate (every 250 milliseconds)
					else if (droneInterval == 250)
					{
						countDown(5000, 100);
						
						if (circleSpeed == 4)
							circleSpeed++;
					}

					// Start raining down circles!!!! (once every 100 milliseconds)
					else if (droneInterval == 100)
					{
						synchronized (centerX)
						{
							for (int i = 0; i < 100; i++)
							{
								centerX.add(randomise(ourview.getWidth(), 0));
								// This stage spawns its circles along the horizontal middle line.
								centerY.add(ourview.getHeight()/2);							
							}
						}
						if (circleSpeed == 7)
							circleSpeed++;

						countDown(3000, 450);
					}

					// Rain down more circles!!!!
					else if (droneInterval == 450)
					{
						synchronized (centerX)
						{
							for (int i = 0; i < 20; i++)
							{
								centerX.add(randomise(ourview.getWidth(), 0));
								centerY.add(randomise(ourview.getHeight(), 0));							
							}
						}
						countDown(3000, 500);
					}
				}
			}.start();			
		}		
	}	
}
