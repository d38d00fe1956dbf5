/*
 * Content-specific bridge that only hands its connection to CompDbBridge.
 */
package com.ixnevel.trampoline.content;

import com.ixnevel.trampoline.component.CompDbBridge;

import java.sql.Connection;

public class ContentBridge extends CompDbBridge {

	public ContentBridge(Connection con) {
		super(con);
	}
}
