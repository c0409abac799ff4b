/*
 * Describes one entry from a genre or station listing as a LocalMusicTrack, so the generic track
 * fields are filled from genre and station data. Values usually arrive through set(name, text),
 * which maps a field name to a setter through the ShoutCastTrackType enum. Several setters also
 * copy their value into base-class fields (ID, title, artist and album directory IDs, creator,
 * value), so the most recent genre or station setter decides what the base track shows. Instances
 * round-trip through a Parcel by writing the thirteen enum-backed fields and replaying them
 * through the same setters.
 */
package com.dravovex.KEF_Remote.Item;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoutCastTrack extends LocalMusicTrack
{
    private final String TAG = ShoutCastTrack.class.getSimpleName();

	private String genreID = null;
	private String genreName = null;
	private String genreParentID = null;
	private String genreHasChileren = null;
	
	private String stationID = null;
	private String stationName = null;
	private String stationMT = null;
	private String stationBR = null;
	private String stationGenre = null;
	private String stationCT = null;
	private String stationLC = null;
	private String stationGenreName = null;
	
	private String File1 = null;
	
	private String genreHeader = null;
	private char genreHeaderId = 0;

	/**
	 * Constant names must equal the names accepted by set(), case included; a new field needs both
	 * a constant and a matching case in the switch.
	 */
	public enum ShoutCastTrackType
	{
		GenreID,
		GenreName,
		GenreParentID,
		GenreHasChileren,
		StationID,
		StationName,
		StationMT,
		StationBR,
		StationGenre,
		StationCT,
		StationLC,
		StationGenreName,
		File1
	}

    @Override
    public void set(String name, String text) {

        try {

		    // valueOf throws for a name with no matching constant, or for a null name; the empty
		    // catch drops such fields silently, along with any exception thrown by a setter.
		    ShoutCastTrackType type = ShoutCastTrackType.valueOf(name);
		
		    switch (type) {

			    case GenreID
				:setGenreID(text);
				break;

			    case GenreName
				:setGenreName(text);
				break;

			    case GenreParentID
				:setGenreParentID(text);
				break;

			    case GenreHasChileren
				:setGenreHasChileren(text);
				break;

			    case StationID
				:setStationID(text);
				break;

			    case StationName
				:setStationName(text);
				break;

			    case StationMT
				:setStationMT(text);
				break;

			    case StationBR
				:setStationBR(text);
				break;

			    case StationGenre
				:setStationGenre(text);
				break;

			    case StationCT
				:setStationCT(text);
				break;

			    case StationLC
				:setStationLC(text);
				break;

			    case StationGenreName
				:setStationGenreName(text);
				break;

			    case File1
				:setFile1(text);
				break;
		
		    }

        } catch (Exception e) {
            
        }
	}

	/**
	 * Genre and station IDs share the base ID, so whichever setter runs last wins; the same holds
	 * for genre and station names in the base title.
	 */
	public void setGenreID(String genreID) {
		this.genreID = genreID;
		super.setID(genreID);
	}

	public String getGenreID() {
		return genreID;
	}

	public void setGenreName(String genreName) {
		this.genreName = genreName;
		super.setTitle(genreName);
	}

	public String getGenreName() {
		return genreName;
	}

	/**
	 * The parent genre ID fills both the base artist and album directory IDs.
	 */
	public void setGenreParentID(String genreParentID) {
		this.genreParentID = genreParentID;
		super.setArtistDirID(genreParentID);
		super.setAlbumDirID(genreParentID);
	}

	public String getGenreParentID() {
		return genreParentID;
	}

	public void setGenreHasChileren(String genreHasChileren) {
		this.genreHasChileren = genreHasChileren;
	}

	public String getGenreHasChileren() {
		return genreHasChileren;
	}

	public void setStationID(String stationID) {
		this.stationID = stationID;
		super.setID(stationID);
	}

	public String getStationID() {
		return stationID;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
		super.setTitle(stationName);
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationMT(String stationMT) {
		this.stationMT = stationMT;
	}

	public String getStationMT() {
		return stationMT;
	}

	public void setStationBR(String stationBR) {
		this.stationBR = stationBR;
	}

	public String getStationBR() {
		return stationBR;
	}

	public void setStationGenre(String stationGenre) {
		this.stationGenre = stationGenre;
	}

	public String getStationGenre() {
		return stationGenre;
	}

	/**
	 * The CT value becomes the base creator, and the base album is set to an empty string.
	 */
	public void setStationCT(String stationCT) {
		this.stationCT = stationCT;
		super.setCreator(stationCT);
		super.setAlbum("");
	}

	public String getStationCT() {
		return stationCT;
	}

	public void setStationLC(String stationLC) {
		this.stationLC = stationLC;
	}

	public String getStationLC() {
		return stationLC;
	}

	public void setStationGenreName(String stationGenreName) {
		this.stationGenreName = stationGenreName;
	}

	public String getStationGenreName() {
		return stationGenreName;
	}

	/**
	 * Also stored as the base track value.
	 */
	public void setFile1(String file1) 
	{
		this.File1 = file1;
		super.setValue(file1);
	}

	public String getFile1() {
		return File1;
	}

	/**
	 * The header id comes from the base class's getHeaderId and is cached alongside the header
	 * text.
	 */
	public void setGenreHeader(String genreHeader) 
	{
		this.genreHeader = genreHeader;
		this.genreHeaderId = super.getHeaderId(genreHeader);
	}

	public String getGenreHeader() {
		return genreHeader;
	}

	public char getGenreHeaderId() {
		return genreHeaderId;
	}
	
	//Parcelable
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
		// Only these thirteen fields are written; the genre header and other base track state are
		// not carried through the parcel (File1 restores the base value).
		dest.writeString(genreID);
		dest.writeString(genreName);
		dest.writeString(genreParentID);
		dest.writeString(genreHasChileren);
		
		dest.writeString(stationID);
		dest.writeString(stationName);
		dest.writeString(stationMT);
		dest.writeString(stationBR);
		dest.writeString(stationGenre);
		dest.writeString(stationCT);
		dest.writeString(stationLC);
		dest.writeString(stationGenreName);
		dest.writeString(File1);

	}
	
	public static final Parcelable.Creator<ShoutCastTrack> CREATOR = new Parcelable.Creator<ShoutCastTrack>(){

		@Override
		public ShoutCastTrack createFromParcel(Parcel source) {
		
			if(source == null)
				return null;
			
			// Setters are replayed in write order; because the station setters run after the genre
			// ones, the last values passed to the base ID and title are the station ID and name.
			ShoutCastTrack track = new ShoutCastTrack();
			track.setGenreID(source.readString());
			track.setGenreName(source.readString());
			track.setGenreParentID(source.readString());
			track.setGenreHasChileren(source.readString());
			
			track.setStationID(source.readString());
			track.setStationName(source.readString());
			track.setStationMT(source.readString());
			track.setStationBR(source.readString());
			track.setStationGenre(source.readString());
			track.setStationCT(source.readString());
			track.setStationLC(source.readString());
			track.setStationGenreName(source.readString());
			track.setFile1(source.readString());

			return track;
		}

		@Override
		public ShoutCastTrack[] newArray(int size) {
		
			return new ShoutCastTrack[size];
		}
	};
	
	/**
	 * Nothing in the parcel needs special handling, so the contents flag is 0.
	 */
	@Override
	public int describeContents() {
		
		return 0;
	}
}
