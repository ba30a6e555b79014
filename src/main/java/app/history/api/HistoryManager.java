/*
 * Records history entries for contacts, notes, calendar events, opportunities and communications,
 * and also clears them and lists the linked records.
 */
package app.history.api;

import java.util.List;

public interface HistoryManager
    {
    void clearHistory();

    void addContact(int contactID);

    void addContactNote(String creationDate);

    List<Object> listHistory( );

    void addCalendarEvent(int eventId);

    void addOpportunityNote(String creationDate);

    void addOpportunity(String opporID);

    void addCommunication(String date);
    }
