/*
 * Receives a picker's result: chosen position and value, or cancellation with value.
 */
package app.ui;

public interface PickerListener {
	public void onConfirm(int id, String value);
	public void onCancel(String value);
}
