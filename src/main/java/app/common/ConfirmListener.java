/*
 * Callback for a two-choice prompt; MessageDialog calls onOk or onCancel.
 */
package app.common;

public interface ConfirmListener {
     
	void onOk();
	
	void onCancel();
}
