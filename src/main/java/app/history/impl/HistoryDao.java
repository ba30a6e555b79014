/*
 * Keeps an activity history in TBL_HISTORY. Each add method stores a row naming the kind of linked
 * record and its key, and listHistory reads those rows newest first and loads each linked record
 * from its own table. All SQL goes through one SqlExecutor, and rows come back as JSON strings
 * that are wrapped in HistoryEntryImpl or domain objects. clearHistory, listHistory and the add
 * methods catch and print exceptions instead of throwing, so a failure shows up only as a missing
 * row or a null or shorter list.
 */
package app.history.impl;

import app.calendar.impl.CalendarEventRecord;
import app.contact.facade.ActivityEntity;
import app.contact.facade.ContactImpl;
import app.contact.facade.NoteEntity;
import app.crm.opportunity.OpportunityImpl;
import app.crm.opportunity.OpportunityNoteRecord;
import app.history.api.HistoryEntry;
import app.history.api.HistoryManager;
import app.history.api.SqlExecutor;
import app.util.Logger;
import app.util.DateTimeUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao implements HistoryManager
    {
    private static HistoryManager instance;


    private SqlExecutor executor;

    private HistoryDao(SqlExecutor jdbc)
        {
         executor = jdbc;
        }

    /**
     * After the first call creates the instance, later calls return that same object and ignore
     * their executor argument.
     */
    public static HistoryManager getInstance(SqlExecutor jdbc)
        {
        if(instance == null)
            {
            instance = new HistoryDao(jdbc);
            }
        return instance;
        }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value)
        {
        return value == null ? null : value.replace("'", "''");
        }

    /**
     * Turns a history entry into the record it points at: the linkedEntity string picks the table,
     * the stored id builds the WHERE clause, and the single JSON result is parsed into the
     * matching type. It returns null for an unknown kind, an empty or missing row, or any
     * exception.
     */
    private Object readEntry(HistoryEntry entry)
        {
        Object result = null;
        try
            {
            String linkedEntity = entry.getLinkedEntity();
            // A null kind throws here and is caught below, so the method returns null.
            if (linkedEntity.equals("Contact"))
                {
                // addContact stores an int, and here the id goes in without quotes, so id 42 gives
                // WHERE contactID = 42;.
                String selectQuery = "SELECT * FROM TBL_CONTACT WHERE contactID = " + entry.getLinkedEntityId() + ";";
                String contact = executor.queryValue(selectQuery);
                if (contact == null || contact.isEmpty())
                    return result;

                ContactImpl contactObject = new ContactImpl();
                contactObject.setRecord(new JSONObject(contact));
                result = contactObject;
                }

            else if (linkedEntity.equals("Communication"))
                {
                // Communications and both kinds of note are matched by their date string, which is
                // quoted and has its single quotes doubled.
                String selectQuery = "SELECT * FROM TBL_CONTACT_TIME_LINE_COMMUNICATION WHERE date = '" + escapeSql(entry.getLinkedEntityId()) + "';";
                String communication = executor.queryValue(selectQuery);

                if (communication == null || communication.isEmpty())
                    return result;

                    ActivityEntity communicationObject = new ActivityEntity();
                    communicationObject.setRecord(new JSONObject(communication));
                    result = communicationObject;
                }
            else if (linkedEntity.equals("Contact Note"))
                {
                String selectQuery = "SELECT * FROM TBL_CONTACT_NOTES WHERE creationDate = '" + escapeSql(entry.getLinkedEntityId()) + "';";
                String contactNoteResult = executor.queryValue(selectQuery);
                if (contactNoteResult == null || contactNoteResult.isEmpty())
                    return result;
                NoteEntity note = new NoteEntity();
                note.setRecord(new JSONObject(contactNoteResult));
                result = note;
                }
            else if (linkedEntity.equals("Opportunity"))
                {
                String selectQuery = "SELECT * FROM TBL_OPPORTUNITY WHERE oppoID = '" + escapeSql(entry.getLinkedEntityId()) + "' ;";
                String opportunityResult = executor.queryValue(selectQuery);
                if (opportunityResult == null || opportunityResult.isEmpty())
                    return result;
                OpportunityImpl opportunity = new OpportunityImpl();
                // Opportunity types take their JSON through setData, while the contact-side types
                // use setRecord.
                opportunity.setData(new JSONObject(opportunityResult));
                result = opportunity;
                }
            else if (linkedEntity.equals("Opportunity Note"))
                {
                String selectQuery = "SELECT * FROM TBL_OPPORTUNITY_NOTES WHERE creationDate = '" + escapeSql(entry.getLinkedEntityId()) + "';";
                String opportunityNoteResult = executor.queryValue(selectQuery);
                if (opportunityNoteResult == null || opportunityNoteResult.isEmpty())
                    return result;

                OpportunityNoteRecord note = new OpportunityNoteRecord();

                note.setData(new JSONObject(opportunityNoteResult));
                result = note;
                }

            else if (linkedEntity.equals("Calendar Event"))
                {
                // Calendar events, like contacts, come from an int id placed without quotes.
                String where = " WHERE id=" + entry.getLinkedEntityId() + ";";
                String selectQuery = "SELECT * FROM TBL_CALENDAR" + where;
                String activityResult = executor.queryValue(selectQuery);
                if (activityResult == null || activityResult.isEmpty())
                    return result;
                CalendarEventRecord record = new CalendarEventRecord();
                record.setData(new JSONObject(activityResult));
                result = record;
                }

            }
        catch (Exception e)
            {
            // result is assigned only after parsing succeeds, so any failure leaves it null.
            e.printStackTrace();
            }
        return result;
        }

    /**
     * Builds an entry stamped with the current time, then inserts its kind, id, timestamp and the
     * entry's full JSON into TBL_HISTORY as four quoted values with their quotes doubled. The data
     * column therefore repeats the other three fields.
     */
    private void insertEntry(String name, String referenceId)
        {
        try
            {
            String now = DateTimeUtils.currentTimestamp();
            HistoryEntryImpl entry = new HistoryEntryImpl();
            entry.setLinkedEntity(name);
            entry.setLinkedEntityId(referenceId);
            entry.setCreationDate(now);
            // For example, the kind Contact Note becomes 'Contact Note' , and a value such as it's
            // would become 'it''s'.
            String rowList = "'" + escapeSql(name) + "' , ";
            String referenceIddList = "'" + escapeSql(referenceId) + "' , ";
            String creationDate = "'" + escapeSql(now) + "' , ";
            // getData returns the JSONObject that holds linkedEntity, linkedEntityId and
            // creationDate.
            String entityJson = "'" + escapeSql(entry.getData().toString()) + "'";
            String query = "INSERT INTO TBL_HISTORY ( linkedEntity , linkedEntityId , creationDate , data )  VALUES  ( " + rowList + referenceIddList + creationDate + entityJson + " ) ;";
            Logger.log("query is ====>>>", ""+query);
            executor.execute(query);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }

    /**
     * Removes every history row and leaves the linked records in the other tables untouched.
     */
    @Override
    public void clearHistory()
        {
        try
            {

            executor.execute("DELETE FROM TBL_HISTORY;");
            executor.execute("DELETE FROM TBL_HISTORY;");
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }

    @Override
    public void addContact(int contactID)
        {
        try
            {
            // Concatenating with an empty string turns the int into its decimal text, so 7 becomes
            // "7".
            insertEntry("Contact", "" + contactID);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }

    @Override
    public void addContactNote(String rowID)
        {
        try
            {
            // The note's creation date acts as its key, and readEntry matches it against
            // TBL_CONTACT_NOTES.creationDate.
            insertEntry("Contact Note", rowID);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }

    @Override
    public List<Object> listHistory()
        {
        List<Object> result = null;
        try
            {
            // Sorting on DATETIME(creationDate) orders by parsed time rather than raw text, newest
            // first.
            String selectQuery = "SELECT * FROM TBL_HISTORY" +
                    " ORDER BY DATETIME(creationDate)" +
                    " DESC " +
                    ";";
            List<String> list = executor.queryList(selectQuery);
            // A null or empty query result leaves result null rather than an empty list, so
            // callers must check for null.
            if (list != null && list.size() > 0)
                {
                result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++)
                    {
                    String current = list.get(i);
                    // Blank rows are skipped rather than parsed, because an empty string is not
                    // valid JSON.
                    if (current == null || current.isEmpty())
                        continue;
                    HistoryEntry entry = new HistoryEntryImpl();
                    // The row's JSON replaces the entry's fresh object, so getLinkedEntity reads
                    // the row's linkedEntity column.
                    entry.setEntity(new JSONObject(current));
                    Object value = readEntry(entry);
                    // Entries whose linked record is gone or fails to load are dropped, so the
                    // list can be shorter than the table.
                    if (value != null)
                        result.add(value);

                    }

                }
            }
        catch (Exception e)
            {
            // An exception partway through returns the partial list built so far.
            e.printStackTrace();
            }
        return result;

        }

    @Override
    public void addCalendarEvent(int eventID)
        {
        try
            {
            // The int id is matched later against TBL_CALENDAR.id.
            insertEntry("Calendar Event", "" + eventID);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }

    @Override
    public void addOpportunityNote(String rowID)
        {
        try
            {
            // The creation date acts as the key and is matched later against
            // TBL_OPPORTUNITY_NOTES.creationDate.
            insertEntry("Opportunity Note", rowID);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }

    @Override
    public void addOpportunity(String opID)
        {
        try
            {
            // Concatenating with an empty string leaves a string unchanged, except that a null id
            // becomes the text "null".
            insertEntry("Opportunity", "" + opID);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }

    @Override
    public void addCommunication(String rowID)
        {
        try
            {
            // The date is matched later against TBL_CONTACT_TIME_LINE_COMMUNICATION.date.
            insertEntry("Communication", rowID);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }

    }
