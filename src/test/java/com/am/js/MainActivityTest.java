/*
 * Starts MainActivity under Robolectric and calls the same jsapi object the activity put on its
 * WebView, as a page script would, then checks what each call leaves behind in Android's shadows.
 * Every test gets a fresh activity from start, which also makes each MediaPlayer report a 5000 ms
 * duration. Key tests send a full press through pressKey. The page URL shows whether a key was
 * kept by the activity or sent to the page. Several checks read the executor's camera, sp and
 * mediaList fields directly.
 */
package com.am.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a device would and calls the jsapi it registered, as a page script does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PAGE = "file:///android_asset/index.html";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private jsapi api;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The WebView is the only child of the content frame because onCreate hands it to
		// setContentView.
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// This is the very object the page reaches, so the calls below take the same path a
		// script's would.
		api = (jsapi) shadowOf(webView).getJavascriptInterface("jsapi");
		// Each player reports 5000 ms duration and no preparation delay; the duration test below
		// reads that 5000 back.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(5000, 0));
	}

	@Test
	public void startLoadsThePageWithJsapi() {
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(api instanceof jsapi);
	}

	@Test
	public void vibrationRunsTheVibrator() {
		api.vibration(300);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void toastShowsTheText() {
		api.toast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeOrientationTurnsToLandscapeOnlyForItsWord() {
		// After a word other than landscape the activity still reports unspecified.
		api.changeOrientation("sideways");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		api.changeOrientation("landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void flashLightTurnsTheTorchOnAndOff() {
		// Turning off before any on is expected to do nothing and leave camera null.
		api.flashLightOff();
		assertNull(api.getJavaExecutor().camera);

		api.flashLightOn();
		Camera camera = api.getJavaExecutor().camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());

		api.flashLightOff();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void soundsLoadFromAssetsAndPlayAtTheirVolume() {
		String id = api.newSound("sound.ogg");
		api.playSound(id, "0.5");
		// The sound pool shadow records each play in a private playedSounds list, read here by
		// reflection.
		List<Playback> played = ReflectionHelpers.getField(shadowOf(api.getJavaExecutor().sp), "playedSounds");
		// The returned id string parses to the sound id, and the volume string 0.5 becomes both
		// left and right volume, with priority 0, loop 0 and rate 0.
		assertEquals(List.of(new Playback(Integer.parseInt(id), 0.5f, 0.5f, 0, 0, 0f)), played);

		// A file that can't be opened from the assets gives the string error instead of an id.
		assertEquals("error", api.newSound("missing.ogg"));
	}

	@Test
	public void mediaCallsActOnThePlayerWithTheirId() {
		// Ids are positions in mediaList as strings, counting up from 0 with each call.
		assertEquals("0", api.createMedia("sound.ogg"));
		assertEquals("1", api.createMedia("http://localhost/song.mp3"));
		ShadowMediaPlayer asset = shadowOf(api.getJavaExecutor().mediaList.get(0));
		ShadowMediaPlayer online = shadowOf(api.getJavaExecutor().mediaList.get(1));
		assertEquals(State.PREPARED, online.getState());
		assertEquals("2", api.createMedia("https://localhost/song.mp3"));
		assertEquals(State.PREPARED, shadowOf(api.getJavaExecutor().mediaList.get(2)).getState());
		assertEquals("5000", api.mediaGetDuration("0"));

		api.mediaPlay("0");
		assertEquals(State.STARTED, asset.getState());
		api.mediaSeekTo("0", "1200");
		// Runs what is queued on the main looper, so the seek has taken effect before the position
		// is read.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("1200", api.mediaGetPosition("0"));
		api.mediaPause("0");
		assertEquals(State.PAUSED, asset.getState());
		api.mediaStop("0");
		shadowOf(activity.getMainLooper()).idle();
		// After stop the position reads 0, not the 1200 seeked to.
		assertEquals("0", api.mediaGetPosition("0"));

		api.mediaLoop("1", "on");
		assertTrue(api.getJavaExecutor().mediaList.get(1).isLooping());
		api.mediaLoop("1", "off");
		assertFalse(api.getJavaExecutor().mediaList.get(1).isLooping());
		// The second argument picks the player by id, so 0.3 lands on player 1, the online one, on
		// both channels.
		api.mediaSetVolume("0.3", "1");
		assertEquals(0.3f, online.getLeftVolume(), 0f);
		assertEquals(0.3f, online.getRightVolume(), 0f);

		// An id past the list end makes play throw, while pause with the same id returns quietly.
		assertThrows(IndexOutOfBoundsException.class, () -> api.mediaPlay("7"));
		api.mediaPause("7");
	}

	@Test
	public void keepScreenOnSetsTheWindowFlagFromTheBridgeThread() throws Exception {
		// Calls keepScreenOn off the main thread, as the WebView bridge does, and waits for it;
		// the flag shows only after the main looper runs what was posted.
		Executors.newSingleThreadExecutor().submit(api::keepScreenOn).get();
		shadowOf(activity.getMainLooper()).idle();
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void backKeyIsLeftToTheActivityUntilThePageAsksForIt() {
		pressKey(KeyEvent.KEYCODE_BACK);
		// With no handler set, the page URL is untouched and back finishes the activity as usual.
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keysThePageAskedForDispatchTheirOwnEvents() throws Exception {
		api.setButtonHandler("backbutton");
		pressKey(KeyEvent.KEYCODE_BACK);
		// A key the page asked for loads a javascript: URL dispatching its event, and the activity
		// stays open.
		assertEquals("javascript:window.dispatchEvent(backButtonEvent)", shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		api.setButtonHandler("volumedown");
		pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("javascript:window.dispatchEvent(volumeDownEvent)", shadowOf(webView).getLastLoadedUrl());

		// The page must define every event the executor dispatches, or those javascript: URLs
		// would name undefined variables.
		String page = new String(activity.getAssets().open("index.html").readAllBytes(), StandardCharsets.UTF_8);
		for (String event : new String[] {"menuButtonEvent", "backButtonEvent", "volumeUpEvent", "volumeDownEvent"})
			assertTrue(event, page.contains("var " + event + " = new Event("));
	}

	@Test
	public void unknownButtonNameEnablesNoKey() {
		// An unrecognized name turns on none of the four keys, so no javascript: URL is ever
		// loaded.
		api.setButtonHandler("homebutton");
		for (int key : new int[] {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_VOLUME_UP,
				KeyEvent.KEYCODE_VOLUME_DOWN})
			pressKey(key);
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void closingReleasesEveryMediaPlayer() {
		api.createMedia("sound.ogg");
		api.createMedia("http://localhost/song.mp3");
		List<MediaPlayer> players = api.getJavaExecutor().mediaList;
		// Runs the lifecycle through onDestroy, which calls releaseMP.
		controller.pause().stop().destroy();
		assertEquals(2, players.size());
		for (MediaPlayer player : players)
			assertEquals(State.END, shadowOf(player).getState());
	}

	/**
	 * Sends down then up through the activity, so onKeyDown sees the press as it would from a
	 * device key.
	 */
	private void pressKey(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
