package app.crm.opportunity.api;

/**
 * Receives text; writeLine differs from write by ending the line.
 */
public interface TextSink
{
	public void write(String str);
	
	public void writeLine(String str);
}
