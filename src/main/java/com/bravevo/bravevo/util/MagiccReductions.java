package com.bravevo.bravevo.util;

import android.content.Context;

import com.bravevo.bravevo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calculator's table, read from a raw resource: region, then year, then sensitivity, then
 * each percentage cut with the reduction it brings.
 */
public class MagiccReductions
{
	public static final MagiccReductions instance = new MagiccReductions();

	private JSONObject mTable = new JSONObject();

	private MagiccReductions() {}

	public void initialize(Context context)
	{
		StringBuilder json = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.magicc_reductions), "UTF-8")))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				json.append(line).append('\n');
			}
			mTable = new JSONObject(json.toString());
		}
		catch (IOException | JSONException e)
		{
			IALogger.logError("unable to read the reductions table", e);
		}
	}

	/**
	 * Maps each percentage cut to its reduction text; empty when the table has no such choice.
	 */
	public HashMap<String, String> getReduction(String region, String year, String sensitivity)
	{
		HashMap<String, String> ret = new HashMap<>();
		JSONObject years = mTable.optJSONObject(region);
		JSONObject sensitivities = (years == null) ? null : years.optJSONObject(year);
		JSONObject row = (sensitivities == null) ? null : sensitivities.optJSONObject(sensitivity);
		if (row != null)
		{
			Iterator<String> keys = row.keys();
			while (keys.hasNext())
			{
				String percentage = keys.next();
				ret.put(percentage, row.optString(percentage));
			}
		}
		return ret;
	}
}
