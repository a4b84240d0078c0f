/*
 * Holds two license notice strings as public constants; both constants carry identical text.
 */
package com.pelrara.cs;

public class Copyright
{

	public static final String	SHORT	=
		"Licensed Materials - Property of IBM, " +
		"5724-B88, " +
		"(C) Copyright IBM Corp. 2001, 2002 - All Rights reserved.";

	public static final String	LONG	=
		"Licensed Materials - Property of IBM, " +
		"5724-B88, " +
		"(C) Copyright IBM Corp. 2001, 2002 - All Rights reserved.";

}
