/*
 * Plain holder of public fields pairing a caption identifier and language with its text.
 */
package com.ralrinor.personallistening.model;

public class Caption {
	public int id;
	public String captionId;
	public String languageId;
	public String captionValue;
}
