/*
 * Removes local opportunities that the server no longer lists. run loads the user details and sync
 * settings, then builds a paged opportunity query on the login's data URL. It collects every
 * remote id through fetchAllIds, then reads the local ids and deletes each one missing from the
 * remote list. Along the way, the credentials' data URL is overwritten with the query URL.
 */
package app.crm.sync;

import app.crm.opportunity.api.OpportunityRepository;
import app.login.model.CredentialsLoader;
import app.login.model.LoginCredentials;
import app.sync.contract.SyncSettings;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.util.LoginRequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class OpportunitySyncTask extends SyncTask
{

	private OpportunityRepository repository;

	public OpportunitySyncTask(PreferenceStore sessionStore, ResultFactory dataStore, OpportunityRepository repository)
	{
		super(sessionStore, dataStore);

		this.repository = repository;
	}

	/**
	 * Returns null when syncSettings is null, which run does not check before its loop.
	 */
	private List<Integer> fetchLocalIds(OpportunityRepository pf, LoginCredentials loginCredn, SyncSettings syncSettings)
	{
		List<Integer> localIds = null;
		if (syncSettings != null)
		{
			syncSettings.getContactSetting();
			localIds = pf.getIds("");
		}
		return localIds;
	}

	private List<Integer> fetchRemoteOpportunityIds(LoginCredentials loginCredn, JSONObject userDetails,
			SyncSettings syncSettings) throws JSONException
	{

		// Every occurrence of the host token is rewritten, and a cloud login then restores only
		// the first occurrence.
		String serverURL = loginCredn.getDataUrl().replace("sagecrm", "sagecrm2");

		if (loginCredn.getLoginEnvironment().equals("TYPE_OF_LOGIN_ENVIRONMENT_CLOUD"))
		{
			serverURL = serverURL.replaceFirst("sagecrm2", "sagecrm");
		}

		// Requests 200 opportunities a page, filtered by assigned user or channel as the opportunity
		// setting says; it is passed as the contact setting of the same name.
		serverURL = serverURL + "-/Opportunity?startindex=1&count=200&select = oppo_opportunityid"
				+ LoginRequestFactory.buildContactsUrl(syncSettings.getOpportunitySetting().replace("Opportunities", "Contacts"), loginCredn,
						"&where=oppo_assigneduserid eq ", "&where=oppo_channelid eq ");

		// Stored on the credentials because fetchAllIds receives only the credentials, not this
		// URL, to build its first request.
		loginCredn.setDataUrl(serverURL);

		// The select text is passed again so that fetchAllIds appends it to each "$next" page URL.
		return fetchAllIds(loginCredn, userDetails, syncSettings, "&select = oppo_opportunityid");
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
			remoteIds = fetchRemoteOpportunityIds(loginCredn, userDetails, syncSettings);

			localIds = fetchLocalIds(repository, loginCredn, syncSettings);
		}
		catch (Exception e)
		{
			// Only the message survives, so the original exception type and stack do not reach the
			// caller.
			throw new RuntimeException(e.getMessage());
		}

		// drop local records that no longer exist on the server
		for (Integer localId : localIds)
		{

			// contains compares Integer values. With local ids 5, 7, 9 and remote ids 5, 9, only 7
			// is deleted, and it is passed as "7".
			if (!remoteIds.contains(localId))
			{
				repository.delete(String.valueOf(localId));
			}
		}

	}

}
