/*
 * Singleton that opens a video address by passing it to whatever activity handles an ACTION_VIEW
 * intent for that URI.
 */
package com.bravevo.bravevo.facts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.bravevo.bravevo.util.IALogger;

public class VideoManager
{
	public static final VideoManager sharedInstance = new VideoManager();
	public static final String INCONVENIENT_VIDEO_STROAGE = "video_storage";

	private VideoManager() {}

	private String _deviceStorage;

	/**
	 * Addresses that URLUtil.isValidUrl rejects are only logged. A valid one starts a new activity
	 * from source, so this must be called with a live Activity.
	 */
	public void launchVideo(Activity source, String address)
	{
		// is URI from internet?
		if (isYouTubeVideo(address))
		{
			if (URLUtil.isValidUrl(address))
			{
				Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
				source.startActivity(youtubeIntent);
			}
			else
			{
				IALogger.logError("error: invalid URL: " + address);
			}
		}
	}

	private boolean isLocalVideo(String url)
	{
		return false;
	}

	private void downloadVideoFromInconvenientStorage()
	{
	}

	private boolean isYouTubeVideo(String url)
	{
		return true;
	}

	private boolean isDownloadVideo(String url)
	{
		return false;
	}

}
