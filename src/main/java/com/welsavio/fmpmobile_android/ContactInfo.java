/*
 * Holds one contact's vendor, address and phone details as public string fields and passes them
 * between components as a Parcelable. writeToParcel writes the fourteen fields in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order. Because
 * a Parcel is read sequentially, the two lists must change together.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactInfo implements Parcelable {
	public ContactInfo()
	{
		
	}
	
	protected ContactInfo(Parcel in) {
        VendorName = in.readString();
        Address1 = in.readString();
        Address2 = in.readString();
        City = in.readString();
        State = in.readString();
        Zip = in.readString();
        Website = in.readString();
        Notes = in.readString();
        Contact = in.readString();
        Title = in.readString();
        Phone = in.readString();
        Fax = in.readString();
        Email = in.readString();
        Mobile = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
	
	
	/**
	 * Fields start as "" so that AddressEntered can call equals on a fresh instance.
	 */
	public String VendorName = "";
	public String Address1 = "";
	public String Address2 = "";
	public String City = "";
	public String State = "";
	public String Zip = "";
	public String Website = "";
	public String Notes = "";
	public String Contact = "";
	public String Title = "";
	public String Phone = "";
	public String Fax = "";
	public String Email = "";
	public String Mobile = "";
	/**
	 * True if any of the five address fields is non-empty; nothing is trimmed, so whitespace
	 * counts as entered.
	 */
	public boolean AddressEntered()
	{
		return !Address1.equals("") || 
				!Address2.equals("") ||
				!City.equals("") ||
				!State.equals("") ||
				!Zip.equals("");
	}
	@Override
	public int describeContents() {
		// Zero, because no file descriptors are written to the parcel.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(VendorName);
        dest.writeString(Address1);
        dest.writeString(Address2);
        dest.writeString(City);
        dest.writeString(State);
        dest.writeString(Zip);
        dest.writeString(Website);
        dest.writeString(Notes);
        dest.writeString(Contact);
        dest.writeString(Title);
        dest.writeString(Phone);
        dest.writeString(Fax);
        dest.writeString(Email);
        dest.writeString(Mobile);
		
	}
}
