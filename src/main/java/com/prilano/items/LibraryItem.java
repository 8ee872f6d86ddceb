/*
 * Plain holder for an ID, a name and a URL string.
 */
package com.prilano.items;

public class LibraryItem {
	
	public String vID, vName, vURL;
	
	public LibraryItem(String pID, String pName, String pURL){
		
		vID = pID;
		vName = pName;
		vURL = pURL;
		
	}

}
