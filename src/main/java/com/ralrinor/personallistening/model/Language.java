/*
 * Plain holder of public fields for one language entry: identifier, display name and flag string.
 */
package com.ralrinor.personallistening.model;

public class Language {
	
	public int id;
	public String languageId;
	public String languageName;
	public String flag;
}
