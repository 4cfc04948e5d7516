/*
 * Holds one student's merit and demerit summary, made of six strings and six ints, and passes it
 * through Android parcels. Values are set one by one through setters, and none is derived from
 * another here, so totalPoint is stored as given rather than computed from basePoint, merits and
 * demerits. writeToParcel and the Parcel constructor, called through CREATOR, must keep a matching
 * order.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class StudReport implements Parcelable {
	private String userName;
    private String puid;
    /**
     * With the no-arg constructor, the int fields default to 0 and the string fields to null.
     */
    private int totalMerit;
    private int totalDemerit;
    private String studPUID;
    private int basePoint;
    private int meCase;
    private int deCase;
    private String meType;
    private String deType;
    private int totalPoint;
    private String avatarUrl;

    public StudReport() { }

    // Constructor
	public StudReport(Parcel parcel){
		// Strings and ints are interleaved. readInt and readString follow position only, so
		// reading one type where the other was written misaligns every later field; this order
		// therefore mirrors writeToParcel line for line.
		this.userName = parcel.readString();
		this.puid = parcel.readString();
		this.totalMerit = parcel.readInt();
		this.totalDemerit = parcel.readInt();
		this.studPUID = parcel.readString();
		this.basePoint = parcel.readInt();
		this.meCase = parcel.readInt();
		this.deCase = parcel.readInt();
		this.meType = parcel.readString();
		this.deType = parcel.readString();
		this.totalPoint = parcel.readInt();
		this.avatarUrl = parcel.readString();

	}
	
    public String getUserName() { return this.userName; }
    public void setUserName(String value) { this.userName = value; }
    public String getPuid() { return this.puid; }
	public void setPuid(String value) { this.puid = value; }
	public int getTotalMerit() { return this.totalMerit; }
	public void setTotalMerit(int value) { this.totalMerit = value; }
	public int getTotalDemerit() { return this.totalDemerit; }
	public void setTotalDemerit(int value) { this.totalDemerit = value; }
	public String getStudPUID() { return this.studPUID; }
	public void setStudPUID(String value) { this.studPUID = value; }
	public int getBasePoint() { return this.basePoint; }
	public void setBasePoint(int value) { this.basePoint = value; }
	public int getMeCase() { return this.meCase; }
	public void setMeCase(int value) { this.meCase = value; }
	public int getDeCase() { return this.deCase; }
	public void setDeCase(int value) { this.deCase = value; }
	public String getMeType() { return this.meType; }
	public void setMeType(String value) { this.meType = value; }
	public String getDeType() { return this.deType; }
	public void setDeType(String value) { this.deType = value; }
	public int getTotalPoint() { return this.totalPoint; }
	public void setTotalPoint(int value) { this.totalPoint = value; }
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.userName);
		parcel.writeString(this.puid);
		parcel.writeInt(this.totalMerit);
		parcel.writeInt(this.totalDemerit);
		parcel.writeString(this.studPUID);
		parcel.writeInt(this.basePoint);
		parcel.writeInt(this.meCase);
		parcel.writeInt(this.deCase);
		parcel.writeString(this.meType);
		parcel.writeString(this.deType);
		parcel.writeInt(this.totalPoint);
		parcel.writeString(this.avatarUrl);
	}
	
	/**
	 * Returns 0 because only strings and ints are written, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	// creator
	public static final Parcelable.Creator<StudReport> CREATOR = new Parcelable.Creator<StudReport>() {
		// Rebuilds the object through the Parcel constructor; newArray gives a typed array whose
		// slots are all null.
		public StudReport createFromParcel(Parcel in) {
			return new StudReport(in);
		}

		public StudReport[] newArray(int size) {
			return new StudReport[size];
		}
	};
}
