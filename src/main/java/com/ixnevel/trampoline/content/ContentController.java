/*
 * Content database controller that builds a ContentBridge on its own connection. newCompBridge is
 * called by both argument constructors and by init, and the result is cast to ContentBridge.
 */
package com.ixnevel.trampoline.content;

import com.ixnevel.trampoline.component.CompDbBridge;
import com.ixnevel.trampoline.component.CompDbController;
import com.ixnevel.trampoline.component.CompProperties;
import com.ixnevel.trampoline.datasources.DbResources;

import java.sql.Connection;

/**
 * Database controller for content. It creates a ContentBridge on the
 * controller's connection for communicating with the datasource.
 */
public class ContentController extends CompDbController {

	private CompProperties props = null;
	private ContentBridge view;

	/**
	 * Leaves view unset, so init must run before the bridge exists.
	 */
	public ContentController() {
		super();
	}

	/**
	 * @param con
	 */
	public ContentController(Connection con) {
		super(con);
		// The cast holds only while newCompBridge returns a ContentBridge; a subclass that
		// overrides it with another bridge type makes this line throw ClassCastException.
		view = (ContentBridge) newCompBridge();
	}

	public ContentController(DbResources dbres, String propertyFileName) {
		super(dbres, propertyFileName);
		view = (ContentBridge) newCompBridge();
	}

	/**
	 * initialize
	 */
	public void init(DbResources dbres, String propertyFileName) {
		super.init(dbres, propertyFileName);
		view = (ContentBridge) newCompBridge();
	}

	/**
	 * Reads getConnection, so it must run only after super has stored the connection, which is why
	 * each caller invokes it after super.
	 */
	protected CompDbBridge newCompBridge() {
		return new ContentBridge(getConnection());
	}

}
