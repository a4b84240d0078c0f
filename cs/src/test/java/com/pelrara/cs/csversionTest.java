/*
 * Captures System.out while csversion.main runs and checks the one build line it prints.
 */
package com.pelrara.cs;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class csversionTest
{
	@Test
	public void printsBuildLine()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			csversion.main(new String[0]);
		}
		finally
		{
			// Restoring in finally keeps later tests' console output even if main throws.
			System.setOut(out);
		}
		assertEquals("LCS Build [Version][Date][WPS build stream]=[CSBLDVER][CSBLDDATE][CSBLDWPS]" + System.lineSeparator(), buf.toString());
	}
}
