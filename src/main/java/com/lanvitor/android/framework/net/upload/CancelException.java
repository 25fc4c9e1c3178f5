/*
 * IOException subtype that carries a message, so cancellation can travel through I/O error paths.
 */
package com.lanvitor.android.framework.net.upload;

import java.io.IOException;

public class CancelException extends IOException {

	private static final long serialVersionUID = 1L;

	public CancelException(String message) {
		super(message);
	}

}
