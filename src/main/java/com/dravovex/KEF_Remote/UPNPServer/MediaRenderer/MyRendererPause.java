/*
 * Handles the Paused state. Entering it pauses the shared player. play resumes from the paused
 * position without preparing and moves to Playing. stop stops the player and moves to Stopped. A
 * new URI loads the player and moves to Stopped, as in the other states.
 */
package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;

import java.net.URI;

import org.fourthline.cling.support.avtransport.impl.state.PausedPlay;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
import org.fourthline.cling.support.model.AVTransport;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

public class MyRendererPause extends PausedPlay {

	private final String TAG = MyRendererPause.class.getSimpleName();

	private MyMediaPlayer myMediaPlayer;

	public MyRendererPause(AVTransport transport) {
		super(transport);

		myMediaPlayer = CreatMediaServer.myMediaPlayer;
	}

	@Override
	public void onEntry() {
		super.onEntry();

		mLog.i(TAG, "PausedPlay  onEntry !");

		// pause leaves the player untouched if it is not playing.
		myMediaPlayer.pause();
	}

	public void onExit() {

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class setTransportURI(URI uri, String metaData) {
		mLog.i(TAG, "PausedPlay  setTransportURI !");

		// setData resets the player, so the paused track is dropped; Stopped's play then prepares
		// the new one.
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

	@SuppressWarnings("rawtypes")
	@Override
	public Class stop() {
		// A paused player is not playing, so MyRendererStopped.onEntry would not stop it; it is
		// stopped here, as Stopped's play must prepare it again.
		myMediaPlayer.stop();
		return MyRendererStopped.class;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class play(String speed) {
		// start resumes the prepared player from where it paused, so no prepare is needed.
		myMediaPlayer.start();

		return MyRendererPlaying.class;
	}

}
