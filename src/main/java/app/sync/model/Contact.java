/*
 * Declares a contact record held as string fields covering names, phones, address parts,
 * organization and web details. It also takes Uploadable's crm id and upload status. The fields
 * are not symmetric: address, birthday and country have getters only, while key, label and middle
 * name have setters only. Ids are strings here, while ContactRepository looks contacts up by int
 * id.
 */
package app.sync.model;

import app.common.DataHolder;
import org.json.JSONObject;

/**
 * Contacts are Comparable, so they can be sorted directly. setRecord fills the fields from one
 * JSONObject record, and reset clears them for reuse.
 */
public interface Contact extends DataHolder, Uploadable, Comparable<Contact> {
	public String getAddress();
	public String getBirthday();
	public String getCity();
	public String getDepartment();
	public String getEmail();
	public String getFax();
	public String getId();
	public void setRecord(JSONObject jsonObject);
	public void setId(String id);
	public String getFirstName();
	public void setFirstName(String sValue);
	public void setCity(String sValue);
	public void setDepartment(String sValue);
	public void setEmail(String sValue);
	public void setFax(String sValue);
	public String getGroup();
	public void setGroup(String sValue);
	public String getCountry();
	public String getHomePhone();
	public void setHomePhone(String sValue);
	public String getLastName();
	public void setLastName(String sValue);
	public String getMobile();
	public void setMobile(String sValue);
	public void setKey(String sValue);
	public void setLabel(String sValue);
	public void setMiddleName(String sValue);
	public String getNotes();
	public void setNotes(String sValue);
	public String getOrganization();
	public void setOrganization(String sValue);
	public String getPhone();
	public void setPhone(String sValue);
	public String getPosition();
	public void setPosition(String sValue);
	public String getRegion();
	public void setRegion(String sValue);
	public void reset();
	public String getSource();
	public void setSource(String sValue);
	public String getTitle();
	public void setTitle(String sValue);
	public String getUrl();
	public void setUrl(String sValue);
	public String getWebsite();
	public void setWebsite(String sValue);
	public String getWorkPhone();
	public void setWorkPhone(String sValue);
	public String getZip();
	public void setZip(String sValue);
	public String getYear();
	public void setYear(String sValue);
	/**
	 * Exposes a string sort key.
	 */
	public String getSortKey();
}
