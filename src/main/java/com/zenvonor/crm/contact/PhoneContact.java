/*
 * Holds a phone contact's id, name, display name and mobile and office numbers, each starting as
 * an empty string, and orders contacts by display name without regard to case.
 */
package com.zenvonor.crm.contact;

public class PhoneContact implements Comparable<PhoneContact> {
	
	private String contactId         = "";
	private String contactName       = "";
	private String displayName       = "";
	private String mobileNo          = "";
	private String officeNo          = "";

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getOfficeNo() {
		return officeNo;
	}

	public void setOfficeNo(String officeNo) {
		this.officeNo = officeNo;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public int compareTo( PhoneContact another ) {
		// A null display name compares as an empty string and sorts before any non-empty name; for
		// example Bob, alice and null order as null, alice, Bob.
		return (this.getDisplayName() == null ? "" : this.getDisplayName()).compareToIgnoreCase(another.getDisplayName() == null ? "" : another.getDisplayName());
	}
	
	@Override
	public String toString() {
		// The display name is left out of this text.
		return 
				"Phone_Contact [" +
					"_contactId=" + contactId + ", " +
					"_contactName=" + contactName + ", " +
					"_contactMobileNo=" + mobileNo + ", " +
					"_contactOfficeNo=" + officeNo +
					"]";
	}
}
