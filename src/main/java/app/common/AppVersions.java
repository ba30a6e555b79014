/*
 * Holds a shared constant array of three version label strings.
 */
package app.common;

public interface AppVersions {

	static final String[] SUPPORTED_VERSIONS = { "2014R2", "2014R1", "7.3" };

}
