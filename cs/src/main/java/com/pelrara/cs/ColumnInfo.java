/*
 * Holds one view column's display settings as package-visible fields with defaults (a single-space
 * title, zero widths and formats, false flags). CalendarRow reads hidden, icon, dateformat and
 * numberdigits; public getters expose title, width percentage, category, twistie and icon.
 */
package com.pelrara.cs;

public class ColumnInfo
{

	String title = " ";			
	int width = 0; 				
	boolean icon = false; 			
	boolean showtwistie = false; 	
	boolean hidden = false; 		
	boolean response = false; 		
	boolean category = false; 		
	boolean defaultup = false; 	
	boolean defaultdown = false; 	
	boolean sortup = false; 		
	boolean sortdown = false; 		
	int widthPercentage = 0; 		
	int dateformat = 0; 			
	int numberformat = 0; 			
	int numberattrib = 0; 			
	int numberdigits = 0; 			
	ColumnInfo() {}

	public String getTitle() {
		return title;
	}

	public int getWidthPercentage() {
		return widthPercentage;
	}

	public boolean isCategory() {
		return category;
	}

	public boolean isShowTwistie() {
		return showtwistie;
	}

	public boolean isIcon() {
		return icon;
	}

}
