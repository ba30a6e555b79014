/*
 * Checks that ApplicationFacade.setupApplicationDatabase creates exactly the 18 tables named in
 * TABLES. Each table's columns must match TableSchemas in order, and its stored CREATE statement
 * must hold any unique clause TableSchemas gives. A second setup run must keep the tables and
 * their rows. setUp resets singletons before fetching the Database, and the columns and single
 * helpers both query through that same Database.
 */
package crm.app.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.db.Database;
import app.db.DatabaseProvider;
import app.db.schema.TableSchemas;
import app.db.schema2.ColumnDefinition;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDatabaseTest {

	/**
	 * Eighteen names; the "18" table count asserted below must change whenever this list does.
	 */
	private static final String[] TABLES = { "USER_DETAILS", "CUSTOM_FIELDS", "TBL_CONTACT",
			"TBL_CONTACT_TIME_LINE_COMMUNICATION", "TBL_CONTACT_NOTES", "TBL_CONTACT_OPPORTUNITIES", "TBL_OPPORTUNITY",
			"TBL_OPPORTUNITY_NOTES", "TBL_HISTORY", "TBL_CALENDAR", "TBL_SYNC_DETAILS", "TBL_TEMP_CONTACT",
			"TBL_TEMP_CONTACT_TIME_LINE_COMMUNICATION", "TBL_TEMP_CONTACT_NOTES", "TBL_TEMP_CONTACT_OPPORTUNITIES",
			"TBL_TEMP_OPPORTUNITY", "TBL_TEMP_OPPORTUNITY_NOTES", "TBL_TEMP_CALENDAR" };

	private Context context;
	private Database database;

	@Before
	public void setUp() throws Exception {
		// Runs before the provider lookup, so the Database used in the test is obtained after the
		// reset.
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
		database = DatabaseProvider.getInstance(context);
	}

	@Test
	public void setupCreatesEveryTableOnceWithItsColumnsAndUniqueClause() throws Exception {
		ApplicationFacade facade = (ApplicationFacade) ServiceRegistry.getInstance(context).getService("SER_APPLICATION_FACDE");
		facade.setupApplicationDatabase();

		TableSchemas schemas = new TableSchemas();
		for (String table : TABLES) {
			List<String> expected = new ArrayList<String>();
			for (ColumnDefinition column : schemas.getColumns(table)) {
				expected.add(column.getName());
			}
			// List equality also compares order, so a reordered column fails just as a missing one
			// does.
			assertEquals(table, expected, columns(table));
			String unique = schemas.getUniqueClause(table);
			// Tables with a null or empty unique clause skip the check; the others must show the
			// trimmed clause inside their CREATE SQL.
			if (unique != null && !unique.isEmpty()) {
				assertTrue(table, single("SELECT sql FROM sqlite_master WHERE name = ?", table).contains(unique.trim()));
			}
		}
		// sqlite_sequence (created by SQLite for AUTOINCREMENT) and android_metadata (created by
		// Android's SQLiteDatabase) are excluded, so only the app's own tables are counted.
		// count(*) is read back as text, hence the string "18".
		assertEquals("18", single("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('sqlite_sequence', 'android_metadata')"));

		// A second run keeps the tables and their rows.
		database.execute("INSERT INTO USER_DETAILS ( userID , data ) VALUES ( ? , ? )", new Object[] { "1", "{}" });
		facade.setupApplicationDatabase();
		assertEquals("18", single("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('sqlite_sequence', 'android_metadata')"));
		// The row inserted before the second run is still there, so setup did not drop and
		// recreate USER_DETAILS.
		assertEquals("1", single("SELECT count(*) FROM USER_DETAILS"));
	}

	private List<String> columns(String table) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = database.query("PRAGMA table_info(" + table + ")", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return names;
	}

	private String single(String sql, String... args) {
		Cursor cursor = database.query(sql, args);
		// Reads column 0 of the first row only. Every caller's query yields one row: count(*)
		// always does, and the sqlite_master lookup runs only after the table's columns were
		// found.
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}
}
