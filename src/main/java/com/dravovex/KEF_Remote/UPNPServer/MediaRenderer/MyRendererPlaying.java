package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import android.media.MediaPlayer;

import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;

import java.net.URI;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.support.avtransport.impl.state.AbstractState;
import org.fourthline.cling.support.avtransport.impl.state.Playing;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
import org.fourthline.cling.support.model.AVTransport;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.SeekMode;
import org.fourthline.cling.support.model.TransportState;

/**
 * Playing state; next and previous return null, which keeps the state unchanged.
 */
public class MyRendererPlaying extends Playing {

	private final String TAG = MyRendererPlaying.class.getSimpleName();

	private MyMediaPlayer myMediaPlayer;

	public MyRendererPlaying(AVTransport transport) {
		super(transport);

		myMediaPlayer = CreatMediaServer.myMediaPlayer;

		// The buffering callback also refreshes the transport's position info. Positions are in
		// milliseconds and are divided down to whole seconds; for example, 95500 ms of a 200000 ms
		// track gives 95 s elapsed and 104 s remaining.
		myMediaPlayer.getMediaPlayer().setOnBufferingUpdateListener(
				new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						PositionInfo pi_ = transport.getPositionInfo();

						if (percent != 100) {
							mLog.d(TAG,
									"onBufferingUpdate "
											+ myMediaPlayer
													.getCurrentPosition()
											+ " : " + mp.getDuration() + " "
											+ percent + "%");
						}

						PositionInfo pi = new PositionInfo(
								pi_,
								myMediaPlayer.getCurrentPosition()/ 1000,
								(myMediaPlayer.getDuration() - myMediaPlayer
										.getCurrentPosition()) / 1000);

						pi.setTrackDuration(ModelUtil.toTimeString(myMediaPlayer
												.getDuration() / 1000));

						transport.setPositionInfo(pi);
					}
				});

	}

	@Override
	public void onEntry() {
		super.onEntry();

		mLog.i(TAG, "play  onEntry !");
	}

	/**
	 * Loads the new URI and drops to Stopped, so the control point must send play again.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> setTransportURI(URI uri,
			String metaData) {
		mLog.i(TAG, "play  setTransportURI !");

		myMediaPlayer.setData(uri.toString());

		getTransport().setMediaInfo(new MediaInfo(uri.toString(), metaData));

		getTransport().setPositionInfo(
				new PositionInfo(1, metaData, uri.toString()));

		getTransport().getLastChange().setEventedValue(
				getTransport().getInstanceId(),
				new AVTransportVariable.AVTransportURI(uri),
				new AVTransportVariable.CurrentTrackURI(uri));

		return MyRendererStopped.class;
	}

	/**
	 * Once the track has played to its end (the completion listener set STOPPED), play starts it
	 * again and enters Playing anew; while it plays, the state is kept.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class play(String speed) {
		if (hasPlayedToEnd()) {
			myMediaPlayer.start();
			return MyRendererPlaying.class;
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> stop() {
		// A track that has played to its end is stopped here, as Stopped's play must prepare it
		// again; a playing one is stopped by MyRendererStopped.onEntry.
		if (hasPlayedToEnd()) {
			myMediaPlayer.stop();
		}
		return MyRendererStopped.class;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class pause() {
		return MyRendererPause.class;
	}

	/**
	 * target is parsed as an H+:MM:SS time string or as whole seconds, whatever the SeekMode.
	 * Seeking happens only while playing, so a seek while paused is
	 * ignored.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class seek(SeekMode unit, String target) {
		int value = target.contains(":") ? (int) ModelUtil.fromTimeString(target)
				: Integer.parseInt(target);

		if (getMediaPlayer() != null) {
			if (getMediaPlayer().isPlaying()) {
				getMediaPlayer().seekTo(value * 1000);
			}
		}

		return null;
	}

	/** The completion listener sets STOPPED when the track has played to its end. */
	private boolean hasPlayedToEnd() {
		return getTransport().getTransportInfo().getCurrentTransportState() == TransportState.STOPPED;
	}

	private MediaPlayer getMediaPlayer() {
		if (myMediaPlayer != null)
			return myMediaPlayer.getMediaPlayer();

		return null;
	}

	@Override
	public Class next() {
		return null;
	}

	@Override
	public Class previous() {
		return null;
	}

}
