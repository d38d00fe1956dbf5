package com.ixnevel.trampoline.navigation;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.CompEntityLink;

/**
 * <p> Base class for links between a navigation and other CompEntities,
 * a many-to-many relationship of a navigation to many compEntities.
 * Subclasses supply the other side of the link.
 * 
 */
public abstract class NavigationToCompEntity extends CompEntityLink {
	
	/**
	 * <p> Returns the CompEntity that holds the navigation side of this link.
	 */
	public CompEntity newCompEntity() {
 
		// The navigation is always the CompEntity side of these links, which is why
		// unlinkCompEntitiesByNavigation checks getCompEntityId.
		return new Navigation();
	}
}
