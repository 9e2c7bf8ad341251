/*
 * Drives the GameScreen activity under Robolectric with native graphics and checks what its render
 * thread draws. play() swaps in a surface holder whose lockCanvas hands out a canvas over a
 * 480×800 bitmap and counts each call, so the tests can read pixels and wait for frames. The
 * circle timers run on the main looper, so the tests advance that clock by hand. Each test gets
 * its own controller and activity from the field initializers, and the tests drive its lifecycle
 * themselves.
 */
package com.QuavaRio.watchdogsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.SensorBuilder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest
{
	private final ActivityController<GameScreen> controller = Robolectric.buildActivity(GameScreen.class);
	private final GameScreen game = controller.get();
	private final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	/**
	 * Incremented from the render thread inside lockCanvas and read from the test thread, hence
	 * atomic.
	 */
	private final AtomicInteger frames = new AtomicInteger();

	/** The host's part: a valid surface whose canvas draws on the bitmap, set before resume. */
	private void play()
	{
		// isValid is forced to true so the game treats this surface as ready to draw on.
		Surface surface = new Surface(new SurfaceTexture(0))
		{
			@Override
			public boolean isValid()
			{
				return true;
			}
		};
		Canvas canvas = new Canvas(bitmap);
		// Every holder method other than lockCanvas and getSurface returns null, so a call to one
		// with a primitive return type would throw NullPointerException from the proxy.
		game.ourview.holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) ->
				{
					if (!method.getName().equals("lockCanvas"))
						return method.getName().equals("getSurface") ? surface : null;
					frames.incrementAndGet();
					return canvas;
				});
		// The holder must be in place before resume, since resume is what starts the render loop.
		controller.start().resume().visible();
	}

	/** Waits for the render thread to draw a few more frames, then stops it through onPause. */
	private void drawFramesAndPause() throws InterruptedException
	{
		int target = frames.get() + 3;
		// Waits at most 500 × 10 ms = 5 s; the assert after pause turns a stalled loop into a
		// failure rather than a hang.
		for (int i = 0; i < 500 && frames.get() < target; i++)
			Thread.sleep(10);
		controller.pause();
		assertTrue(frames.get() >= target);
	}

	/** Runs the clock in 50 ms steps: one long idleFor would start every timer late. */
	private void idle(long ms)
	{
		// For example, idle(1500) advances the clock in 30 steps of 50 ms.
		for (long t = 0; t < ms; t += 50)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void loopDrawsPlayerAndCircles() throws Exception
	{
		controller.create();
		play();
		game.x = 100;
		game.y = 100;
		// As the timer adds a circle: a frame that falls between the two adds waits for the second.
		synchronized (game.centerX)
		{
			game.centerX.add(300);
			// The sleep widens the gap between the two adds, so a frame not held off by the lock
			// would see centerX one entry longer than centerY.
			Thread.sleep(100);
			game.centerY.add(400);
		}
		drawFramesAndPause();
		// Black at the square's middle and at the far corner shows the frame clears to black and
		// the square is drawn as an outline only.
		assertEquals(Color.BLACK, bitmap.getPixel(125, 125));
		assertEquals(Color.BLACK, bitmap.getPixel(479, 799));
		int edge = bitmap.getPixel(100, 125);
		// A grey edge (equal red, green and blue, above zero) at x 100 and 150 and y 150 gives a
		// 50 px outline from the player's corner.
		assertTrue(Color.red(edge) > 0 && Color.red(edge) == Color.blue(edge) && Color.green(edge) == Color.blue(edge));
		assertEquals(edge, bitmap.getPixel(150, 125));
		assertEquals(edge, bitmap.getPixel(125, 150));
		assertEquals(Color.BLUE, bitmap.getPixel(300, 400));
		// Blue at 18 px and black at 22 px put the circle's edge between those distances from its
		// center.
		assertEquals(Color.BLUE, bitmap.getPixel(318, 400));
		assertEquals(Color.BLACK, bitmap.getPixel(322, 400));
	}

	@Test
	public void tiltMovesTheSquareFromTheCenterAndTheLoopHoldsItOnTheCanvas() throws Exception
	{
		SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		shadowOf(sm).addSensor(accelerometer);
		controller.create();
		play();
		// On resume the player starts at the center of the view.
		assertEquals(game.ourview.getWidth() / 2, game.x);
		assertEquals(game.ourview.getHeight() / 2, game.y);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -100, 100, 0 }).build());
		drawFramesAndPause();
		// The tilt is far larger than the canvas, so the square ends up pinned with its far side
		// on the right and bottom edges: 480 − 50 and 800 − 50. A negative x reading moves it
		// right.
		assertEquals(480 - 50, game.x);
		assertEquals(800 - 50, game.y);
		// Paused, the game no longer listens.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 100, -100, 0 }).build());
		assertEquals(480 - 50, game.x);
		// Resuming registers the listener again and starts a new loop; the holder set by play() is
		// still in place.
		controller.resume();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 100, -100, 0 }).build());
		drawFramesAndPause();
		assertEquals(0, game.x);
		assertEquals(0, game.y);
	}

	@Test
	public void circlesSpawnInStagesAndSpeedUp()
	{
		// setup() runs the whole lifecycle up to visible, which starts the circle timer.
		controller.setup();
		int middle = game.ourview.getHeight() / 2;
		// {time in ms, circles, speed}: a circle a tick from the second tick on, the stages' bursts, and
		// the speed rules in turn: 0 stays 0 (then 1), 4 becomes 6, 7 becomes 5.
		int[][] checks = { { 500, 0, 0 }, { 1500, 1, 0 }, { 5200, 5, 1 }, { 10100, 25, 2 }, { 15050, 45, 3 },
				{ 20100, 195, 4 }, { 23100, 222, 6 }, { 31050, 258, 5 } };
		long now = 0;
		for (int[] check : checks)
		{
			idle(check[0] - now);
			now = check[0];
			assertEquals("circles at " + now, check[1], game.centerX.size());
			assertEquals("speed at " + now, check[2], game.circleSpeed);
		}
		// At least 100 circles share the middle row, so some burst places its circles along the
		// vertical center.
		assertTrue(Collections.frequency(game.centerY, middle) >= 100);
		assertEquals(game.centerX.size(), game.centerY.size());
	}

	@Test
	public void eachFrameMovesCirclesTowardThePlayer()
	{
		// Only created, so no loop runs; setting the canvas directly lets animation() draw one
		// frame on the test thread.
		controller.create();
		game.ourview.c = new Canvas(bitmap);
		game.x = 100;
		game.y = 100;
		game.circleSpeed = 3;
		game.centerX.addAll(List.of(50, 100, 150));
		game.centerY.addAll(List.of(100, 200, 50));
		game.ourview.animation();
		// Each axis moves by circleSpeed on its own: (150,50) toward (100,100) becomes (147,53),
		// and an axis already level, as x for (100,200), stays put.
		assertEquals(List.of(53, 100, 147), game.centerX);
		assertEquals(List.of(100, 197, 53), game.centerY);
	}

	@Test
	public void pauseStopsTheLoopAndTimerAndResumeStartsBoth() throws Exception
	{
		controller.create();
		play();
		Thread first = game.ourview.t;
		drawFramesAndPause();
		assertNull(game.ourview.t);
		// The old thread is already dead when pause returns, so pause has to wait for the loop to
		// end.
		assertFalse(first.isAlive());
		int circles = game.centerX.size();
		idle(2000);
		// Two seconds pass with no new circles, so pause also cancels the timer.
		assertEquals(circles, game.centerX.size());
		controller.resume();
		assertTrue(game.ourview.t.isAlive());
		// A finished Java thread cannot be started again, so resume must create a new one.
		assertNotSame(first, game.ourview.t);
		// One timer again: its ticks at once and 1 s later.
		idle(1500);
		assertEquals(circles + 2, game.centerX.size());
		// Stops the loop again so no render thread outlives the test.
		drawFramesAndPause();
	}
}
