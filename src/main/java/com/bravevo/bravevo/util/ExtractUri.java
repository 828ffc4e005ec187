/*
 * Picks the first whitespace-separated http or https link in a text and parses it as a Uri, giving
 * null when none qualifies.
 */
package com.bravevo.bravevo.util;

import android.net.Uri;
import android.webkit.URLUtil;

public class ExtractUri
{
	public static Uri extract(String text)
	{
		Uri ret = null;
		String [] tokens = text.split("\\s+");
		if (tokens.length > 0)
		{
			for (String token : tokens)
			{
				String lowered = token.toLowerCase();
				if (lowered.startsWith("http://") || lowered.startsWith("https://"))
				{
					if (URLUtil.isValidUrl(lowered))
					{
						// keep the original case, paths and queries are case-sensitive
						ret = Uri.parse(token);
						break;
					}
				}
			}
		}
		return ret;
	}

}
