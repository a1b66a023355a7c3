package com.ralrinor.personallistening.model;

import java.util.ArrayList;

/**
 * A titled group for MyExpandableListAdapter. Its children are Groups too, read only through
 * getValue(); add them with getChildList().add(...).
 */
public class Group {

	private String value;
	private ArrayList<Group> childList = new ArrayList<Group>();

	public Group(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public ArrayList<Group> getChildList() {
		return childList;
	}
}
