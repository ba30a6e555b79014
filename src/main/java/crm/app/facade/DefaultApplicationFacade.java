/*
 * Creates the application's tables at setup: for each name in a fixed list it builds a statement
 * from the TableSchemas columns and unique clause and runs it through the SqlExecutor given to
 * getInstance. Tables are tried in list order, and the method reports whether all succeeded.
 */
package crm.app.facade;

import app.db.schema.TableSchemas;
import app.db.schema2.TableSchemaBuilder;
import app.util.Logger;

public class DefaultApplicationFacade implements ApplicationFacade {

    private static ApplicationFacade instance;

    private SqlExecutor database;

    private DefaultApplicationFacade(FacadeContext context, SqlExecutor sqlExecutor){

        database = sqlExecutor;

    }

    /**
     * The first call fixes the executor; later calls return the same instance and ignore their
     * arguments.
     */
    public static ApplicationFacade getInstance(FacadeContext context, SqlExecutor sqlExecutor){
        if(instance == null){
            instance = new DefaultApplicationFacade(context, sqlExecutor);
        }
        return instance;
    }



    @Override
    public boolean setupApplicationDatabase() {

        Logger.log("**DefaultApplicationFacade", "setupApplicationDatabase()");
        boolean created = true;
        try{
            String [] tables = {
                    "USER_DETAILS","CUSTOM_FIELDS", "TBL_CONTACT","TBL_CONTACT_TIME_LINE_COMMUNICATION", "TBL_CONTACT_NOTES",
                    "TBL_CONTACT_OPPORTUNITIES", "TBL_OPPORTUNITY", "TBL_OPPORTUNITY_NOTES", "TBL_HISTORY", "TBL_CALENDAR",
                    "TBL_SYNC_DETAILS", "TBL_TEMP_CONTACT","TBL_TEMP_CONTACT_TIME_LINE_COMMUNICATION", "TBL_TEMP_CONTACT_NOTES",
                     "TBL_TEMP_CONTACT_OPPORTUNITIES", "TBL_TEMP_OPPORTUNITY", "TBL_TEMP_OPPORTUNITY_NOTES", "TBL_TEMP_CALENDAR"
            };
            TableSchemas tableSchemas = new TableSchemas();

            for(int i=0; i<tables.length; i++) {

                // execute comes first in the conjunction below so it runs for each table even
                // after a failure; with the operands swapped, a false created would skip all
                // remaining tables.
                String sql = new TableSchemaBuilder(tables[i], tableSchemas.getColumns(tables[i]),
                        tableSchemas.getUniqueClause(tables[i]) ).getBuffer();
                // A failed statement does not stop the loop, but makes the result false.
                created = database.execute(sql) && created;

            }
        }catch(Exception e){
            // An exception ends the loop early, so tables after the failing one are not attempted.
            e.printStackTrace();
            created = false;
        }
        // True only when every table's statement ran.
        return created;
    }
}
