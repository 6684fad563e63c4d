package com.am.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Carries out calls from page scripts. Sound and media ids cross the bridge as decimal strings and
 * are parsed back here.
 */
public class JavaExecutor {

	protected SoundPool sp;
	protected int MAX_STREAMS = 5;
	ArrayList<MediaPlayer> mediaList = new ArrayList<MediaPlayer>();
	private Activity activity;
	protected  int mediaIndex=0;
	protected Camera camera;
	protected Boolean cameraOn = false;
	public Buttons hwButtons = new Buttons();
	private  LocationManager lm;
	

	public JavaExecutor(Activity activity) {
		this.activity = activity;
		// MAX_STREAMS is already 5 here because field initializers run before the constructor
		// body, so at most five sounds play at once.
		sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}
	
	
	
	private	void showLocation(Location l){
		}

	private void checkEnabled(){
		}

	
    private LocationListener locationListener = new LocationListener(){

		@Override
		public void onLocationChanged(Location l) { showLocation(l);	}

		@Override
		public void onProviderDisabled(String provider) {checkEnabled();}

		@Override
		public void onProviderEnabled(String provider) {
			checkEnabled();
			showLocation(lm.getLastKnownLocation(provider));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
			} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
			}
			
		}
    	
    };
	
	/**
	 * Таймер вибрации.
	 * @param time - время таймера
	 */
	public void vibrate(int time) {

		Vibrator v = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(time);
	}

	/**
	 * Toast уведомления
	 * @param text - текст уведомления
	 */
	public void toast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Смена ориентации экрана.
	 * 
	 * @param input
	 *            - желаемая ориентация приложения
	 */
	public void changeOrientation(String input) {
Log.e("myprefix", "no prefix | test fuck");
		// A change is requested only when it differs from the current orientation, and any other
		// input is ignored.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				&& input.equals("landscape")) {
			Log.e("prefix", "prefix | test change orient");

			activity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& input.equals("portrait")) {

			activity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Включение вспышки (фонарика)
	 */
	// TODO add feature check - нужна проверка на присутствие вспышки
	public void flashLightOn() {
		  // Torch mode is set on the camera opened here, and the preview is started to turn the
		  // light on. cameraOn becomes true only if every step succeeds, since an exception leaves
		  // before it.
		  camera = Camera.open();
		    Camera.Parameters p = camera.getParameters();
Log.e("prefix", "prefix | " + "lighter is on");
		    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		    camera.setParameters(p);
		    camera.startPreview();
		    
		    cameraOn = true;

	}

	/**
	 * Отключение вспышки
	 */
	// TODO add feature check - чек включена ли вспышка
	public void flashLightOff() {
		// Calling this before flashLightOn does nothing.
		if (camera != null) {
		    camera.stopPreview();
		    camera.release();
		    camera = null;
		    cameraOn = false;
		}
	}

	/**
	 * Загружает звук в звуковой пул приложения
	 * 
	 * @param input - путь к звуковому файлу в asset
	 *            директории
	 * @return id загруженного звука
	 */
	public String newSound(String input) {

		AssetFileDescriptor afd;
		int soundId;
		try {
			afd = activity.getAssets().openFd(input);
			// The returned number is the SoundPool sound id that playSound expects. Loading
			// finishes asynchronously.
			soundId = sp.load(afd, 1);
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Callers must check for this value, because playSound would throw
			// NumberFormatException when parsing it.
			return "error";
		}
		return Integer.toString(soundId);
	}

	/**
	 * Проигрывает загруженный звук
	 * 
	 * @param id  - id загруженного звука
	 * @param volume - громкость воспроизведения (0-1)
	 */
	public void playSound(String id, String volume) {
		float vol = Float.parseFloat(volume);
		// The same volume goes to both channels, with priority 0 and loop 0, so the sound plays
		// once.
		sp.play(Integer.parseInt(id), vol, vol, 0, 0, 0);
	}

	/**
	 * Загружает музыкальный файл из asset директории или по http-адресу
	 * 
	 * @param input
	 *            - путь/имя файла в asset директории
	 * @return - возвращает id загруженного файла
	 */
	@SuppressLint("SdCardPath")
	public String createMedia(String input) {
		boolean isOnline = false;
		
		if (input.contains("http://") || input.contains("https://"))
			isOnline = true;
		
		// Every call adds exactly one player, so the returned id always equals its position in
		// mediaList.
		int id = mediaIndex;
		mediaIndex++;
		mediaList.add(new MediaPlayer());
		try {
			if (!isOnline) {
			    AssetFileDescriptor afd = activity.getAssets().openFd(input);
			    // Assets are stored inside the package file, so the descriptor covers that whole
			    // file and the offset and length select this entry.
			    long offset = afd.getStartOffset();
			    long len = afd.getLength();
						mediaList.get(id).setDataSource(afd.getFileDescriptor(), offset, len);
			    afd.close();
			} else {
				mediaList.get(id).setDataSource(input);
			}
			mediaList.get(id).setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare() blocks until the source is ready, which for a network address includes
			// buffering.
			mediaList.get(id).prepare();
			
			

		} catch (IllegalArgumentException e) {
Log.e("prefix", "test | " + "illegal argument exception");
			return "error";
		} catch (SecurityException e) {
Log.e("prefix", "test | " + "illegal security exception");
			return "error";
		} catch (IllegalStateException e) {
Log.e("prefix", "test | " + "illegal state exception3");
			return "error";
		} catch (IOException e) {
Log.e("prefix", "test | " + "io exception " + input);
			return "error";
		}
		
		// After a caught failure "error" is returned instead, and the unprepared player stays in the
		// list.
		return Integer.toString(id);
	}

	/**
	 * Устанавливает режим воспроизведения музыки - цикличный/единоразовый
	 * 
	 * @param mid - id файла
	 * @param mstate - состояние цикличности
	 */
	public void mediaLoop(String mid, String mstate) {
		// Any state other than "on" or "off" leaves looping unchanged.
		if (mstate.equals("on"))
			mediaList.get(Integer.parseInt(mid)).setLooping(true);
		else if (mstate.equals("off"))
			mediaList.get(Integer.parseInt(mid)).setLooping(false);
	}

	/**
	 * Воспроизводит медиа файл
	 * 
	 * @param mid - ид медиа файла
	 */
	public void mediaPlay(String mid) {
		
		// Not wrapped in try, so a non-numeric or unknown id throws to the caller.
		mediaList.get(Integer.parseInt(mid)).start();
	}

	/**
	 * Останавливает медиа файл
	 * @param mid - ид медиа файла
	 */
	public void mediaStop(String mid) {
		try{
		// Pausing and then seeking to 0 makes the next mediaPlay start from the beginning. Every
		// exception here is ignored.
		mediaList.get(Integer.parseInt(mid)).pause();
		mediaList.get(Integer.parseInt(mid)).seekTo(0);
		}
		catch (Exception e){		}
	}
	
	/**
	 * Приостанавливает медиа файл
	 * @param mid - ид медиа файла
	 */
	public void mediaPause(String mid) {
		try{
		mediaList.get(Integer.parseInt(mid)).pause();
		}
		catch (Exception e){		}
		
	}

	/**
	 * Устанавливает громкость для медиа файла
	 * @param volume - сила громкости (0-1)
	 * @param mid - ид медиа файла
	 */
	public void mediaSetVolume(String volume, String mid) {
		
		try{
		mediaList.get(Integer.parseInt(mid)).setVolume(Float.parseFloat(volume),
				Float.parseFloat(volume));
		}
		catch (Exception e){		}
	}
	
	/**
	 * Возвращает текущую позицию медиа файла
	 * @param mid - ид медиа файла
	 */
	public String mediaGetPosition(String mid) {
		// As in mediaPlay, a bad id throws here instead of being ignored.
		return Integer.toString(mediaList.get(Integer.parseInt(mid)).getCurrentPosition());
	}
	
	/**
	 * Возвращает длину медиа файла
	 * @param mid - ид медиа файла
	 */
	public String mediaGetDuration(String mid) {
		return Integer.toString(mediaList.get(Integer.parseInt(mid)).getDuration());
	}
	
	/**
	 * Each player is released separately so one failure does not stop the rest. The list is not
	 * cleared, so old ids still index released players.
	 */
	public void releaseMP() {
		for (int i=0;i<mediaList.size();i++){
			
			try{
				mediaList.get(i).release();
			}
			catch(Exception e){}
			
			}
		}

	/**
	 * Устанавливает позицию мультимедиа
	 * @param mid - ид медиа файла
	 * @param mtime - время, к которому перейти
	 */
	public void mediaSeekTo(String mid, String mtime) {
		try{
		mediaList.get(Integer.parseInt(mid)).seekTo(Integer.parseInt(mtime));
		}
		catch (Exception e){}
	}
	
	/**
	 * Мы не выключаем дисплей устройства
	 */
	public void keepScreenOn() {
		// Page calls arrive on the bridge thread, and window attributes may change only on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}
	
	/**
	 * метод, обрабатывающий нажатие на аппаратные клавиши
	 * @param keycode - код кнопки
	 * @param webView - вебвью, в которое отправляется событие
	 * @return - результат нажатия на кнопку (отработана или нет)
	 */
	public boolean onKeyDown(int keycode, WebView webView) {
		
			// The returned flag tells the caller whether the key was consumed. When the page has
			// not asked for a key, false lets default handling run. Each script dispatches an
			// event object that the page must define.
			if (keycode == KeyEvent.KEYCODE_MENU) {
				
		        if (hwButtons.menubutton)
		  		  webView.loadUrl("javascript:window.dispatchEvent(menuButtonEvent)");
				return hwButtons.menubutton;
			}

			if (keycode == KeyEvent.KEYCODE_BACK) {
				
		        if (hwButtons.backbutton)
				  webView.loadUrl("javascript:window.dispatchEvent(backButtonEvent)");
				return hwButtons.backbutton;
			}
			
			if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		        if (hwButtons.volumedown)
				  webView.loadUrl("javascript:window.dispatchEvent(volumeDownEvent)");
				return hwButtons.volumedown;
			}

			if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {
				
		        if (hwButtons.volumeup)
				  webView.loadUrl("javascript:window.dispatchEvent(volumeUpEvent)");
				return hwButtons.volumeup;
			}
			
			return false;
	}

	/**
	 * The flags start false and changeProperty can only set them. Unknown names are ignored.
	 */
	public class Buttons {
		public Boolean menubutton = false;
		public Boolean backbutton = false;
		public Boolean volumeup = false;
		public Boolean volumedown = false;
		
		public void changeProperty(String input){
			
			if (input.equals("menubutton") && !menubutton) 
				menubutton = true;
			if (input.equals("backbutton") && !backbutton) 
				backbutton = true;
			if (input.equals("volumeup") && !volumeup) 
				volumeup = true;
			if (input.equals("volumedown") && !volumedown) 
				volumedown = true;
		}
	}
}
