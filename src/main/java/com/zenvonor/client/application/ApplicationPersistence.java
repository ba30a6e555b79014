/*
 * Runs raw SQL statements for the application layer through one shared Database, chosen once from
 * a settings flag when the singleton is first built; each statement is logged before it runs.
 */
package com.zenvonor.client.application;

import android.content.Context;

import app.db.Database;
import app.db.DatabaseProvider;
import app.util.Logger;
import app.config.AppSettings;
import com.zenvonor.crm.database.TempDatabaseHelper;
import crm.app.facade.SqlExecutor;

public class ApplicationPersistence implements SqlExecutor {

    private static final String TAG = "com.zenvonor.client.application.b";

    private static SqlExecutor instance;
    private Database delegate;

    public synchronized static SqlExecutor getInstance( Context context ){
        if( instance==null ){
            instance = new ApplicationPersistence( context );
        }
        return instance;
    }

    private ApplicationPersistence( Context context ){
        // The choice is fixed for the life of the process because the constructor runs only once;
        // later changes to AppSettings.enabled do not switch the delegate.
        if(AppSettings.enabled) {
            delegate = DatabaseProvider.getInstance(context);
        }
        else {
             delegate = new TempDatabaseHelper(context);
        }
    }

    @Override
    public boolean execute( String rawQuery ) {
        Logger.log(TAG, "executeDDLQuery() rawQuery:" + rawQuery);
        delegate.execute(rawQuery);
        return true;
    }

}
