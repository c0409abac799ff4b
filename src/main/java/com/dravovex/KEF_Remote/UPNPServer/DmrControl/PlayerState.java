/*
 * Holds the state of a UPnP media renderer as this app sees it: transport state, allowed transport
 * actions, the current and a staged track with DIDL metadata, volume and mute, playback progress,
 * repeat and shuffle mode, and which controller owns the player. Many setters update fields and
 * then broadcast an Intent through the Context given at construction, so listeners learn of
 * changes through actions such as BRO_SEND_CUR_TRACK_INFO. Progress starts when loadTrackDuration
 * sets the total. After that, each countPlayProcess call counts one second, and setSeekProcess
 * jumps to a percentage. Controller ownership travels as a comma-separated string that
 * creatControlCmd builds and the inner StringToControlCmdFactory parses inside loadCurCMD and
 * setCurTrackURI.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import android.content.Context;
import android.content.Intent;

import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.model.item.MusicTrack;

public class PlayerState
{
	private final String TAG = PlayerState.class.getSimpleName();

	/**
	 * setRepeat cycles through these values in the order OFF, ON, ONE and back to OFF.
	 */
	public static final int REPEAT_OFF = 0;
	public static final int REPEAT_ON = 1;
	public static final int REPEAT_ONE = 2;

	private int RepeatMode = REPEAT_ON;
	private boolean modeShuffle = false;
	
	private Context myCon;
	
	private String curTrackAlbumArt; 
	private String curTrackTittle;
	private String curTrackAlbum;
	private String curTrackCreater; 
	
	
	private TransportState transportState = TransportState.NO_MEDIA_PRESENT ;
	
	private TransportAction[] PlayerAction;
	
	private boolean enableActionPlay = false;
	private boolean enableActionStop = false;
	private boolean enableActionPause = false;
	private boolean enableActionSeek = false;
	private boolean enableActionNext = false;
	private boolean enableActionPrevious = false;
	private boolean enableActionRecord = false;
	
	private String curUri = null;
	private String curMetadata = null;
	
	/**
	 * A track staged through setGonaSetTrack and kept apart from curUri and curMetadata. Nothing
	 * in this class moves it into the current track.
	 */
	private String gonaSetUri = null;
	private String gonaSetMetadata = null;
	
	private int curVolume = 0;
	private boolean mute = false;
	
	/**
	 * Remaining seconds count down from the duration towards 0. curPlayProcess is the elapsed
	 * share as a whole percent, and playTime is the elapsed time as mm:ss.
	 */
	private long curTrackRemainingSeconds = 0;
	private long curTrackDurationSeconds = 0;
	private String curTrackDuration = ""; 
	private String playTime = ""; 
	private int curPlayProcess;
	
	/**
	 * durationLongFormat parses the renderer's HH:mm:ss duration, and durationShortFormat
	 * re-renders it as mm:ss, so hours are dropped from the displayed duration.
	 */
	private SimpleDateFormat durationShortFormat = new SimpleDateFormat("mm:ss");
	private SimpleDateFormat durationLongFormat = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * True means another controller owns the player. It starts true, so setPlayerAction sends no
	 * enable-action broadcast until loadCurCMD sees this device's own id.
	 */
	private boolean hasBeencontrol = true;
	private String controlBy;
	private String controlByTemp;	
	
	private String controlById;
	private boolean isLock = false;
	
	private boolean isChoose = false;
	
	private boolean isBusy = true;
	
	/**
	 * Read during field initialisation, so CreatMediaServer.LocalDeviceUDN must already be set
	 * when a PlayerState is constructed.
	 */
	private String localId = CreatMediaServer.LocalDeviceUDN.getIdentifierString();

	public void setIsBusy(boolean v)
	{
		isBusy = v;
	}
	
	/**
	 * Toggles shuffle, except that REPEAT_ONE forces shuffle off. The new mode is broadcast on
	 * every call.
	 */
	public void setModeShuffle()
	{
		if(RepeatMode == REPEAT_ONE)
		{
			disableModeShuffle();
		}
		else
		{		
			if(isModeShuffle())
			{
				disableModeShuffle();
			}
			else
			{
				enableModeShuffle();
			}			
		}
		sendPlayMode();
	}
	
	public void enableModeShuffle()
	{
		this.modeShuffle = true;
	}
	
	public void disableModeShuffle()
	{
		this.modeShuffle = false;	
	}
	
	/**
	 * Entering REPEAT_ONE also clears shuffle, because the two are kept exclusive here. Every call
	 * broadcasts the new mode.
	 */
	public void setRepeat()
	{		
		if(RepeatMode == REPEAT_OFF)
		{
			RepeatMode = REPEAT_ON;
		}
		else if(RepeatMode == REPEAT_ON)
		{
			RepeatMode = REPEAT_ONE;
			disableModeShuffle();
		}
		else if(RepeatMode == REPEAT_ONE)
		{
			RepeatMode = REPEAT_OFF;
		}
		sendPlayMode();
	}
	
	/**
	 * Unlike setRepeat, this neither broadcasts nor clears shuffle.
	 */
	public void setRepeatMode(int mode)
	{
		RepeatMode = mode;
	}
	
	public int getRepeatMode()
	{
		return RepeatMode;
	}
	
	
	public boolean isModeShuffle()
	{
		return modeShuffle;
	}
	
	public PlayerState(Context context)
	{
		RepeatMode = REPEAT_ON;
		modeShuffle = false;
		myCon = context;
	}

	public void setState(TransportState state)
	{
		transportState = state;
	}
	
	public TransportState getState()
	{
		return transportState;
	}

	public void resetPlayerAction()
	{
		enableActionPlay = false;
		enableActionStop = false;
		enableActionPause = false;
		enableActionSeek = false;
		enableActionNext = false;
		enableActionPrevious = false;
		enableActionRecord = false;	
	}
	
	/**
	 * All flags are cleared first, so any action missing from the array ends up disabled. Seek
	 * stays disabled while the server type is "Internet Radio".
	 */
	public void setPlayerAction(TransportAction[] actions)
	{
		resetPlayerAction();
		 
		for(TransportAction e : actions)
		{
			switch(e)
			{
			case Play:
				enableActionPlay = true;
				break;
			case Stop:
				enableActionStop = true;
				break;
			case Pause:
				enableActionPause = true;
				break;
			case Seek:
			if(!UPNPPlayerServer.getServerType().equals("Internet Radio"))
				enableActionSeek = true;
				break;
			case Next:
				enableActionNext = true;
				break;
			case Previous:
				enableActionPrevious = true;
				break;
			case Record:	
				enableActionRecord = true;
				break;
			default:
				break;
			}
		}
		
		if(hasBeencontrol == false)
		{
			sendBroPlayerEnableAction();
		}
	}
	
	public boolean isActionStopEnable()
	{
		return enableActionStop;
	}
	
	public boolean isActionPlayEnable()
	{
		return enableActionPlay;
	}
	
	public boolean isActionPauseEnable()
	{
		return enableActionPause;
	}
	
	public boolean isActionSeekEnable()
	{
		return enableActionSeek;
	}
	
	public void setCurTrackURI(String uri)
	{
		mLog.i(TAG, "setCurTrackURI " + uri);
		
		// a valid control command in place of a URI only marks the player as stopped
		if(new StringToControlCmdFactory(uri).isDataError())
		{
			// When the string parses as a control command, curUri keeps its previous value and
			// only the state changes.
			this.curUri = uri;
		}
		else
		{
			setState(TransportState.STOPPED);;
		}
		
	}
	
	/**
	 * The raw metadata is stored even when parsing fails. Track info is broadcast only while this
	 * player is chosen.
	 */
	public void setCurMetadata(String APMetadata)
	{
		this.curMetadata = APMetadata;
		loadCurMetadata(this.curMetadata);		
		
		if(isChoose())
		{
			sendTrackInfo();
		}
	}
	
	public void setCurTrack(String uri, String metaData)
	{
		this.curUri = uri;
		this.curMetadata = metaData;
		loadCurMetadata(this.curMetadata);
		
		if(isChoose())
		{
			sendTrackInfo();
		}
	}
	
	/**
	 * Only the first DIDL item is read, cast to MusicTrack. An empty item list or another item
	 * class throws; the exception is caught and logged, and the previous title, album, creator and
	 * art stay in place. Null or empty metadata also leaves them unchanged.
	 */
	private void loadCurMetadata(String metaData)
	{
		if(metaData != null && metaData.length() != 0)
		{
			try
			{
				DIDLContent didl = new DIDLParser().parse(metaData);
				
				if(didl == null)
				{
					return;
				}
				
				MusicTrack currentTrack = (MusicTrack)didl.getItems().get(0);
				URI v = currentTrack.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
				curTrackAlbumArt = (v != null? v.toString():"");
				curTrackTittle = currentTrack.getTitle();
				curTrackAlbum = currentTrack.getAlbum();
				curTrackCreater = currentTrack.getCreator();
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mLog.i(TAG, "loadCurMetadata : " + metaData);
			}
		}
	}
	
	/**
	 * A string that fails to parse is ignored. controlBy is assigned before setBeenControl so that
	 * checkControlBychange compares the new name. A null id, or any id other than localId, marks
	 * the player as controlled by someone else.
	 */
	public void loadCurCMD(String controlCmd)
	{	
		StringToControlCmdFactory stringToControlCmd = new StringToControlCmdFactory(controlCmd);
		
		if(stringToControlCmd.isDataError())
			return;
		
		String _cID = stringToControlCmd.getControlById();
		String _cBy = stringToControlCmd.getControlByName();
		boolean _isL = stringToControlCmd.isLock();

		controlBy = _cBy;
		
		if(_cID == null || !_cID.equals(localId))
		{
			setBeenControl(true, _isL);
		}
		else
		{
			setBeenControl(false, _isL);
		}	
	}

	/**
	 * Yields for example "controlByName=Phone,controlById=abc,isLock=true". The factory accepts
	 * only exactly three comma-separated fields, so a server name that contains a comma makes the
	 * command unparseable.
	 */
	public static String creatControlCmd(boolean lock)
	{	
		return "controlByName=" + CreatMediaServer.LocalServerName+","+"controlById=" + CreatMediaServer.LocalDeviceUDN.getIdentifierString() + "," + "isLock=" + lock;
	}
		
	public boolean isChoose()
	{
		return isChoose;
	}
	
	public void setChoose(boolean choose)
	{
		isChoose = choose;
	}
	
	public String getCurUri()
	{	
		return curUri;
	}
	
	public String getCurMetadata()
	{
		return curMetadata;
	}
	
	public void setGonaSetTrack(String uri, String metadata)
	{
		gonaSetUri = uri;
		gonaSetMetadata = metadata;
	}
	
	public String getGonaSetUri()
	{	
		return gonaSetUri;
	}
	
	public String getGonaSetMetadata()
	{
		return gonaSetMetadata;
	}
	
	public int getCurVolume()
	{
		return curVolume;
	}
	
	/**
	 * Any positive volume clears mute; setting 0 leaves mute as it was.
	 */
	public void setCurVolume(int v)
	{
		curVolume = v;
		
		if(curVolume > 0)
		{
			mute = false;
		}
	}
	
	/**
	 * For example, "01:02:03" gives curTrackDuration "02:03" and 3723 remaining seconds. Progress
	 * is reset to 0 and broadcast. A parse failure is ignored silently and keeps the old values.
	 */
	public void loadTrackDuration(String metaData)
	{
		if(metaData != null && metaData.length() != 0)
		{
			try
			{
				Date duration = durationLongFormat.parse(metaData);
				curTrackDuration = durationShortFormat.format(duration);
				playTime = formatPlayTime(0);
				
				curTrackRemainingSeconds = duration.getHours() * 3600 +  duration.getMinutes() * 60 + duration.getSeconds();
				curTrackDurationSeconds = curTrackRemainingSeconds;
				
				curPlayProcess = 0;
				
				setPlayProcess(curTrackRemainingSeconds , curTrackDurationSeconds, curPlayProcess, curTrackDuration, playTime);
			}
			catch(Exception e)
			{
			}
		}
	}
	
	
	
	//local control set
	public void setSeekProcess(int v)
	{
		if(v >=0 && v <= 100)
		{
			// Integer maths, for example duration 200 and v=30: remaining = 200 - 6000/100 = 140,
			// and the elapsed 60 seconds become "01:00". Values outside 0 to 100 are ignored.
			curTrackRemainingSeconds = curTrackDurationSeconds - curTrackDurationSeconds * v / 100;			
			curPlayProcess = v;			
			
			// Elapsed seconds formatted as mm:ss, independent of the device time zone.
			playTime = formatPlayTime(curTrackDurationSeconds - curTrackRemainingSeconds);
			
			setPlayProcess(curTrackRemainingSeconds, curTrackDurationSeconds, curPlayProcess, curTrackDuration, playTime);
		}
	}	
	
	/**
	 * Minutes are taken modulo 60, so hours are dropped: 3723 seconds becomes "02:03".
	 */
	private String formatPlayTime(long seconds)
	{
		return String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
	}
	
	/**
	 * Does nothing once remaining reaches 0. For example, duration 200 with remaining 141 becomes
	 * 140, so progress is 60*100/200 = 30.
	 */
	public void  countPlayProcess()
	{
		if(curTrackRemainingSeconds > 0)
		{
			--curTrackRemainingSeconds;
			
			curPlayProcess = (int) ( (curTrackDurationSeconds - curTrackRemainingSeconds) * 100 / curTrackDurationSeconds);
			playTime = formatPlayTime(curTrackDurationSeconds - curTrackRemainingSeconds);			
			
			setPlayProcess(curTrackRemainingSeconds, curTrackDurationSeconds, curPlayProcess, curTrackDuration, playTime);
		}
	}
	
	/**
	 * Replaces all progress fields at once and always broadcasts BRO_SEND_CUR_PROCESS_INFO, which
	 * also carries the current isBusy flag.
	 */
	public void setPlayProcess(long Seconds ,long durationSeconds, int Process, String duration, String time)
	{
		this.curTrackRemainingSeconds = Seconds;
		this.curTrackDurationSeconds = durationSeconds;
		this.curPlayProcess = Process;
		this.curTrackDuration = duration;
		this.playTime = time;
		
		sendPlayProcess();
	}
	
	public long getCurTrackRemainingSeconds()
	{
		return  curTrackRemainingSeconds;
	}
	
	public long getCurTrackDurationSeconds()
	{
		return curTrackDurationSeconds;
	}

	/**
	 * Toggles mute without broadcasting; callers use sendBroPlayerVolume for that.
	 */
	public void setMute()
	{
		mute = !mute;		
	}

	public boolean isMute()
	{
		return mute;
	}
	
	public boolean hasBeencontrol()
	{
		return hasBeencontrol;
	}
	
	public boolean isLock()
	{
		return isLock;
	}
	
	public void setLock(boolean v)
	{
		isLock = v;
	}
	
	/**
	 * Returns to the externally controlled state without broadcasting. controlByTemp is not
	 * cleared, so the next name check still compares against the last name seen.
	 */
	public void resetHasBeencontrol()
	{
		hasBeencontrol = true;
		controlBy = "";
	}
	
	public void setBeenControl(boolean beenControl)
	{
		setBeenControl(beenControl, isLock());
	}
	
	/**
	 * needSend becomes true when ownership, the lock or the controller name changed. Because ||
	 * short-circuits, checkControlBychange, and with it the update of controlByTemp, is skipped
	 * whenever ownership changed. The broadcast goes out on every call, with needSend carried in
	 * the "neverSend" extra.
	 */
	public void setBeenControl(boolean beenControl, boolean isLock)
	{
		boolean needSend = false;
		
		if(hasBeencontrol != beenControl || checkControlBychange(controlBy)  ||  this.isLock != isLock)
		{
			needSend = true;
		}
		
		if(hasBeencontrol != beenControl)
		{
			hasBeencontrol = beenControl;
		}
		
		if(this.isLock != isLock)
		{
			this.isLock = isLock;
		}

		sendBroPlayerHasBeenControl(needSend);
		
		mLog.w(TAG, "setBeenControl " + beenControl + " , " + hasBeencontrol + " , " + needSend);
	}
	
	/**
	 * Compares v with the last name seen and stores v when they differ, so repeated calls with the
	 * same name report no change. Two nulls count as unchanged, and null against non-null counts
	 * as a change.
	 */
	private boolean checkControlBychange(String v)
	{
		boolean change = false;
		
		if(!(controlByTemp == null && v == null))
		{
			if(controlByTemp == null || v == null)
			{
				controlByTemp = v;
				change = true;
			}
			else if(!controlByTemp.equals(v))
			{
				controlByTemp = v;
				change = true;
			}	
		}
		
		return change;
	}
	
	
	private void sendPlayProcess()
	{
		Intent cuTrackProcessInfo = new Intent();
		
		cuTrackProcessInfo.putExtra("curTrackRemainingSeconds", curTrackRemainingSeconds);
		cuTrackProcessInfo.putExtra("curTrackDurationSeconds", curTrackDurationSeconds);
		cuTrackProcessInfo.putExtra("curPlayProcess",  curPlayProcess);
		cuTrackProcessInfo.putExtra("curTrackDuration", curTrackDuration);
		cuTrackProcessInfo.putExtra("playTime", playTime);
		cuTrackProcessInfo.putExtra("isBusy", isBusy);
		sendBRO("BRO_SEND_CUR_PROCESS_INFO" , cuTrackProcessInfo);
	}
	

	
	/**
	 * Sends metadata, action flags and ownership together. "PlayerState" carries the
	 * TransportState string value, and the same metadata is also packed as a LocalMusicTrack.
	 */
	public void sendTrackInfo()
	{
		Intent controlInfo = new Intent();
		
		controlInfo.putExtra("isUseAble", true);
		
		controlInfo.putExtra("curUri", curUri);
		
		controlInfo.putExtra("hasBeencontrol", hasBeencontrol);
		controlInfo.putExtra("controlBy", controlBy);
		controlInfo.putExtra("controlTrackAlbumArt", curTrackAlbumArt);
		controlInfo.putExtra("controlTrackTittle", curTrackTittle);
		controlInfo.putExtra("controlTrackAlbum", curTrackAlbum);
		controlInfo.putExtra("controlTrackCreater", curTrackCreater);

		controlInfo.putExtra("isActionPauseEnable", isActionPauseEnable());
		controlInfo.putExtra("isActionPlayEnable", isActionPlayEnable());
		controlInfo.putExtra("isActionSeekEnable", isActionSeekEnable());
		controlInfo.putExtra("isActionStopEnable", isActionStopEnable());
		controlInfo.putExtra("PlayerState", getState().getValue());
		LocalMusicTrack currentTrack = new LocalMusicTrack();
		currentTrack.setAlbumArtUri(curTrackAlbumArt);
		currentTrack.setTitle(curTrackTittle);
		currentTrack.setAlbum(curTrackAlbum);
		currentTrack.setCreator(curTrackCreater);
		controlInfo.putExtra("currentTrack", currentTrack);
		
		sendBRO("BRO_SEND_CUR_TRACK_INFO", controlInfo);
	}
	
	public void sendBroPlayerHasBeenControl()
	{		
		sendBroPlayerHasBeenControl(true);
	}
	/**
	 * The no-argument overload passes true. The flag travels as the "neverSend" extra alongside
	 * the current ownership and lock.
	 */
	public void sendBroPlayerHasBeenControl(boolean isNeverSend)
	{
		Intent setControll = new Intent();
		
		setControll.putExtra("neverSend", isNeverSend);
		setControll.putExtra("hasBeencontrol", hasBeencontrol);
		setControll.putExtra("controlBy", controlBy);
		setControll.putExtra("isLock", isLock);
		
		sendBRO("BRO_HAS_BEEN_CONTROL", setControll);
		
		mLog.wtf(TAG, "sendBroPlayerHasBeenControl hasBeencontrol " + hasBeencontrol);
	}
	
	public void sendBroPlayerEnableAction()
	{
		Intent enableAction = new Intent();
		
		enableAction.putExtra("isActionPauseEnable", isActionPauseEnable());
		enableAction.putExtra("isActionPlayEnable", isActionPlayEnable());
		enableAction.putExtra("isActionSeekEnable", isActionSeekEnable());
		enableAction.putExtra("isActionStopEnable", isActionStopEnable());
		
		sendBRO("BRO_PLAYER_ENABLE_ACTION", enableAction);		
	}
	
	public void sendBroPlayerVolume()
	{
		Intent curVolume = new Intent();
		
		curVolume.putExtra("curVolume", getCurVolume());
		curVolume.putExtra("mute", isMute());
		sendBRO("BRO_SEND_PLAYER_VOLUME", curVolume);
	} 
	
	public void sendPlayMode()
	{
		Intent playMode = new Intent();
		playMode.putExtra("isModeShuffle", isModeShuffle());
		playMode.putExtra("RepeatMode", getRepeatMode());
		sendBRO("BRO_SEND_PLAY_MODE", playMode);
	}
	
	
	/**
	 * A null intent is replaced by an empty one, so every broadcast carries at least its action.
	 */
	private void sendBRO(String action, Intent intent)
	{
		if(intent == null)
		{
			intent = new Intent();
		}
		
		intent.setAction(action);
		myCon.sendBroadcast(intent);
	}
	
	/**
	 * Returns a fixed DIDL-Lite document holding one item with empty id, parentID, restricted and
	 * size attributes and a single MP3 res entry.
	 */
	public static String creatNullDidl()
	{
	   String nullDidl = "<DIDL-Lite>"+
			   "   <item id=\"\" parentID=\"\" restricted=\"\">" +
			   "     <res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000\" size=\"\">http://192.168.1.1</res>"	+
			   "   </item>"	+
			  " </DIDL-Lite>";
				
		return nullDidl;
	}
	
	/**
	 * Parses strings in the creatControlCmd format. Being a non-static inner class, it needs a
	 * PlayerState instance to construct.
	 */
	public class StringToControlCmdFactory
	{
		private String controlByName;
		private String controlById;
		private boolean isLock = false;
		private boolean dataError = true;
		public StringToControlCmdFactory(String v)
		{
			change(v);
		}
		
		private void change(String v)
		{
			// Null or empty input leaves dataError at true.
			if(v == null || v.length() == 0)
			{
				return;
			}
			String[] strS;
			try
			{
				strS = v.split(",");
				
				// dataError is cleared purely on the field count. Keys are matched separately and
				// unknown keys are ignored, so three fields with other keys still count as valid.
				if(strS.length == 3)
				{
					setDataError(false);
				}
				
				for(String element : strS )
				{		
					String[] e = element.split("=");
					
					if(e[0].equals("controlByName"))
					{
						setControlByName(e[1]);
					}		
					else if(e[0].equals("controlById"))
					{
						setControlById(e[1]);
					}
					else if(e[0].equals("isLock"))
					{
						// Boolean.valueOf returns true only for "true", ignoring case; any other
						// text gives false.
						setLock(Boolean.valueOf(e[1]));
					}
				}
			}
			catch(Exception e)
			{
				// For example, a field without '=' throws on e[1]. The fields are cleared here,
				// but dataError keeps whatever value the field count gave it.
				controlByName = null;
				controlById = null;
				isLock = false;
			}						
		}
		public String getControlByName()
		{
			return controlByName;
		}
		public void setControlByName(String controlByName)
		{
			this.controlByName = controlByName;
		}
		public String getControlById()
		{
			return controlById;
		}
		public void setControlById(String controlById)
		{
			this.controlById = controlById;
		}
		public boolean isLock()
		{
			return isLock;
		}
		public void setLock(boolean isLock)
		{
			this.isLock = isLock;
		}
		public boolean isDataError()
		{
			return dataError;
		}
		public void setDataError(boolean dataError)
		{
			this.dataError = dataError;
		}
	}
}
