/*
 * Routes player commands to either a DMRControlManager or a LocalMediaPlayer, both handled through
 * the nested PlayerManagerInf contract. checkCurPlayer picks the target afresh on every call, from
 * g_2.VERSION and from whether MainActivity.UPNP_PROCESSOR reports the current DMS as local.
 * getCurPlayer returns the matching player, so most commands just forward to it. Both setters must
 * be called before commands arrive, because the forwarding methods dereference whichever player is
 * chosen.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import android.content.Context;
import android.os.Handler;

import com.dravovex.Bluetooth.LocalMediaPlayer;
import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DMRControlManager;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrDisplayItem;

import org.fourthline.cling.UpnpService;

public class PlayerManager {
	private final String TAG = PlayerManager.class.getSimpleName();
	private LocalMediaPlayer localMediaPlayer;
	private DMRControlManager dmrControlManager;
	@SuppressWarnings("unused")
	private Handler mHandler;
	@SuppressWarnings("unused")
	private UpnpService upnpService;
	@SuppressWarnings("unused")
	private Context myCon;
	/**
	 * Common command set implemented by both players, so getCurPlayer can return either one under
	 * this single type.
	 */
	public interface PlayerManagerInf {
		public void PLAY_CUR_SONG(String value);

		public void NEXT(String value);

		public void BACK(String value);

		public void STOP();

		public void PLAY();

		public void PAUSE();

		public void MUTE();

		public void GET_VOLUME();
		
		public void SEEK(int SeekPosition);
		
		public void REPEAT();
		
		public void SHUFFLE();

		public void GET_PLAY_MODE();

		public int GET_REPEAT();

		public boolean GET_SHUFFLE();

		public void SEND_ENABLE_ACTION();
		
		public void CLOSE() ;

		public void loadNowPlayingListInfo(NowPlayingListInfo info);

		public NowPlayingListInfo getNowPlayingListInfo();
	}
	
	public void setDMRControlManager(DMRControlManager dMRControlManager) {
		this.dmrControlManager = dMRControlManager;
	}
	public void setLocalMediaPlayer(LocalMediaPlayer localMediaPlayer) {
		this.localMediaPlayer = localMediaPlayer;
	}

	/**
	 * Always returns true. On the DMR path a missing DMRControlManager means nothing plays, yet
	 * the local player is still put to sleep; the local path requires localMediaPlayer to be set.
	 */
	public boolean PLAY_CUR_SONG(String value) {
		// Put the inactive player to sleep before starting playback on the active one
		if (checkCurPlayer()) {
			localMediaPlayer.sleep();
			if (dmrControlManager != null) {
				dmrControlManager.wakeup();
				dmrControlManager.PLAY_CUR_SONG(value);
			}
		}else {
			if (dmrControlManager != null) {
				dmrControlManager.sleep();
			}

			localMediaPlayer.PLAY_CUR_SONG(value);
		}
		return true;
	}

	/**
	 * NEXT and BACK do not step through a list here: the caller supplies the target value, and it
	 * is replayed through PLAY_CUR_SONG, including the player switching.
	 */
	public void NEXT(String value) {
		PLAY_CUR_SONG(value);
	}

	public void BACK(String value) {
		PLAY_CUR_SONG(value);
	}

	public void PLAY() {
		getCurPlayer().PLAY();
	}

	public void PAUSE() {
		getCurPlayer().PAUSE();
	}

	public void STOP() {
		getCurPlayer().STOP();
	}

	public void SET_VOLUME(int value) {
		if (checkCurPlayer()) {
			mLog.wtf(TAG, "dmrControlManager SET_VOLUME !!!!!!!!!!!");
			dmrControlManager.SET_VOLUME(value,null);
		}else {
			mLog.wtf(TAG, "localMediaPlayer SET_VOLUME !!!!!!!!!!!");
			localMediaPlayer.SET_VOLUME(value);
		}
	}
	/**
	 * Goes to the DMR with the given item regardless of checkCurPlayer, unlike the one-argument
	 * form, which passes a null item on the DMR path.
	 */
	public void SET_VOLUME(int value,DmrDisplayItem item) {
		dmrControlManager.SET_VOLUME(value,item);
	}

	public void MUTE() {
		getCurPlayer().MUTE();
	}

	public void GET_VOLUME() {
		getCurPlayer().GET_VOLUME();
	}

	public void SEEK(int SeekPosition) {
		getCurPlayer().SEEK(SeekPosition);
	}

	public void REPEAT() {
		getCurPlayer().REPEAT();
	}

	public void SHUFFLE() {
		getCurPlayer().SHUFFLE();
	}
	
	public void GET_PLAY_MODE() {
		getCurPlayer().GET_PLAY_MODE();
	}

	public int GET_REPEAT() {
		return getCurPlayer().GET_REPEAT();
	}

	public boolean GET_SHUFFLE() {
		return getCurPlayer().GET_SHUFFLE();
	}

	public void SEND_ENABLE_ACTION() {
		getCurPlayer().SEND_ENABLE_ACTION();

	}
	// true when the DMR should play, false when the local player should
	public boolean checkCurPlayer() {
		// With g_2.VERSION equal to 1 the DMR is chosen without consulting the DMS at all.
		if (g_2.VERSION == 1) {
			return true;
		}
		if (MainActivity.UPNP_PROCESSOR.isCurrentDMSLocal()) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Closes both players, not just the current one, and skips any that was never set.
	 */
	public void CLOSE() {
		if (dmrControlManager != null) {
			dmrControlManager.CLOSE();			
		}
		if (localMediaPlayer != null) {
			localMediaPlayer.CLOSE();
		}
	}

	public void loadNowPlayingListInfo(NowPlayingListInfo info) {
		getCurPlayer().loadNowPlayingListInfo(info);
	}

	public NowPlayingListInfo getNowPlayingListInfo() {
		return getCurPlayer().getNowPlayingListInfo();
	}

	/**
	 * Evaluated per call, so after the current DMS changes from remote to local, the next PAUSE or
	 * SEEK reaches the other player with no sleep or wakeup; only PLAY_CUR_SONG switches their
	 * states.
	 */
	private PlayerManagerInf getCurPlayer() {
		if (checkCurPlayer()) {
			return dmrControlManager;
		}else {
			return localMediaPlayer;
		}
	}
}
