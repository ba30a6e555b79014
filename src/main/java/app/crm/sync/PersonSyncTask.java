/*
 * Removes local person records that the server no longer lists, in the same way as the opportunity
 * task. run builds a paged person query from the contact setting, gathers the remote ids through
 * fetchAllIds, then reads the local ids and clears each one missing from the remote list. The
 * credentials' data URL is overwritten with the query URL.
 */
package app.crm.sync;

import app.login.model.LoginCredentials;
import app.sync.contract.SyncSettings;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.sync.model.ContactRepository;
import app.util.LoginRequestFactory;
import app.login.model.CredentialsLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PersonSyncTask extends SyncTask
{

	private ContactRepository repository;

	public PersonSyncTask(PreferenceStore sessionStore, ResultFactory dataStore, ContactRepository repository)
	{
		super(sessionStore, dataStore);
		this.repository = repository;
	}

	/**
	 * Returns null when syncSettings is null; run then fails when it loops over the result.
	 */
	private List<Integer> fetchLocalIds(ContactRepository pf, LoginCredentials loginCredn, SyncSettings syncSettings)
	{
		List<Integer> localIds = null;
		if (syncSettings != null)
		{
			syncSettings.getContactSetting();
			localIds = pf.getIdsByTable("");
		}
		return localIds;
	}

	private List<Integer> fetchRemotePersonIds(LoginCredentials loginCredn, JSONObject userDetails,
			SyncSettings syncSettings) throws JSONException
	{

		// Uses the same host rewrite as the opportunity task; for a cloud login, only the first
		// occurrence is restored.
		String serverURL = loginCredn.getDataUrl().replace("sagecrm", "sagecrm2");

		if (loginCredn.getLoginEnvironment().equals("TYPE_OF_LOGIN_ENVIRONMENT_CLOUD"))
		{
			serverURL = serverURL.replaceFirst("sagecrm2", "sagecrm");
		}

		// buildContactsUrl is given the contact setting along with both the primary-user and
		// channel where clauses, and the query asks for 200 records a page.
		serverURL = serverURL + "-/Person?count=200&startindex=1&select = pers_personid"
				+ LoginRequestFactory.buildContactsUrl(syncSettings.getContactSetting(), loginCredn,
						"&where=pers_primaryuserid eq ", "&where=pers_channelid eq ");

		loginCredn.setDataUrl(serverURL);

		return fetchAllIds(loginCredn, userDetails, syncSettings, "&select = pers_personid");
	}

	@Override
	public void run()
	{
		List<Integer> remoteIds = null;
		List<Integer> localIds = null;

		SyncSettings syncSettings = sessionStore.getSyncSettings();

		try
		{
			JSONObject userDetails = getUserDetails();
			LoginCredentials loginCredn = new CredentialsLoader().load(userDetails);
			remoteIds = fetchRemotePersonIds(loginCredn, userDetails, syncSettings);

			localIds = fetchLocalIds(repository, loginCredn, syncSettings);
		}
		catch (Exception e)
		{
			// The cause is reduced to its message when it is rethrown.
			throw new RuntimeException(e.getMessage());
		}

		// drop local records that no longer exist on the server
		for (int localId : localIds)
		{

			// localId is an int, so contains boxes it to an Integer and compares by value; a null
			// element in localIds would fail when unboxed.
			if (!remoteIds.contains(localId))
			{
				// Each missing id is passed to clearTable as a string, so 12 becomes "12".
				repository.clearTable(String.valueOf(localId));
			}
		}

	}

}
