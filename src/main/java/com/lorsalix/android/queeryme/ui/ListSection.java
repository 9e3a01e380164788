/*
 * Pairs a section label with an integer index.
 */
package com.lorsalix.android.queeryme.ui;

public class ListSection {
	public String section;
	public int index;

	public ListSection(String section, int index) {
		super();
		this.section = section;
		this.index = index;
	}
}
