package app.crm.sync;

import app.common.Response;
import app.util.Logger;
import app.login.model.LoginCredentials;
import app.sync.contract.SyncSettings;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.util.DateTimeUtils;
import app.util.LoginRequestFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the tasks that bring local records in line with the server; subclasses put the work in
 * run.
 */
public abstract class SyncTask
{

	/**
	 * Tag used on log lines written by this class.
	 */
	private static final String logTag = "b.b.c.a.a.k.a";

	protected PreferenceStore sessionStore;
	protected ResultFactory dataStore;

	protected String loginType = "TYPE_OF_LOGIN_ENVIRONMENT_PREMISE";

	public SyncTask(PreferenceStore sessionStore, ResultFactory dataStore)
	{
		this.sessionStore = sessionStore;
		this.dataStore = dataStore;
	}

	/**
	 * Gathers the "$key" of every resource over all result pages. Returns null, without asking the
	 * server, when syncSettings or its fourth value is null, so run fails at its first local id
	 * instead of deleting it. Each key must parse as an int, or a NumberFormatException is thrown.
	 */
	protected List<Integer> fetchAllIds(LoginCredentials loginCredn, JSONObject userDetails, SyncSettings syncSettings,
			String selectCriteria) throws JSONException
	{

		JSONObject params = LoginRequestFactory.buildLoginParams(loginCredn, loginType);
		String serverURL = "";
		List<Integer> remoteIds = null;

		if (syncSettings != null && syncSettings.getSyncType() != null)
		{
			remoteIds = new ArrayList<Integer>();
			boolean hasNext = false;
			// follow the "$next" links until every page has been read
			do
			{
				Response response = dataStore.create(params, null);
				if (!response.isSuccess())
				{
					Logger.error(logTag, "Error in deleting the orphan records");
					throw new RuntimeException("An error has occured.Please contact your system administrator!");
				}

				String jsonStr = (String) response.getData();
				JSONObject json = new JSONObject(jsonStr);

				hasNext = json.has("$next");

				if (hasNext)
				{
					// The link for the next page gets the select clause appended again, so later
					// pages return the same field as the first.
					serverURL = DateTimeUtils.buildNextPageUrl(userDetails, (String) json.get("$next")) + selectCriteria;

					params.put("serverURL", serverURL);
					params.put("password", loginCredn.getPassword());
				}

				// Reads the resources of the current page too, including the last page, which has
				// no "$next" link.
				JSONArray resources = (JSONArray) json.get("$resources");
				for (int i = 0; i < resources.length(); i++)
				{
					JSONObject resource = (JSONObject) resources.get(i);
					String key = resource.getString("$key");
					remoteIds.add(Integer.parseInt(key));
				}
			}
			while (hasNext);
		}

		return remoteIds;
	}

	public abstract void run();

	/**
	 * Returns null when no user details are stored or the stored value is empty.
	 */
	protected JSONObject getUserDetails() throws JSONException
	{
		String userDetails = sessionStore.getUserDetail("USER_DETAILS");
		if (userDetails != null && !userDetails.equals(""))
		{
			return new JSONObject(userDetails);
		}

		return null;
	}

}
