/*
 * Singleton that, when initialize is called with a context, reads the raw corrections resource
 * into one string and parses it as a JSON object. Read errors and JSON errors are logged rather
 * than thrown, and the reader is closed in every case.
 */
package com.bravevo.bravevo.util;

import android.content.Context;

import com.bravevo.bravevo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FactUpdater
{
	public static final FactUpdater instance = new FactUpdater();
	// JSON property names
	public static final String VIDEO_URL = "video_url";
	public static final String LEARN_MORE = "learn_more";
	public static final String FACT_CORRECTIONS = "fact_corrections";
	public static final String VERSION = "version";
	// fields
	private HashMap<Integer, String> _videoUrls = new HashMap<>();
	private HashMap<Integer, String> _learnMore = new HashMap<>();

	private FactUpdater() {}

	public void initialize(Context context)
	{
		InputStream stream = context.getResources().openRawResource(R.raw.corrections);
		StringBuffer fileContents = new StringBuffer();
		// InputStreamReader uses the platform default charset, which is UTF-8 on Android.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		try
		{
			String line = reader.readLine();
			while (line != null)
			{
				// Blank lines are skipped and the remaining lines are joined with no separator, so
				// the file must still be valid JSON once its line breaks are removed. A token
				// split across two lines would be glued together.
				if (line.length() > 0)
				{
					fileContents.append(line);
				}
				line = reader.readLine();
			}
			String rawJson = fileContents.toString();
			new JSONObject(rawJson);
		}
		catch (IOException e)
		{
			IALogger.logError("Exception thrown during JSON read:", e);
		}
		catch (JSONException e)
		{
			IALogger.logError("JSON exception thrown during corrections read:", e);
		}
		finally
		{
			// Closing the BufferedReader also closes the wrapped resource stream.
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				IALogger.logError("Exception thrown closing the corrections reader:", e);
			}
		}

	}

	public String updateLearnMore(int factIndex)
	{
		return null;
	}

	public String updateVideoURL(int factIndex)
	{
		return null;
	}
}
