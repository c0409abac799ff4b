package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.fourthline.cling.support.model.Channel;
import org.fourthline.cling.support.renderingcontrol.AbstractAudioRenderingControl;
import org.fourthline.cling.support.renderingcontrol.RenderingControlException;

/**
 * RenderingControl of the local renderer: volume and mute act on the player's music stream.
 */
public class MyRendererControl extends AbstractAudioRenderingControl {
	private boolean mute = false;

	@Override
	public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
		return mute;
	}

	@Override
	public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) throws RenderingControlException {
		mute = desiredMute;
		CreatMediaServer.myMediaPlayer.setMute(desiredMute);
	}

	@Override
	public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
		return new UnsignedIntegerTwoBytes(CreatMediaServer.myMediaPlayer.getVolume());
	}

	@Override
	public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) throws RenderingControlException {
		CreatMediaServer.myMediaPlayer.setVolume(desiredVolume.getValue().intValue());
	}

	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
		return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
	}

	@Override
	protected Channel[] getCurrentChannels() {
		return new Channel[] { Channel.Master };
	}
}
