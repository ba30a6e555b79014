package app.common;

import org.json.JSONObject;

/**
 * Data holder to hold the secure json data that will be passed to the calling method.
 */
public class SecureDataWrapper implements DataHolder {

	/** The original json data. */
	private JSONObject data;
	
	/**
	 * Instantiates a new secure data wrapper.
	 *
	 * @param jsonObject
	 *            the json object
	 */
	public SecureDataWrapper(JSONObject jsonObject) {
		// Keeps the given reference, not a copy.
		data = jsonObject;
	}

	@Override
	public Object getData() {
		try{
			// Removing the password information from the json object.
			if(data.has("password")){
				data.remove("password");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
}
