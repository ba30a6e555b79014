/*
 * Declares an opportunity record loaded by setRecord and cleared by reset. Stage is write-only
 * here, while memo and phase are read-only.
 */
package app.sync.model;

import app.common.DataHolder;
import org.json.JSONObject;

public interface Opportunity extends DataHolder, Uploadable {
	public void setStage(String sValue);
	public String getMemo();
	public String getName();
	public String getPhase();
	public String getId();
	public void setRecord(JSONObject jsonObject);
	public void setId(String id);
	public void setName(String sValue);
	public void reset();
	@Override
	public void setUploadStatus(String sValue);
}
