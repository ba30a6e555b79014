/*
 * Builds the SOAP add request for a note; the base class wraps the fields returned by assemble in
 * an add element with the entity type notes.
 */
package app.crm.records;

import app.common.XmlUtils;
import app.sync.model.Opportunity;

/**
 * Can build new NoteRequestRequest
 * 
 */
public class NoteRequest extends EntityRequest {
	private Opportunity note;

	/**
	 * @param sessionId
	 * @param note
	 */
	public NoteRequest(String sessionId, Opportunity note) {
		super(sessionId, "notes");
		this.note = note;
	}

	@Override
	public boolean isBodyRequired() {
		return true;
	}

	@Override
	public boolean isHeaderRequired() {
		return true;
	}

	@Override
	public String assemble() {
		final StringBuilder xml = new StringBuilder();
		xml.append(XmlUtils.wrapElement("foreignid", XmlUtils.escapeXml(note.getId())));
		xml.append(XmlUtils.wrapElement("foreigntableid", "13"));
		String data = "";
		// The note element gets the escaped phase only when the phase is non-null and non-empty;
		// otherwise it is written empty.
		if ((note.getPhase() == null || note.getPhase().isEmpty()) == false) {
			data = XmlUtils.escapeXml(note.getPhase());
		}
		xml.append(XmlUtils.wrapElement("note", data));
		return xml.toString();
	}

}
