/*
 * Holds one user's contact details as nine string fields and lets Android pass them between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two lists must
 * change together. The fields are public and can also be reached through getters and setters,
 * several of which use names other than the field they touch. The nested ContactField enum maps
 * its constants to text keys.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class PPUserProfile implements Parcelable {

	/**
	 * All nine fields start null when the object is built with the no-arg constructor; nothing
	 * here checks them or gives them defaults.
	 */
	public String UserName;
	public String GroupName;
	public String Email;
	public String Telephone;
	public String DepartmentPUID;
	public String PhotoFilePath;
	public String MobileNo;
	public String OfficeExtNo;
	public String Designation;
	
	// Constructor
	public PPUserProfile() {}

	// Constructor
	public PPUserProfile(Parcel parcel){
		// Reads in exactly the order writeToParcel writes, because readString carries no field
		// tags. Swapping or adding a line on only one side shifts every later value into the wrong
		// field.
		this.UserName = parcel.readString();
		this.GroupName = parcel.readString();
		this.Email = parcel.readString();
		this.Telephone = parcel.readString();
		this.DepartmentPUID = parcel.readString();
		this.PhotoFilePath = parcel.readString();
		this.MobileNo = parcel.readString();
		this.OfficeExtNo = parcel.readString();
		this.Designation = parcel.readString();

	}
	
	/**
	 * Each constant overrides toString to return text spelled like a field of this class, for
	 * example PHOTO_PATH gives "PhotoFilePath" and USER_PROFILE gives the class name. So toString
	 * and name() differ, and callers that match on text must use toString.
	 */
	enum ContactField {
		USER_PROFILE {
			
			@Override
			public String toString() {
				return "PPUserProfile";
			}
	
		},
		USERNAME {
	
							@Override
							public String toString() {
								return "UserName";
							}
					
						},
		GROUPNAME {
	
							@Override
							public String toString() {
								return "GroupName";
							}
					
				},
		EMAIL {
					
									@Override
									public String toString() {
										return "Email";
									}
							
						},
		TELELPHONE {
							
										@Override
										public String toString() {
											return "Telephone";
										}
								
							},
		DEPARTMENT_PUID {
								
											@Override
											public String toString() {
												return "DepartmentPUID";
											}
									
							
				},
		PHOTO_PATH {
									
													@Override
													public String toString() {
														return "PhotoFilePath";
													}
											
									
							},
		MOBILE_NO {
												
																@Override
																public String toString() {
																	return "MobileNo";
																}
														
												
										},
		OFFICEEXT_NO {
													
																	@Override
																	public String toString() {
																		return "OfficeExtNo";
																	}
															
													
											},
		DESIGNATION {
														
																		@Override
																		public String toString() {
																			return "Designation";
																		}
																
														
												};
												
	}

	public String getUserName() {
		return UserName;
	}
	
	public void setUserName(String userName) {
		this.UserName = userName;
	}
	
	public String getGroupName() {
		return GroupName;
	}
	
	public void setGroupName(String groupName) {
		this.GroupName = groupName;
	}
	
	public String getEmail() {
		return Email;
	}
	
	public void setEmail(String email) {
		this.Email = email;
	}
	
	public String getTelephone() {
		return Telephone;
	}
	
	public void setTelephone(String telephone) {
		this.Telephone = telephone;
	}
	
	/**
	 * From here on, getter and setter names differ from their fields: DepartmentId maps to
	 * DepartmentPUID, PhotoUrl to PhotoFilePath, Mobile to MobileNo, Office to OfficeExtNo and
	 * Position to Designation.
	 */
	public String getDepartmentId() {
		return DepartmentPUID;
	}
	
	public void setDepartmentId(String departmentId) {
		this.DepartmentPUID = departmentId;
	}
	
	public String getPhotoUrl() {
		return PhotoFilePath;
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.PhotoFilePath = photoUrl;
	}
	
	public String getMobile() {
		return MobileNo;
	}
	
	public void setMobile(String mobile) {
		this.MobileNo = mobile;
	}
	
	public String getOffice() {
		return OfficeExtNo;
	}
	
	public void setOffice(String office) {
		this.OfficeExtNo = office;
	}
	
	public String getPosition() {
		return Designation;
	}
	
	public void setPosition(String position) {
		this.Designation = position;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.UserName);
		parcel.writeString(this.GroupName);
		parcel.writeString(this.Email);
		parcel.writeString(this.Telephone);
		parcel.writeString(this.DepartmentPUID);
		parcel.writeString(this.PhotoFilePath);
		parcel.writeString(this.MobileNo);
		parcel.writeString(this.OfficeExtNo);
		parcel.writeString(this.Designation);
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	// creator
	public static final Parcelable.Creator<PPUserProfile> CREATOR = new Parcelable.Creator<PPUserProfile>() {
		// Android looks up this static CREATOR to rebuild the object from a parcel; it hands the
		// work to the Parcel constructor above.
		public PPUserProfile createFromParcel(Parcel in) {
			return new PPUserProfile(in);
		}

		// Parcel uses this to build typed arrays, and every slot starts null.
		public PPUserProfile[] newArray(int size) {
			return new PPUserProfile[size];
		}
	};

}
