package com.bravevo.bravevo.util;

/**
 * The calculator's current choice of region, year and sensitivity, cached in preferences as the
 * three values joined with "|".
 */
public class MagiccData
{
	public String mRegion;
	public String mYear;
	public String mSensitivity;

	public MagiccData()
	{
	}

	public String getCacheString()
	{
		return mRegion + "|" + mYear + "|" + mSensitivity;
	}

	public void loadFromCache(String cache)
	{
		String[] parts = cache.split("\\|");
		mRegion = parts[0];
		mYear = parts[1];
		mSensitivity = parts[2];
	}
}
