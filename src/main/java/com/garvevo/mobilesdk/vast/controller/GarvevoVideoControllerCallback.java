/*
 * Declares the calls a media controller uses to drive playback. They start, pause and stop content
 * and ads, switch between an Ad and the content, and report prepare, completion and error. They
 * also register ad and content listeners, pass non-linear ads grouped by Long cue points, set the
 * midroll flag and offset, and manage the skip control, fullscreen, progress display and browser
 * launches.
 */
package com.garvevo.mobilesdk.vast.controller;

import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.player.AdPlayer;
import com.garvevo.mobilesdk.vast.player.VideoPlayerListener;

import java.util.List;
import java.util.Map;

/**
 * Callback offering the communication between the MediaController and the {@link GarvevoVideoPlayer}
 * and the {@link AdQueueController}.
 * 
 */
public interface GarvevoVideoControllerCallback {
	public void playContent();

	public void pauseContent();

	public void stopContent();

	public void playAd();

	public void stopAd();

	public void onPrepared();

	public void onCompletion();

	public void onError();

	public void switchToAd(Ad ad);

	public void switchToContent(boolean playContent);

	public void registerAdVideoListener(AdPlayer.AdPlayerListener adListener);

	public void registerContentVideoListener(VideoPlayerListener videoPlayerListener);

	/**
	 * Each key is a cue point, and its value is the list of ads attached to that point.
	 */
	public void setNonLinearAds(Map<Long, List<Ad>> nonLinearCuePoints);

	public void showSkipControl(boolean show);

	public void triggerFullscreen(boolean fullscreen);

	public void onAdFullscreenStateChanged(boolean fullscreen);

	public void launchBrowser(String clickThroughUrl);

	public void setMidrollConfigs(boolean hasMidroll, int midrollInMS);

	public void showProgress();

	public void hideProgress();
}
