/*
 * Handles the Stopped state. Entering it stops a player that is still playing and removes its
 * completion listener. A new URI loads the shared player, and the state stays Stopped. play
 * prepares and starts the player through MyMediaPlayer.play and moves to Playing. It also
 * registers a completion listener that marks the transport STOPPED when the track ends. next,
 * previous, seek and stop keep the state.
 */
package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import android.media.MediaPlayer;

import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;

import java.net.URI;

import org.fourthline.cling.support.avtransport.impl.state.AbstractState;
import org.fourthline.cling.support.avtransport.impl.state.Stopped;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
import org.fourthline.cling.support.model.AVTransport;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.SeekMode;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

public class MyRendererStopped extends Stopped {

	private final String TAG = MyRendererStopped.class.getSimpleName();

	private MyMediaPlayer myMediaPlayer;

	public MyRendererStopped(AVTransport transport) {
		super(transport);

		myMediaPlayer = CreatMediaServer.myMediaPlayer;
	}

	@Override
	public void onEntry() {
		super.onEntry();

		mLog.i(TAG, "Stopped  onEntry !");

		// isPlaying() is false for a paused or finished player, which the state leaving for Stopped
		// has stopped already; the completion listener then stays registered.
		if (myMediaPlayer.getMediaPlayer().isPlaying()) {
			myMediaPlayer.stop();

			// Removed here; play registers the listener again for the next track.
			myMediaPlayer.getMediaPlayer().setOnCompletionListener(null);
		}
	}

	public void onExit() {

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> setTransportURI(URI uri,
			String metaData) {
		mLog.i(TAG, "Stopped  setTransportURI !");

		myMediaPlayer.setData(uri.toString());

		getTransport().setMediaInfo(new MediaInfo(uri.toString(), metaData));

		getTransport().setPositionInfo(
				new PositionInfo(1, metaData, uri.toString()));

		getTransport().getLastChange().setEventedValue(
				getTransport().getInstanceId(),
				new AVTransportVariable.AVTransportURI(uri),
				new AVTransportVariable.CurrentTrackURI(uri));

		// Null keeps Stopped, with the new track ready for play to prepare.
		return null;
	}

	/**
	 * Fires when the track ends, and also after a player error, because MyMediaPlayer's onError
	 * returns false.
	 */
	private MediaPlayer.OnCompletionListener waitForPlayFin = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mLog.i(TAG, "player onCompletion !!!!!!!!!");

			changeStateToStop();
		}
	};

	/**
	 * Runs when the track ends. It only sets STOPPED in TransportInfo and the LastChange event; the
	 * state machine stays in Playing, whose play starts the track again.
	 */
	private void changeStateToStop() {
		// Only the state is replaced; the current status and speed are copied over from the
		// existing TransportInfo.
		getTransport().setTransportInfo(
				new TransportInfo(TransportState.STOPPED, getTransport()
						.getTransportInfo().getCurrentTransportStatus(),
						getTransport().getTransportInfo().getCurrentSpeed()));

		// The actions evented are the ones this Stopped state reports, matching the STOPPED value.
		getTransport().getLastChange().setEventedValue(
				getTransport().getInstanceId(),
				new AVTransportVariable.TransportState(TransportState.STOPPED),
				new AVTransportVariable.CurrentTransportActions(
						getCurrentTransportActions()));

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> play(String speed) {
		// play returns early when no source is set or the player is already playing. The state
		// still moves to Playing.
		myMediaPlayer.play();

		// play only starts an asynchronous prepare, so the listener is in place before playback
		// can end.
		myMediaPlayer.getMediaPlayer().setOnCompletionListener(waitForPlayFin);

		return MyRendererPlaying.class;
	}

	@Override
	public Class<? extends AbstractState> next() {
		return null;
	}

	@Override
	public Class<? extends AbstractState> previous() {
		return null;
	}

	@Override
	public Class<? extends AbstractState> seek(SeekMode unit, String target) {
		return null;
	}

	@Override
	public Class<? extends AbstractState> stop() {
		return null;
	}

}
