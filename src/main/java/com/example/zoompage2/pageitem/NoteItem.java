/*
 * Holds a note placed at x,y on a page and lets Android pass it through a Parcel as a five-string
 * array.
 */
package com.example.zoompage2.pageitem;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteItem extends PageItem implements Parcelable{
	public float x,y;
	public String message;
	public String type;
	public int pageNum;
	
	public NoteItem(int pPageNum,float pX,float pY,String pType,String pMessage){
		this.pageNum=pPageNum;
		this.x=pX;
		this.y=pY;
		this.type=pType;
		this.message=pMessage;
	}
	
	
	public NoteItem(Parcel in){
		// The length 5 must match the five entries writeToParcel writes.
		String valueArr[]=new String[5];
		in.readStringArray(valueArr);
		// Entries are read in write order: x, y, type, page number, message.
		this.x=Float.parseFloat(valueArr[0]);
		this.y=Float.parseFloat(valueArr[1]);
		this.type=valueArr[2];
		this.pageNum=Integer.parseInt(valueArr[3]);
		this.message=valueArr[4];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Numbers become text so every field fits one string array, e.g. x=1.5 is stored as "1.5".
		out.writeStringArray(new String[]{Float.toString(x),Float.toString(y),type,String.valueOf(pageNum),message});
	}

	/**
	 * Android calls this to rebuild NoteItem objects through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR =new Parcelable.Creator() {

		@Override
		public NoteItem createFromParcel(Parcel source) {
			return new NoteItem(source);
		}

		@Override
		public NoteItem[] newArray(int size) {
			return new NoteItem[size];
		}
	};
}
