/*
 * Holds one music track's metadata together with playlist membership and list-UI state. Fields are
 * filled one by one or through set(key, value), with keys named after LocalMusicTrackType. Three
 * of those keys become single-character section headers via getHeaderId instead of being stored as
 * text. The playlist header text follows isMyPlayList and is recomputed whenever that is set.
 * writeToParcel and CREATOR move the strings and five flags between Android components in one
 * fixed order.
 */
package com.dravovex.KEF_Remote.Item;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMusicTrack implements Parcelable {
	private final String TAG=LocalMusicTrack.class.getSimpleName();
	/**
	 * Key names accepted by set(). set() matches them with valueOf, so a key must equal a
	 * constant's name exactly, case included; the string argument is not stored.
	 */
	public enum LocalMusicTrackType{
		ID("ID"),
		Title("Title"),
		Creator("Creator"),
		Album("Album"),
		AlbumArtUri("AlbumArtUri"),
		Value("Value"),
		Duration("Duration"),
		Size("Size"),
		Bitrate("Bitrate"),
		OriginalTrackNumber("OriginalTrackNumber"),
		MimeType("MimeType"),
		ArtistDirID("ArtistDirID"),
		AlbumDirID("AlbumDirID"),
		NUM("NUM"),
		TitleIndex("TitleIndex"),
		AlbumIndex("AlbumIndex"),
		CreatorIndex("CreatorIndex"),
		PlayListID("PlayListID"),
		PlayListName("PlayListName"),
		IsMyPlayList("IsMyPlayList"),
		PlayListOldID("PlayListOldID"),
		PlayOrder("PlayOrder"),
		PlayListServerFilter("PlayListServerFilter");
		LocalMusicTrackType(String songProperty){}
	}
	private String id=null;
	private String title=null;
	private String creator=null;
	private String album=null;
	private String albumArtUri=null;
	private String value=null;
	private String duration=null;
	private String size=null;
	private String bitrate=null;
	private String originalTrackNumber=null;
	private String mimeType=null;
	private String artistDirID=null;
	private String albumDirID=null;
	private String num=null;
	/**
	 * Section header characters for alphabetic lists; each stays '\0' until its index key arrives
	 * through set().
	 */
	private char titleHeaderId='\0';
	private char albumHeaderId='\0';
	private char creatorHeaderId='\0';
	/**
	 * Starts empty rather than null and is carried through the parcel.
	 */
	private String searchHeader="";
	private String playListID=null;
	private String playListName=null;
	/**
	 * Defaults to "1", which getIsMyPlayListBoolean reads as true.
	 */
	private String isMyPlayList="1";
	private String playListOldID=null;
	private String playOrder=null;
	private boolean isExist=false;
	/**
	 * Tracks start playable; every other UI flag starts false.
	 */
	private boolean isPlayable=true;
	/**
	 * Stays empty until setIsMyPlayList runs, even though isMyPlayList already defaults to "1".
	 */
	private String playListHeader="";
	private boolean isAddBtn=false;
	private boolean isLike=false;
	private boolean isEditAble=false;
	
	/**
	 * An unknown key makes valueOf throw IllegalArgumentException, and a null key throws
	 * NullPointerException. The empty catch drops both, so such pairs are ignored without notice.
	 * PlayListServerFilter is a valid key with no case, so it is ignored too.
	 */
	public void set(String key, String value) {
		LocalMusicTrackType type=null;
		try{
			type=LocalMusicTrackType.valueOf(key);
			switch(type){
			case ID:
				setID(value);
				break;
			case Title:
				setTitle(value);
				break;
			case Creator:
				setCreator(value);
				break;
			case Album:
				setAlbum(value);
				break;
			case AlbumArtUri:
				setAlbumArtUri(value);
				break;
			case Value:
				setValue(value);
				break;
			case Duration:
				setDuration(value);
				break;
			case Size:
				setSize(value);
				break;
			case Bitrate:
				setBitrate(value);
				break;
			case OriginalTrackNumber:
				setOriginalTrackNumber(value);
				break;
			case MimeType:
				setMimeType(value);
				break;
			case ArtistDirID:
				setArtistDirID(value);
				break;
			case AlbumDirID:
				setAlbumDirID(value);
				break;
			case NUM:
				setNUM(value);
				break;
			// Index keys store only the header character derived from the value, not the value
			// itself; for example TitleIndex "Abba" sets titleHeaderId to 'A'.
			case TitleIndex:
				this.titleHeaderId=this.getHeaderId(value);
				break;
			case AlbumIndex:
				this.albumHeaderId=this.getHeaderId(value);
				break;
			case CreatorIndex:
				this.creatorHeaderId=this.getHeaderId(value);
				break;
			case PlayListID:
				setPlayListID(value);
				break;
			case PlayListName:
				setPlayListName(value);
				break;
			// Goes through setIsMyPlayList, so playListHeader is recomputed as well.
			case IsMyPlayList:
				setIsMyPlayList(value);
				break;
			case PlayListOldID:
				setPlayListOldID(value);
				break;
			case PlayOrder:
				setPlayOrder(value);
				break;
			}
		}catch(Exception e){
		}
	}
	public void setID(String id){
		this.id=id;
	}
	public String getID(){
		return this.id;
	}
	public void setTitle(String title){
		this.title=title;
	}
	public String getTitle(){
		return this.title;
	}
	public void setCreator(String creator){
		this.creator=creator;
	}
	public String getCreator(){
		return this.creator;
	}
	public void setAlbum(String album){
		this.album=album;
	}
	public String getAlbum(){
		return this.album;
	}
	public void setAlbumArtUri(String albumArtUri){
		this.albumArtUri=albumArtUri;
	}
	public String getAlbumArtUri(){
		return this.albumArtUri;
	}
	public void setValue(String value){
		this.value=value;
	}
	public String getValue(){
		return this.value;
	}
	public void setDuration(String duration){
		this.duration=duration;
	}
	public String getDuration(){
		return this.duration;
	}
	public void setSize(String size){
		this.size=size;
	}
	public String getSize(){
		return this.size;
	}
	public void setBitrate(String bitrate){
		this.bitrate=bitrate;
	}
	public String getBitrate(){
		return this.bitrate;
	}
	public void setOriginalTrackNumber(String originalTrackNumber){
		this.originalTrackNumber=originalTrackNumber;
	}
	public String getOriginalTrackNumber(){
		return this.originalTrackNumber;
	}
	public void setMimeType(String mimeType){
		this.mimeType=mimeType;
	}
	public String getMimeType(){
		return this.mimeType;
	}
	public void setArtistDirID(String artistDirID){
		this.artistDirID=artistDirID;
	}
	public String getArtistDirID(){
		return this.artistDirID;
	}
	public void setAlbumDirID(String albumDirID){
		this.albumDirID=albumDirID;
	}
	public String getAlbumDirID(){
		return this.albumDirID;
	}
	public void setNUM(String num){
		this.num=num;
	}
	public String getNUM(){
		return this.num;
	}
	@Override
	public String toString() {
		String str="";
		str+=this.album+" $ ";
		str+=this.albumArtUri+" $ ";
		str+=this.albumDirID+" $ ";
		str+=this.artistDirID+" $ ";
		str+=this.bitrate+" $ ";
		str+=this.creator+" $ ";
		str+=this.duration+" $ ";
		str+=this.id+" $ ";
		str+=this.mimeType+" $ ";
		str+=this.originalTrackNumber+" $ ";
		str+=this.size+" $ ";
		str+=this.title+" $ ";
		str+=this.value;
		return str;
	}
	
	/**
	 * The three display strings map to title, album and creator, in that order.
	 */
	public String getDisplayString1(){
		return this.title;
	}
	
	public String getDisplayString2(){
		return this.album;
	}
	
	public String getDisplayString3(){
		return this.creator;
	}
	public char getTitleHeaderId(){
		return this.titleHeaderId;
	}
	public char getCreatorHeaderId(){
		return this.creatorHeaderId;
	}
	public char getAlbumHeaderId(){
		return this.albumHeaderId;
	}
	public void setPlayListID(String playListID) {
		this.playListID = playListID;
	}
	public String getPlayListID() {
		return playListID;
	}
	public void setPlayListName(String playListName) {
		this.playListName = playListName;
	}
	public String getPlayListName() {
		return playListName;
	}
	/**
	 * Setting the flag also rebuilds playListHeader, so the two agree after this call.
	 */
	public void setIsMyPlayList(String isMyPlayList) {
		this.isMyPlayList = isMyPlayList;
		this.setPlayListHeader();
	}
	public String getIsMyPlayList() {
		return isMyPlayList;
	}
	/**
	 * Only the exact string "0" counts as false; null and any other text, such as "1" or "no",
	 * count as true.
	 */
	public boolean getIsMyPlayListBoolean() {
		return this.getIsMyPlayList()==null?true:!this.getIsMyPlayList().equals("0");
	}
	public void setPlayListOldID(String playListOldID) {
		this.playListOldID = playListOldID;
	}
	public String getPlayListOldID() {
		return playListOldID;
	}
	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}
	public String getPlayOrder() {
		return playOrder;
	}
	public void setIsExist(boolean isExist){
		this.isExist=isExist;
	}
	public boolean isExist(){
		return this.isExist;
	}
	public void setSearchHeader(String header){
		this.searchHeader=header;
	}
	public String getSearchHeader(){
		return this.searchHeader;
	}
	public void setIsPlayable(boolean isPlayable){
		this.isPlayable=isPlayable;
	}
	public boolean getIsPlayable(){
		return this.isPlayable;
	}
	/**
	 * Gives "Local Playlist" when the flag is "0", otherwise "My Playlist".
	 */
	private void setPlayListHeader(){
		if(!getIsMyPlayListBoolean()){
			this.playListHeader="Local Playlist";
		}else{
			this.playListHeader="My Playlist";
		}
	}
	public String getPlayListHeader(){
		return this.playListHeader;
	}
	/**
	 * Maps a key to a list section character. Null or empty gives '#'. A first character from 'A'
	 * to 'Z' is returned as is. Any other first character at or above 'A' gives '~', and anything
	 * below 'A', such as a digit, space or punctuation, gives '#'. For example "Beatles" gives
	 * 'B', "beatles" gives '~' because lowercase letters sort above 'Z', and "10cc" gives '#'.
	 */
	protected char getHeaderId(String key) {
		char firstCharFilter='~';//header for characters from 'A' upwards that are not A-Z
		char headerId='#';
		if(key==null || key.length()==0)
			return headerId;
		char keyFirstChar = key.toCharArray()[0];
		
		if(keyFirstChar>='A'){
			if(keyFirstChar>='A' && keyFirstChar<='Z'){
				headerId=keyFirstChar;
			}else{
				headerId=firstCharFilter;
			}
		}
		return headerId;
	}
	public void setIsAddBtn(boolean isAddBtn) {
		this.isAddBtn = isAddBtn;
	}
	public boolean getIsAddBtn(){
		return this.isAddBtn;
	}
	public void setIsLike(boolean isLike){
		this.isLike=isLike;
	}
	public boolean getIsLike(){
		return this.isLike;
	}
	public void setIsEditAble(boolean isEditAble) {
		this.isEditAble = isEditAble;
	}
	public boolean getIsEditAble(){
		return this.isEditAble;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes twenty strings, then five flags as one boolean array; CREATOR reads them back in
	 * exactly this order. The three header characters and playListHeader are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.creator);
		dest.writeString(this.album);
		dest.writeString(this.albumArtUri);
		dest.writeString(this.value);
		dest.writeString(this.duration);
		dest.writeString(this.size);
		dest.writeString(this.bitrate);
		dest.writeString(this.originalTrackNumber);
		dest.writeString(this.mimeType);
		dest.writeString(this.artistDirID);
		dest.writeString(this.albumDirID);
		dest.writeString(this.num);
		dest.writeString(this.searchHeader);
		dest.writeString(this.playListID);
		dest.writeString(this.playListName);
		dest.writeString(this.isMyPlayList);
		dest.writeString(this.playListOldID);
		dest.writeString(this.playOrder);
		// Flag order here is isExist, isPlayable, isAddBtn, isLike, isEditAble, and the reader
		// must use an array of length 5 to match.
		boolean[] boolArr={isExist,isPlayable,isAddBtn,isLike,isEditAble};
		dest.writeBooleanArray(boolArr);
	}
	public static final Parcelable.Creator<LocalMusicTrack> CREATOR = new Creator<LocalMusicTrack>() {
		@Override
		public LocalMusicTrack[] newArray(int size) {
			return new LocalMusicTrack[size];
		}
		@Override
		public LocalMusicTrack createFromParcel(Parcel source) {
			// Returns null for a null parcel rather than throwing.
			if(source==null){
				return null;
			}
			LocalMusicTrack track=new LocalMusicTrack();
			track.setID(source.readString());
			track.setTitle(source.readString());
			track.setCreator(source.readString());
			track.setAlbum(source.readString());
			track.setAlbumArtUri(source.readString());
			track.setValue(source.readString());
			track.setDuration(source.readString());
			track.setSize(source.readString());
			track.setBitrate(source.readString());
			track.setOriginalTrackNumber(source.readString());
			track.setMimeType(source.readString());
			track.setArtistDirID(source.readString());
			track.setAlbumDirID(source.readString());
			track.setNUM(source.readString());
			track.setSearchHeader(source.readString());
			track.setPlayListID(source.readString());
			track.setPlayListName(source.readString());
			// Because this goes through setIsMyPlayList, playListHeader is rebuilt on read even
			// though it was not written; the three header ids stay '\0'.
			track.setIsMyPlayList(source.readString());
			track.setPlayListOldID(source.readString());
			track.setPlayOrder(source.readString());
			boolean[] boolArr=new boolean[5];
			source.readBooleanArray(boolArr);
			track.setIsExist(boolArr[0]);
			track.setIsPlayable(boolArr[1]);
			track.setIsAddBtn(boolArr[2]);
			track.setIsLike(boolArr[3]);
			track.setIsEditAble(boolArr[4]);
			return track;
		}
	};
}
