package com.ixnevel.trampoline.navigation;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.CompEntityLink;

/**
 * <p> Represents the link between a navigation and a template for that navigation.
 */
public class NavigationToTemplate extends CompEntityLink {
	
	/**
	 * Navigation on the CompEntity side and template on the reference side; NavigationMgr sets the
	 * IDs to match.
	 */
	public CompEntity newCompEntity(){
		
		return new Navigation();
	}
	
	public CompEntity newRefCompEntity(){
		
		return new Template();
	}
	
	// | Database Methods |
	
	public String getTableName(){ return "navigations_templates"; }
	
	public String getSeqTableName(){ return "navigations_templates_seq"; }
	
	public String getTypeName(){ return "navigations_templates"; }
}
