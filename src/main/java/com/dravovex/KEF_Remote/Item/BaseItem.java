/*
 * Plain holder for the five text values of a list row: icon URI, main text, two sub texts and a
 * time text, each null unless passed in or set later.
 */
package com.dravovex.KEF_Remote.Item;

public class BaseItem {
	private final String TAG=BaseItem.class.getSimpleName();
	private String iconUri=null;
	private String text=null;
	private String subText=null;
	private String subText2=null;
	private String timeText=null;
	public BaseItem(String iconUri, String text,String subText,String subText2,String timeText){
		this.iconUri=iconUri;
		this.text=text;
		this.subText=subText;
		this.subText2=subText2;
		this.timeText=timeText;
	}
	public void setIconUri(String iconUri){
		this.iconUri=iconUri;
	}
	public String getIconUri(){
		return this.iconUri;
	}
	public void setText(String text){
		this.text=text;
	}
	public String getText(){
		return this.text;
	}
	public void setSubText(String subText){
		this.subText=subText;
	}
	public String getSubText(){
		return this.subText;
	}
	public void setSubText2(String subText2){
		this.subText2=subText2;
	}
	public String getSubText2(){
		return this.subText2;
	}
	public void setTimeText(String timeText){
		this.timeText=timeText;
	}
	public String getTimeText(){
		return this.timeText;
	}
	
	/**
	 * Four row kinds; the constructor does not store the string passed to each constant, so name()
	 * gives the constant's own name.
	 */
	public enum ItemType{
		TYPE1("TYPE1"),
		TYPE2("TYPE2"),
		TYPE3("TYPE3"),
		TYPE4("TYPE4");
		
		ItemType(String name){}
	}
}
