package com.zenvonor.crm.service;

import android.app.IntentService;
import android.content.Intent;

import app.crm.opportunity.api.OpportunityRepository;
import app.crm.sync.OpportunitySyncTask;
import app.crm.sync.PersonSyncTask;
import app.crm.sync.SyncTask;
import app.util.Logger;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.sync.model.ContactRepository;

import com.crashlytics.android.Crashlytics;
import com.zenvonor.client.application.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

/**
 * This will run in background and will run all sync tasks to delete orphan records
 */
public class DeleteOrphanService extends IntentService {

    private static final String TAG = DeleteOrphanService.class.getName();
    private ResultFactory communicationService;
    private PreferenceStore persistenceService;
    private ContactRepository contactFacade;
    private OpportunityRepository opportunityFacade;

    public DeleteOrphanService() {
        super("DeleteOrphanService");
    }

    /**
     * The services are looked up once the service has its context, so every sync task shares the
     * same instances for the life of this service.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        communicationService = (ResultFactory) ServiceRegistry.getInstance(DeleteOrphanService.this)
                .getService("SER_SYNC_COMMUNICATION");
        persistenceService = (PreferenceStore) ServiceRegistry
                .getInstance(DeleteOrphanService.this).getService("SER_SYNC_PERSISTANCE");
        contactFacade = (ContactRepository) ServiceRegistry
                .getInstance(DeleteOrphanService.this)
                .getService("SER_CONTACT_FACDE");
        opportunityFacade = (OpportunityRepository) ServiceRegistry
                .getInstance(DeleteOrphanService.this).getService("SER_OPPORTUNITY_FACDE");
    }

    /**
     * Runs the contact sync first and then the opportunity sync, one after the other on the worker
     * thread. An exception stops any task that has not run yet.
     */
    public void deleteOrphanRecords() {
        List<SyncTask> syncTasks = new ArrayList<SyncTask>();

        syncTasks.add(new PersonSyncTask(persistenceService, communicationService, contactFacade));

        syncTasks.add(new OpportunitySyncTask(persistenceService, communicationService, opportunityFacade));

        for (SyncTask syncTask : syncTasks) {
            syncTask.run();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.info(TAG, "Background Service to Delete orphan records");

        // Failures are logged and reported only, so the intent finishes without retrying.
        try {
            deleteOrphanRecords();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Logger.debug(TAG, "doInBackground() e: " + e.getMessage());
        }
    }
}
