/*
 * Handles the state before any track is set. Setting a transport URI loads it into the shared
 * player, records media and position info, and events the new AVTransportURI and CurrentTrackURI.
 * The state then moves to Stopped.
 */
package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;

import java.net.URI;

import org.fourthline.cling.support.avtransport.impl.state.AbstractState;
import org.fourthline.cling.support.avtransport.impl.state.NoMediaPresent;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
import org.fourthline.cling.support.model.AVTransport;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

public class MyRendererNoMediaPresent extends NoMediaPresent {
	private MyMediaPlayer myMediaPlayer;

	public MyRendererNoMediaPresent(AVTransport transport) {
		super(transport);

		myMediaPlayer = CreatMediaServer.myMediaPlayer;

	}

	private final String TAG = MyRendererNoMediaPresent.class.getSimpleName();

	@Override
	public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) {

		// The player is loaded before the transition, so Stopped's play finds data and prepares
		// it.
		myMediaPlayer.setData(uri.toString());

		getTransport().setMediaInfo(new MediaInfo(uri.toString(), metaData));

		// Track number 1, with the URI as the track's URI.
		getTransport().setPositionInfo(
				new PositionInfo(1, metaData, uri.toString()));

		getTransport().getLastChange().setEventedValue(
				getTransport().getInstanceId(),
				new AVTransportVariable.AVTransportURI(uri),
				new AVTransportVariable.CurrentTrackURI(uri));

		return MyRendererStopped.class;
	}

	/**
	 * Returning null keeps the state unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public Class stop() {
		return null;
	}

}
