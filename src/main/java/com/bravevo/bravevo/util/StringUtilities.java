package com.bravevo.bravevo.util;

public class StringUtilities
{
	/**
	 * Doubles each line break, so that paragraphs stand apart.
	 */
	public static String doubleSpace(String text)
	{
		return text.replace("\n", "\n\n");
	}
}
