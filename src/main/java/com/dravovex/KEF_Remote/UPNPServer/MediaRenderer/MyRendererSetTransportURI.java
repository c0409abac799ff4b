/*
 * Extends Stopped, but each action here ignores its arguments and returns this class, so the state
 * stays the same. The one exception is play, which moves to Playing without touching the player.
 */
package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;

import java.net.URI;

import org.fourthline.cling.support.avtransport.impl.state.AbstractState;
import org.fourthline.cling.support.avtransport.impl.state.Stopped;
import org.fourthline.cling.support.model.AVTransport;
import org.fourthline.cling.support.model.SeekMode;

public class MyRendererSetTransportURI extends Stopped {

	private MyMediaPlayer myMediaPlayer;

	public MyRendererSetTransportURI(AVTransport transport) {
		super(transport);

		myMediaPlayer = CreatMediaServer.myMediaPlayer;
	}

	@Override
	public void onEntry() {
		super.onEntry();
	}

	public void onExit() {

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> setTransportURI(URI uri,
			String metaData) {

		// The URI and metadata are discarded, so nothing is loaded into the player or the
		// transport.
		return MyRendererSetTransportURI.class;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> stop() {

		return MyRendererSetTransportURI.class;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> play(String speed) {

		// The player is neither prepared nor started here; only the state changes.
		return MyRendererPlaying.class;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> next() {

		return MyRendererSetTransportURI.class;

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> previous() {

		return MyRendererSetTransportURI.class;

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class<? extends AbstractState> seek(SeekMode unit, String target) {

		return MyRendererSetTransportURI.class;
	}

}
