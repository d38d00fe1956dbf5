package com.ixnevel.trampoline.content;

import com.ixnevel.trampoline.component.CompDbController;
import com.ixnevel.trampoline.component.CompWebManager;

/**
 * A Manager that encapsulates the database resources for content.
 */
public abstract class ContentManager extends CompWebManager {

	/**
	 * Creates the controller used by this manager.
	 */
	public CompDbController newCompController() {
		return new ContentController( getDbResources(), getConfiguration() );
	}
}
