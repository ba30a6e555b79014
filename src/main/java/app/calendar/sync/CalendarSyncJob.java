/*
 * Runs a group sync for this source: the constructor passes the store, result factory, marker and
 * cancellation token to the base state, and each sync call installs three child syncers
 * (ContactSyncer, OpportunitySync, CalendarSyncWorker) before handing control to the base sync.
 */
package app.calendar.sync;

import app.sync.contract.CancellationToken;
import app.sync.contract.ConfigMarker;
import app.sync.contract.ModuleNames;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.sync.contract.SyncListener;

public class CalendarSyncJob extends ModuleSyncState {

	private CancellationToken task = null;
	private String sourceName;

	public CalendarSyncJob(String name, PreferenceStore store, ResultFactory session, ConfigMarker observer,
						   final CancellationToken task) {
		super(ModuleNames.constantNameOf(0), null, store, session, observer, task);
		this.sourceName = name;
		this.task = task;
	}

	private SyncListener[] createSyncTasks(String name, PreferenceStore store, ResultFactory session,
			ConfigMarker observer, int jobType) {

		return new SyncListener[] {

				new ContactSyncer(ModuleNames.nameOf(1), name, store, session, observer, task),

                new OpportunitySync(ModuleNames.nameOf(2), name, store, session, observer, task),

				new CalendarSyncWorker(ModuleNames.nameOf(3), name, store, session, observer, task) };

	}

	@Override
	public void sync() {
		// The children are rebuilt on every call, each sharing this job's source name, store and
		// token, and they must be installed before delegating to super.sync().
		setSyncables(createSyncTasks(sourceName, store, session, observer, -1));
		super.sync();
	}

}
