/*
 * Callback that LoadingDialog calls after its cancel click dismisses it.
 */
package app.common;

public interface DismissListener {
	void onDismiss();
}
