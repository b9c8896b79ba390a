/*
 * Single-method callback interface: implementers supply editTextWithPicAction, which takes no
 * arguments.
 */
package com.peldevo.fmd.action;

public interface EditTextWithPicAction {
	public void editTextWithPicAction();
}
