/*
 * Plain holder of public fields for one content page, with language, key, subject and body.
 */
package com.ralrinor.personallistening.model;

public class CMS {
	public int id;
	public String LanguageId;
	public String PageName;
	public String Pagekey;
	public String Pageid;
	public String PageSubject;
	public String PageContents;
}
