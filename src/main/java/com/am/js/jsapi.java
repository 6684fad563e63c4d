/*
 * Exposes device features to page JavaScript: each annotated method forwards its string or int
 * arguments to the single JavaExecutor built in the constructor, so all calls share its sound
 * pool, player list, camera and button flags. Ids returned by newSound and createMedia are what
 * the play, loop, seek and volume calls expect.
 */
package com.am.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class jsapi {


	private JavaExecutor javaExecutor;
	
	public jsapi(Activity activity) {
		javaExecutor = new JavaExecutor(activity);
	}
	
	
	/**
	 * Gives Java callers the same executor, so they can reach onKeyDown and releaseMP, which have
	 * no bridge method here.
	 */
	public JavaExecutor getJavaExecutor(){
		return this.javaExecutor;
	}
	
	@JavascriptInterface
	public void vibration(int time) {
        javaExecutor.vibrate(time);
	}

	@JavascriptInterface
	public void toast(String text) {
        javaExecutor.toast(text);
	}

	
	@JavascriptInterface
	public void changeOrientation(String input){
		javaExecutor.changeOrientation(input);
	}

	
	@JavascriptInterface
	public void flashLightOn() {
		javaExecutor.flashLightOn();
	}
	
	@JavascriptInterface
	public void flashLightOff() {
		javaExecutor.flashLightOff();
		
	}
	
	/**
	 * Returns the sound pool id as text, or "error" if the asset cannot be opened.
	 */
	@JavascriptInterface
	public String newSound(String link){
		
		return javaExecutor.newSound(link);
	}
	
	@JavascriptInterface
	public void playSound(String id, String volume){
		javaExecutor.playSound(id, volume);		
	}
	
	/**
	 * Ids are list indexes from 0, and a failed load still takes one: a failure then a success
	 * gives "error" then "1".
	 */
	@JavascriptInterface
	public String createMedia(String input){
		return javaExecutor.createMedia(input);
	}
	
	@JavascriptInterface
	public void mediaLoop(String id, String state){
		javaExecutor.mediaLoop(id, state);
		
	}
	
	@JavascriptInterface
	public void mediaPlay(String mid){
		javaExecutor.mediaPlay(mid);
		
	}
	
	@JavascriptInterface
	public void mediaStop(String mid){
		javaExecutor.mediaStop(mid);
	}
	@JavascriptInterface
	public void mediaPause(String mid){
		javaExecutor.mediaPause(mid);
	}
	
	@JavascriptInterface
	public void mediaSetVolume(String volume, String mid){
		javaExecutor.mediaSetVolume(volume, mid);		
	}
	
	@JavascriptInterface
	public void mediaSeekTo(String mid, String mtime){
		javaExecutor.mediaSeekTo(mid, mtime);		
	}
	
	@JavascriptInterface
	public void keepScreenOn(){
		javaExecutor.keepScreenOn();
	}
	
	
	/**
	 * Only turns a flag on; unknown names are ignored, and no method here turns a flag off.
	 */
	@JavascriptInterface
	public void setButtonHandler(String input){
		javaExecutor.hwButtons.changeProperty(input);
	}
	
	/**
	 * Unlike stop, pause, volume and seek, this lets a bad id throw.
	 */
	@JavascriptInterface	
	public String mediaGetPosition(String mid){
		return javaExecutor.mediaGetPosition(mid);
	}
	
	@JavascriptInterface
	public String mediaGetDuration(String mid){
		return javaExecutor.mediaGetDuration(mid);
	}
}
