/*
 * Declares storage for contacts and their notes, opportunities and events. It covers lookup by int
 * contact id, saves, updates, table clearing, id lists and a sync call, with most writes reporting
 * through Response.
 */
package app.sync.model;

import app.common.Response;

import java.util.ArrayList;
import java.util.List;

public interface ContactRepository {
	public Response putValue(int contactId, String writeValue);
	/**
	 * Java picks the save overload by the argument's static type, so a variable declared as Object
	 * reaches this method even when it holds a Note.
	 */
	public Response save(Object data);
	public void clearTable(String tableName);
	public ArrayList<Integer> getDeletedIds();
	public ArrayList<Integer> getIds();
	public List<Integer> getIdsByTable(String table);	
	public List<Contact> getAllContacts();
	public List<Contact> getContacts();
	public Response sync();
	public Contact getContact(int contactId);
	public List<Opportunity>  getOpportunities(int contactId);
	public List<Event> 	getEvents(int contactId);
	public List<Note> getNotes(int contactId);
	public Contact getContactById(int contactId);
	public Response save(Note note);
	public Response save(Opportunity opportunity);
	public Response save(Contact contact);
	public Response updateContact(Contact contact);
	public List<Event> getUpcomingEvents(int contactId);
	public Response deleteNote(Note note);
	public Response updateNote(Note note);
}
