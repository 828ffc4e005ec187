/*
 * Holds one fact parsed from a JSON object: text, image name, index, video address, learn-more
 * text and image, a list of reference strings, and a purchased flag supplied by the caller. Every
 * key is optional. A missing key leaves its field at the default: an empty string, -1 for the
 * index, or an empty source list. The has* methods report whether an optional field holds a
 * non-empty value.
 */
package com.bravevo.bravevo.facts;

import android.text.TextUtils;

import com.bravevo.bravevo.util.IALogger;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InconvenientFact
{
	public static final String FACT_TEXT_KEY = "fact_text";
	public static final String FACT_IMAGE_KEY = "fact_image";
	public static final String FACT_INDEX_KEY = "fact_index";
	public static final String FACT_VIDEO_KEY = "fact_video";
	public static final String FACT_LEARN_MORE_KEY = "fact_learn_more";
	public static final String FACT_REFERENCES_KEY = "fact_references";
	public static final String FACT_LEARN_MORE_IMAGE_KEY = "fact_learn_more_image";

	private String _text = "";
	private String _imageName = "";
	private int _index = -1;
	private String _videoUrl = "";
	private String _learnMore = "";
	private String _learnMoreImage = "";
	private boolean _purchased;
	private Vector<String> _sources = new Vector<>();

	/**
	 * Keys are read in a fixed order inside one try block, so the first JSONException ends parsing
	 * and keeps only the fields read before it. For example, a non-numeric fact_index stops the
	 * read before the video, text or any later field is set. _purchased is assigned before the
	 * try, so it survives any parse failure.
	 */
	public InconvenientFact(JSONObject factObject, boolean purchased)
	{
		_purchased = purchased;
		try
		{
			if (factObject.has(FACT_INDEX_KEY))
			{
				_index = factObject.getInt(FACT_INDEX_KEY);
			}
			if (factObject.has(FACT_VIDEO_KEY))
			{
				_videoUrl = factObject.getString(FACT_VIDEO_KEY);
			}
			if (factObject.has(FACT_TEXT_KEY))
			{
				_text = factObject.getString(FACT_TEXT_KEY);
			}
			if (factObject.has(FACT_IMAGE_KEY))
			{
				_imageName = factObject.getString(FACT_IMAGE_KEY);
			}
			if (factObject.has(FACT_LEARN_MORE_KEY))
			{
				_learnMore = factObject.getString(FACT_LEARN_MORE_KEY);
			}
			if (factObject.has(FACT_REFERENCES_KEY))
			{
				JSONArray refs = factObject.getJSONArray(FACT_REFERENCES_KEY);
				for (int i = 0 ; i < refs.length() ; i++)
				{
					String ref = refs.getString(i);
					// Empty reference strings are dropped, so getSourceCount can be lower than the
					// length of the JSON array.
					if (!TextUtils.isEmpty(ref))
					{
						_sources.add(ref);
					}
				}
			}
			if (factObject.has(FACT_LEARN_MORE_IMAGE_KEY))
			{
				_learnMoreImage = factObject.getString(FACT_LEARN_MORE_IMAGE_KEY);
			}
		}
		catch (JSONException e)
		{
			IALogger.logError("exception thrown during json parsing of InconvenientFact", e);
		}
	}

	public boolean isPurchased() { return _purchased; }
	public boolean hasVideo() { return !TextUtils.isEmpty(_videoUrl); }
	public boolean hasSources() { return (_sources.size() > 0); }
	public boolean hasLearnMore() { return (!TextUtils.isEmpty(_learnMore)); }
	/**
	 * Returns the index boxed for use as a map key, so a fact with no fact_index yields -1.
	 */
	public Integer getHashKey()
	{
		return _index;
	}

	public String getText()
	{
		return _text;
	}

	public String getImageName()
	{
		return _imageName;
	}

	public int getIndex()
	{
		return _index;
	}

	public String getVideoUrl()
	{
		return _videoUrl;
	}

	public String getLearnMore()
	{
		return _learnMore;
	}

	public boolean hasLearnMoreImage() { return (!TextUtils.isEmpty(_learnMoreImage)); }
	public String getLearnMoreImage() { return _learnMoreImage; }

	public Iterator<String> getSourceIterator()
	{
		return _sources.iterator();
	}

	public int getSourceCount()
	{
		return _sources.size();
	}
}
