/*
 * Carries one school or group record as six strings and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor, called through CREATOR, must keep the same
 * field order, because values are read back by position.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class School implements Parcelable{

	/**
	 * Fields start as empty strings, so a School built with the no-arg constructor returns "" from
	 * every getter until each is set. The Parcel constructor replaces all six with whatever was
	 * written, including null if a setter stored null.
	 */
	private String IsModified = "";
	private String PUID = "";
	private String GroupID = "";
	private String GroupName = "";
	private String Description = "";
	private String Path = "";

	public School() {}

	public School(Parcel parcel){
		this.IsModified = parcel.readString();
		this.PUID = parcel.readString();
		this.GroupID = parcel.readString();
		this.GroupName = parcel.readString();
		this.Description = parcel.readString();
		this.Path = parcel.readString();
	}

	public String getIsModified() {
		return IsModified;
	}

	public void setIsModified(String isModified) {
		this.IsModified = isModified;
	}

	public String getPUID() {
		return PUID;
	}

	public void setPUID(String puid) {
		this.PUID = puid;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupId) {
		this.GroupID = groupId;
	}

	public String getGroupName() {
		return GroupName;
	}
	
	public void setGroupName(String groupName) {
		this.GroupName = groupName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		this.Path = path;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.IsModified);
		parcel.writeString(this.PUID);
		parcel.writeString(this.GroupID);
		parcel.writeString(this.GroupName);
		parcel.writeString(this.Description);
		parcel.writeString(this.Path);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// creator
	public static final Parcelable.Creator<School> CREATOR = new Parcelable.Creator<School>() {
		// Android needs this static CREATOR to rebuild a School from a parcel; it hands off to the
		// Parcel constructor.
		public School createFromParcel(Parcel in) {
			return new School(in);
		}

		public School[] newArray(int size) {
			return new School[size];
		}
	};
}
