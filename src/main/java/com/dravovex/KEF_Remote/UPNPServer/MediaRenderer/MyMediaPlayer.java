/*
 * Wraps an Android MediaPlayer shared by the renderer states, and sets music-stream volume and
 * mute through AudioManager. setData resets the player and loads a URL. play prepares it
 * asynchronously, then requests audio focus and starts it once preparation finishes. isPrepareFin
 * keeps duration and position at 0 until that point. stop, pause and start act on the player
 * directly, and exit releases it.
 */
package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dravovex.KEF_Remote.System.mLog;

import java.io.IOException;

public class MyMediaPlayer {

	private final String TAG = MyMediaPlayer.class.getSimpleName();

	public MediaPlayer player;
	private Context myCon;

	public MyMediaPlayer(Context con, MediaPlayer _player) {
		myCon = con;
		player = _player;

        // Kept for play's prepared callback, which requests focus, and for stop, which abandons
        // it.
        mAudioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);

		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setVolume(1f, 1f);
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mLog.e(TAG, "player OnErrorListener what " + what + " extra "
						+ extra);
				// Returning false makes MediaPlayer call its completion listener after an error.
				return false;
			}
		});

		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				mLog.i(TAG, "player OnInfoListener what " + what + " extra "
						+ extra);
				return false;
			}
		});
	}

	public MediaPlayer getMediaPlayer() {
		return player;
	}

	public String data;

	public void setData(String _data) {
		data = _data;
		mLog.i(TAG, "setData " + _data);

		try {
			// reset returns the player to its idle state, so setDataSource is accepted whatever
			// state it was in. On an exception only a log is written, and data keeps the new URL.
			player.reset();
			player.setDataSource(data);
		} catch (Exception e) {
			mLog.e(TAG, "setData Exception " + e.toString());
		}
	}

	private AudioManager mAudioManager;
	/**
	 * A permanent focus loss pauses a playing player. Gain and transient losses leave playback as
	 * it is.
	 */
	AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:

				break;

			case AudioManager.AUDIOFOCUS_LOSS:

				// only a permanent focus loss pauses playback
				if (player != null) {
					if (player.isPlaying()) {
						try {
							pause();
						} catch (Exception e) {
						}
					}
				}

				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

				break;
			}
		}
	};

	public void play() {
		try {
			// Returns without preparing when no source is set or the player is already playing.
			// For example, data "" returns here.
			if (data == null || data.length() == 0 || player.isPlaying()
					) {
				mLog.i(TAG, "play return !!!!!!!! ");

				return;
			}

			prepare();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						mLog.i(TAG, "player onPrepared fin !! play");
						isPrepareFin = true;

						mAudioManager.requestAudioFocus(
								onAudioFocusChangeListener,
								AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN);

						mp.start();

						// Cleared so the callback does not start the player again after a later
						// preparation; each call to play registers a new one.
						player.setOnPreparedListener(null);
					} catch (Exception e) {

					}
				}
			});
		} catch (Exception e) {
			mLog.e(TAG, "play Exception " + e.toString());
		}
	}

	/**
	 * False from prepare until onPrepared. Nothing else resets it, so after stop it stays true.
	 */
	private boolean isPrepareFin = false;

	private void prepare() throws IllegalStateException, IOException {
		if (player != null) {
			isPrepareFin = false;
			mLog.i(TAG, "player prepare......");
			player.prepareAsync();
		}
	}

	/**
	 * Milliseconds, or 0 before the first preparation has finished.
	 */
	public int getDuration() {
		if (player != null) {
			if (isPrepareFin)
				return player.getDuration();
		}

		return 0;
	}

	public int getCurrentPosition() {
		if (player != null) {
			if (isPrepareFin)
				return player.getCurrentPosition();
		}

		return 0;
	}

	/**
	 * After stop the player must be prepared again before it can start, and play does this.
	 */
	public void stop() {
		mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);

		player.stop();
		mLog.i(TAG, "stop");
	}

	/**
	 * Does nothing to the player when it is not playing, so a paused or stopped player is left as
	 * it is.
	 */
	public void pause() {
		if (player.isPlaying()) {
			player.pause();
		}

		mLog.i(TAG, "pause");
	}

	public void start() {

		player.start();

		mLog.i(TAG, "start");
	}

	public void exit() {
		player.release();
	}

	public int getVolume() {
		AudioManager audio = (AudioManager) myCon
				.getSystemService(Context.AUDIO_SERVICE);

		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		return currentVolume;
	}

	public void setVolume(int value) {
		AudioManager audio = (AudioManager) myCon
				.getSystemService(Context.AUDIO_SERVICE);

		// Value is a music-stream volume index. Flags 0 shows no volume UI.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
	}

	public void setMute(boolean state) {
		mLog.i(TAG, "setMute " + state);
		AudioManager audio = (AudioManager) myCon
				.getSystemService(Context.AUDIO_SERVICE);

		audio.setStreamMute(AudioManager.STREAM_MUSIC, state);
	}

}
