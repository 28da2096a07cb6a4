/*
 * Lets a UI element be handled by its string id and its View.
 */
package net.quarerio.data;

import android.view.View;

public interface Ui {
	public String getId();
	public View getView();
}
