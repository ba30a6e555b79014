package app.common;

import e.b.a.c_2;

/**
 * Data holder to hold the secure json data that will be passed to the calling method.
 */
public class SecureDataWrapper implements DataHolder {

	/** The original json data. */
	private c_2 data;
	
	/**
	 * Instantiates a new secure data wrapper.
	 *
	 * @param jsonObject
	 *            the json object
	 */
	public SecureDataWrapper(c_2 jsonObject) {
		// Keeps the given reference, not a copy.
		data = jsonObject;
	}

	@Override
	public Object getData() {
		try{
			// Removing the password information from the json object.
			if(data.h("password")){
				data.l("password");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
}
