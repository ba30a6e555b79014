/*
 * Gives one shared access point to two data sources: Android's contacts provider, from which
 * getContact builds a single Contact out of name, phone, email, postal and organization rows, and
 * a local SQL database, against which the other methods run statements supplied by the caller.
 * getInstance creates the object once, and the database behind it is chosen at that moment from
 * AppSettings.enabled. Read helpers return the "data" column as one string or as a list, and
 * writes return a Response carrying a success flag. Most failures are logged to Crashlytics and
 * become null, partial results or a failed Response rather than being thrown, but clear and
 * getContactNames let exceptions reach the caller.
 */
package com.zenvonor.crm.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import app.config.AppSettings;
import app.db.Database;
import app.db.DatabaseProvider;
import app.common.Response;
import app.contact.facade.ContactImpl;
import app.sync.model.Contact;
import app.sync.model.ContactQuery;
import app.util.Logger;
import com.crashlytics.android.Crashlytics;
import com.zenvonor.crm.database.TempDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads contact details from the phone book and runs SQL queries against the local database.
 */
public class ContactRepository implements ContactQuery {

    /**
     * Created lazily by getInstance under the class lock, then shared by every caller for the life
     * of the process.
     */
    private static ContactQuery instance;
    private static final String logTag = "com.zenvonor.crm.a.a.b";
    /**
     * Set once in the constructor. Every SQL method below goes through it, so the database they
     * hit depends on the settings flag at first creation.
     */
    private Database dataSource;
    private Context context;
    /**
     * Private constructor restrict direct class object creation /initialization.
     * @param context an object of type Context.
     */
    private ContactRepository(Context context) {
        // The stored field keeps the application context, which lives as long as the singleton
        // does. The database branches below receive the context argument as it was passed.
        this.context = context.getApplicationContext();
        // The flag is read only here, so changing it after the first getInstance call does not
        // switch the data source.
        if (AppSettings.enabled) {
            this.dataSource = DatabaseProvider.getInstance(context);
        }
        else {
            this.dataSource = new TempDatabaseHelper(context);
        }
    }

    /**
     * Returns the singleton instance of this class
     *
     * @return instance
     */
    public static synchronized ContactQuery getInstance(Context context) {
        // The application of the first context passed in is kept for the life of the process, and
        // later calls ignore their argument.
        if (instance == null) {
           instance = new ContactRepository(context);
        }

        return instance;
    }

    /**
     * Returns the non-empty values of the "data" column of all result rows.
     */
    private List<String> queryStrings(String query) {
        Cursor cursor = null;
        // Stays null when the cursor is null or the query throws, so callers must handle null as
        // well as an empty list.
        List<String> objList = null;
        try {
            cursor = dataSource.query(query, null);
            if (cursor != null){
                objList = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    // Null and empty values are dropped, so rows "a", "", null, "b" give ["a",
                    // "b"].
                    if (data != null && !data.equals("")) {
                        objList.add(data);
                    }
                }
            }
        } catch(Exception e) {
            // Any failure, including one partway through the loop, is logged, and the rows
            // collected before it are returned.
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null)
                cursor.close();
        }
        return objList;
    }

    /**
     * Returns the "data" column of the first result row, or null when it is missing or empty.
     */
    private String queryFirstString(String query) {
        Cursor cursor = null;
        try {
            cursor = dataSource.query(query, null);
            // Only the first row is read. An empty result, a null cursor, a null or empty value,
            // or an exception all give null.
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(cursor.getColumnIndex("data"));
                return (data != null && !data.equals("")) ? data : null;
            }
            return null;
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Builds a contact from the phone book entry with the given id.
     */
    @Override
    public Contact getContact(int contactId) {
        // Each field starts as an empty string, so the finally block writes "" for anything not
        // found or not reached before an exception.
        String phone = "";
        String label = "";
        String firstName = "";
        String lastName = "";
        String zip = "";
        String url = "";
        String workPhone = "";
        String fax = "";
        String email = "";
        Contact contact = new ContactImpl();
        try {
            ContentResolver cr = context.getContentResolver();
            Logger.log(logTag, "phone contact id is:" + contactId);
            // Given and family names come from getContactNames. Either half may be null and is
            // then replaced by "".
            String[] nameData = getContactNames(contactId);
            if (nameData != null) {
                firstName = (nameData[0] != null) ? nameData[0] : "";
                lastName = (nameData[1] != null) ? nameData[1] : "";
            }
            // Selects all phone rows of this contact, binding the numeric id as a string selection
            // argument.
            Cursor pCur = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",new String[]{contactId + ""}, null);
            if (pCur != null) {
                if (pCur.getCount() > 0) {
                    while (pCur.moveToNext()) {
                        // data1 holds the number and data2 its type code, which is parsed as an
                        // integer. A type that is not a number throws, and the outer catch ends
                        // the whole lookup, leaving the later fields at their defaults.
                        String phoneNo = pCur.getString(pCur.getColumnIndex("data1"));
                        String type = pCur.getString(pCur.getColumnIndex("data2"));
                        int pnType = Integer.parseInt(type);
                        // With several mobile numbers the last one read wins: rows (555-1, mobile)
                        // and (555-2, mobile) leave phone at 555-2. Work numbers likewise end in
                        // label, and other types are ignored.
                        if (pnType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            phone = phoneNo;
                            contact.setPhone(phoneNo);
                        }
                        if (pnType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                            label = phoneNo;
                            contact.setLabel(phoneNo);
                        }
                        System.out.println("number " + phoneNo + " number Type : " + type);

                    }
                }
                pCur.close();
            }
            Cursor emailCursor = cr.query( ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                             new String[]{contactId + ""}, null);
            if (emailCursor != null) {
                 if (emailCursor.getCount() > 0) {
                      // Only the first email row is used, whatever its type. Its value is set as
                      // the source here and again in the finally block.
                      emailCursor.moveToFirst();
                      String em = emailCursor.getString(emailCursor.getColumnIndex( ContactsContract.CommonDataKinds.Email.DATA));
                      String emailType = emailCursor .getString(  emailCursor.getColumnIndex(  ContactsContract.CommonDataKinds.Email.TYPE));
                      email = em;
                      contact.setSource(em);
                      System.out.println("email id :" + em+" email id Type : "+ emailType);
                    }
                 emailCursor.close();
            }
            String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params = new String[]{contactId + "", ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
            Cursor adrCur = cr.query(ContactsContract.Data.CONTENT_URI, null,where, params, null);
            if (adrCur != null) {
                if(adrCur.getCount()>0){
                     // the parts of all postal addresses are joined into one string
                     String strAddress = "";
                     while (adrCur.moveToNext()) {
                            String poBox = adrCur.getString( adrCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                            String street = adrCur.getString( adrCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                            String city = adrCur.getString( adrCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                            String state = adrCur.getString( adrCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                            String postalCode = adrCur.getString( adrCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                            String country = adrCur.getString( adrCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                            String type = adrCur.getString( adrCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                            // Each non-empty part is added with a leading space, so the text
                            // starts with a space and keeps growing across rows. Street "1 Main
                            // St" and city "Springfield" give " 1 Main St Springfield", and a
                            // second address is appended after that.
                            if (poBox != null &&!poBox.isEmpty()) {
                                strAddress += " " + poBox;
                            }
                            if (street != null&& !street.isEmpty()) {
                                strAddress += " " + street;
                            }
                            if (city != null && !city.isEmpty()) {
                                strAddress += " " + city;
                            }
                            if (state != null &&!state.isEmpty()) {
                                strAddress += " " + state;
                            }
                            if (postalCode != null && !postalCode.isEmpty()) {
                                strAddress += " " + postalCode;
                            }
                            if (country != null && !country.isEmpty()) {
                                strAddress += " " + country;
                            }
                            // Both zip and url receive the whole accumulated text after every row,
                            // so they end up holding all addresses joined together.
                            zip = strAddress;
                            url = strAddress;
                            Log.d(logTag, "poBox is:" + poBox);
                            Log.d(logTag, "street is:" + street);
                            Log.d(logTag, "city is:" + city);
                            Log.d(logTag, "state is:" + state);
                            Log.d(logTag, "postalCode is:" + postalCode);
                            Log.d(logTag, "country is:" + country);
                            Log.d(logTag, "type is:" + type);
                            Log.d(logTag, "Address is:" + strAddress);
                         }
                     }
                adrCur.close();
            }
            where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            // Reuses the same where clause with the organization mime type. Only the first
            // matching row is read.
            params = new String[]{contactId + "", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
            pCur = cr.query(ContactsContract.Data.CONTENT_URI,null,where,params,null);
            if (pCur != null) {
                   if (pCur.getCount() > 0) {
                       if (pCur.moveToFirst()) {
                           String orgName = pCur.getString(pCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.
                                    Organization.COMPANY));
                            String titleName = pCur.getString(pCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.
                                    Organization.TITLE));
                            // The job title is kept in workPhone and the company name in fax for
                            // the finally block.
                            workPhone = titleName;
                            fax = orgName;
                            Log.d(logTag, "orgName is:" + orgName);
                            Log.d(logTag, "title is:" + titleName);
                       }
                     }
                   pCur.close();
             }
        } catch (Exception e) {
             e.printStackTrace();
             Crashlytics.logException(e);
        } finally {
            // Runs on success and after any caught exception, so the returned contact has every
            // field set. The values go to the setters exactly as listed: the given name through
            // setEmail, the family name through setDepartment, and the company through both
            // setFirstName and setFax.
            contact.setEmail(firstName);
            contact.setDepartment(lastName);
            contact.setSource(email);
            contact.setPhone(phone);
            contact.setLabel(label);
            contact.setZip(zip);
            contact.setUrl(url);
            contact.setFirstName(fax);
            contact.setFax(fax);
            contact.setWorkPhone(workPhone);
        }
        return contact;

    }

    /**
     * Executes the given sql query.
     *
     * @param sqlQuery Sql query to execute.
     */
    @Override
    public void clear(String sqlQuery) {
        // Unlike the methods that return a Response, this one lets any exception from execute
        // reach the caller.
        Logger.log(logTag,"executeQuery() query:"+sqlQuery);
        dataSource.execute(sqlQuery);
    }

    /**
     * Returns the "data" column of the first row of the query result.
     *
     * @return the value, or null when it is missing or empty.
     */
    @Override
    public String getCreateSql(String query) {
        Logger.log(logTag, "getUserDetails() sqlQuery: " + query);
        return queryFirstString(query);
    }

    /**
     * Reads the StructuredName rows of the contact and returns {given, family}. With several rows
     * the last one wins, with none the result is null, and either element may be null. Nothing is
     * caught here, so a query failure propagates; getContact catches it.
     */
    public String[] getContactNames(int phoneContactId) {
        String[] name = null;
        // Appends the id and then the data directory to the contacts URI, so the query covers only
        // this contact's own data rows.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, phoneContactId);
        Uri contactUri  = Uri.withAppendedPath(uri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        Cursor cur  = context.getContentResolver().query(contactUri,null,
        ContactsContract.Data.MIMETYPE+"=?",
        new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},null);
        while (cur.moveToNext()) {
            String firstName = cur.getString(cur.getColumnIndex(ContactsContract.
                    CommonDataKinds.StructuredName.GIVEN_NAME));
            String lastName = cur.getString(cur.getColumnIndex(ContactsContract
                    .CommonDataKinds.StructuredName.FAMILY_NAME));
            Logger.log(logTag, "first name==>" + firstName);
            Logger.log(logTag, "last name==>" + lastName);
            name = new String[]{firstName, lastName};
        }
        cur.close();
        return name;
    }

    /**
     * Executes the given sql query.
     *
     * @return whether the query was executed.
     */
    @Override
    public Response selectContacts(String sqlQuery) {
        Logger.log(logTag,"storeTimeLineCommunication() sqlQuery: "+sqlQuery);
        Response response;
        try {
            // Any exception is logged and turned into a failed Response with a fixed message
            // instead of being thrown. Success carries an empty message.
            dataSource.execute(sqlQuery);
            response = new Response(true,"",null);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            response = new Response(false,"An error has occured.Please contact your system administrator!",
                    null);
        }
        return response;
    }

    /**
     * Returns the "data" column of the first row of the query result.
     *
     * @return the value, or null when it is missing or empty.
     */
    @Override
    public String getIndexSql(String query) {
        Logger.log(logTag, "getCRMContactDetails() sqlQuery: " + query);
        return queryFirstString(query);
    }

    /**
     * Returns the non-empty values of the "data" column of the query result.
     *
     * @return the values.
     */
    @Override
    public List<String> getColumnNames(String sqlQuery) {
        Logger.log(logTag, "getAllCRMContacts() sqlQuery:" + sqlQuery);
        return queryStrings(sqlQuery);
    }

    /**
     * Reads the first column of every row as a number and skips empty or null values, so rows "4",
     * "", "9" give [4, 9]. A value that is not a number throws; this is logged, and the list keeps
     * the ids read before it. The result is null only if the cursor is null or the query throws.
     */
    @Override
    public ArrayList<Integer> getIdsForTable(String query) {
        Cursor cursor = null;
        ArrayList<Integer> ids = null;
        try {
            cursor = dataSource.query(query, null);
            if (cursor != null){
                ids = new ArrayList<Integer>();
                // On an empty result, moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs and an empty list is returned.
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String data = cursor.getString(0);
                    if (data != null && !data.equals("")) {
                        ids.add(Integer.parseInt(data));
                    }
                    cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ids;
    }

    /**
     * Delegates with an empty argument array, so the statement runs with no bound values.
     */
    @Override
    public Response selectOpportunities(String sqlQuery){
        // A statement without placeholders, bound to no values.
        return selectOpportunities(sqlQuery, new Object[0]);
    }

    /**
     * Same as selectOpportunities, with the values bound to the statement's ? placeholders.
     */
    @Override
    public Response selectOpportunities(String sqlQuery, Object[] bindArgs){
        Response response;
        try {
            // Values in bindArgs fill the statement's ? placeholders in order. Failures become a
            // failed Response, as in selectContacts.
            dataSource.execute(sqlQuery, bindArgs);
            response = new Response(true,"",null);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            response = new Response(false,"An error has occured.Please contact your system administrator!",
                    null);
        }
        return response;
    }

    /**
     * Returns the non-empty values of the "data" column of the query result.
     *
     * @return the values.
     */
    @Override
    public List<String> getUpdateColumns(String sqlQuery) {
        Logger.log(logTag, "getNotes() sqlQuery:" + sqlQuery);
        return queryStrings(sqlQuery);
    }


    /**
     * Returns the non-empty values of the "data" column of the query result.
     * @return the values.
     */
    @Override
    public List<String> getInsertColumns(String sqlQuery) {
        Logger.log(logTag, "getOpportunity() sqlQuery:" + sqlQuery);
        return queryStrings(sqlQuery);
    }

    /**
     * Execute the sql query and return the non-empty values of its "data" column.
     *
     * @param sqlQuery Sql query to execute.
     * @return the values.
     */
    @Override
    public List<String> getSelectColumns(String sqlQuery) {
        Logger.log(logTag,"getContactTimeLineCommunication() sqlQuery:"+sqlQuery);
        return queryStrings(sqlQuery);
    }

    /**
     * Execute the sql query.
     *
     * @param sqlQuery Sql query to execute.
     * @return whether the query was executed.
     */
    @Override
    public Response selectEvents(String sqlQuery) {
        Response response;
        try {
            // Same catch-to-Response pattern as selectContacts, except the statement is not logged
            // before it runs.
            dataSource.execute(sqlQuery);
            response = new Response(true,"",null);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            response = new Response(false,"An error has occured.Please contact your system administrator!",
                    null);
        }
        return response;
    }
}
