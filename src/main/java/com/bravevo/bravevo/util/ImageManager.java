/*
 * Singleton that finds and loads fact images from three places: the app's private files directory,
 * drawables built into the app, and purchased images supplied by PurchaseCompletionManager.
 * generateAppStoragePath must be called first, because most methods need the storage directory and
 * context it stores. Built-in drawables are looked up by resource name, which is the filename
 * after cleanFilename lowercases it and strips image extensions. Picasso loads images straight
 * into an ImageView.
 */
package com.bravevo.bravevo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

public final class ImageManager
{
	public final static String JPG_EXT = ".jpg";
	public final static String JPEG_EXT = ".jpeg";
	public final static String PNG_EXT = ".png";
	public final static String GIF_EXT = ".gif";

	public final static ImageManager sharedInstance = new ImageManager();

	private File appStorage = null;
	private Context appContext = null;

	private ImageManager()
	{
	}

	/**
	 * The storage directory is captured only on the first call, while the context is replaced on
	 * every call.
	 */
	public void generateAppStoragePath(Context context)
	{
		if (appStorage == null)
		{
			appStorage = context.getFilesDir();
		}
		appContext = context;
	}

	/**
	 * With appStorage still null, the File is resolved from the filename alone. decodeFile returns
	 * null when the file is absent or cannot be decoded.
	 */
	public Bitmap getBitmapFromFilename (String filename) throws NullPointerException
	{
		if (TextUtils.isEmpty(filename))
		{
			throw new NullPointerException("getBitmapFromFilename: filename is invalid: [" + filename + "]");
		}

		File imageFile = new File(appStorage, filename);

		return BitmapFactory.decodeFile(imageFile.getPath());
	}
	
	public boolean imageFileIsInAppStorage(String filename) throws  NullPointerException
	{
		if (appStorage == null || TextUtils.isEmpty(filename))
		{
			throw new NullPointerException("imageFileIsInAppStorage: appStorage or filename is invalid");
		}
		boolean imageFileExists = false;
		File imageFile = new File(appStorage, filename);
		if (imageFile.exists())
		{
			imageFileExists = true;
		}

		return imageFileExists;
	}

	/**
	 * The storage check comes first, so a missing directory yields NullPointerException even when
	 * the filename is also empty.
	 */
	private void checkAppStorageAndFilename(String filename) throws NullPointerException, InvalidParameterException
	{
		if (appStorage == null)
		{
			throw new NullPointerException("ImageManager: appStorage cannot be null");
		}
		else if (TextUtils.isEmpty(filename))
		{
			throw new InvalidParameterException("ImageManager: filename cannot be null or zero length");
		}
	}

	public File createTemporaryImageFile(String name) throws IOException, NullPointerException, InvalidParameterException
	{
		checkAppStorageAndFilename(name);
		// The name becomes the prefix, followed by a generated number and ".jpg".
		// File.createTempFile requires a prefix of at least three characters and throws
		// IllegalArgumentException otherwise.
		return File.createTempFile(name, JPG_EXT, appStorage);
	}

	public boolean writeImageFileIntoAppStorage(String name, byte[] imageData) throws NullPointerException, InvalidParameterException
	{
		checkAppStorageAndFilename(name);
		if (imageData == null || imageData.length == 0)
		{
			throw new InvalidParameterException("writeImageFileIntoAppStorage: zero-length or null image byte array");
		}
		boolean imageFileExists = false;
		// Any existing file is deleted before writing. If the delete fails, nothing is written and
		// false is returned.
		if (removeAppStorageImageFile(name))
		{
			File imageFile = new File(appStorage, name);
			FileOutputStream stream;

			try
			{
				//using openFileOutput lets the file go away if the app is uninstalled
				stream = appContext.openFileOutput(name, Context.MODE_PRIVATE);
				try
				{
					stream.write(imageData);
				}
				finally
				{
					stream.close();
				}
				// The result reflects whether the file exists after writing, checked under
				// appStorage.
				imageFileExists = imageFile.exists();
				IALogger.logDebug("writeImageFileIntoAppStorage: wrote file [" + name + "] to storage");
			}
			catch(Exception e)
			{
				IALogger.logError("writeImageFileIntoAppStorage: Unable to write to image file [" + name + "]", e);
			}
		}


		return imageFileExists;
	}

	/**
	 * Returns true both when the file was absent and when it was deleted, so callers can treat
	 * true as "no file now".
	 */
	public boolean removeAppStorageImageFile(String filename) throws  NullPointerException
	{
		if (appStorage == null || TextUtils.isEmpty(filename))
		{
			throw new NullPointerException("removeAppStorageImageFile: appStorage or filename is invalid");
		}
		boolean removedFile = false;
		File imageFile = new File(appStorage, filename);
		if (!imageFile.exists())
		{
			removedFile = true;
		}
		else
		{
			removedFile = imageFile.delete();
		}
		return removedFile;
	}

	/**
	 * The filename is used unchanged as a drawable resource name, so callers pass a name already
	 * cleaned of its extension. getIdentifier returns 0 when no drawable has that name.
	 */
	public boolean imageFileIsBakedIntoApp(String filename) throws NullPointerException
	{
		if (appContext == null)
		{
			throw new NullPointerException("imageFileIsBakedIntoApp: null context");
		}

		IALogger.logDebug("checking for whether [" + filename + "] is baked into app");
		int imageId = appContext.getResources().getIdentifier(filename, "drawable", appContext.getPackageName());
		if (imageId == 0)
		{
			IALogger.logDebug("[" + filename + "] is NOT baked into app because drawable ID == 0");
			return false;
		}
		boolean bakedIn = (appContext.getDrawable(imageId) != null);
		return bakedIn;
	}

	/**
	 * Tries in order: a purchased file through getDrawableFromDecrypted, then a built-in drawable
	 * under the cleaned name, for example "Polar.PNG" becoming "polar". If neither is found, it
	 * throws FileNotFoundException.
	 */
	public Drawable getDrawableFromBakedFile(String filename) throws NullPointerException, FileNotFoundException
	{
		if (TextUtils.isEmpty(filename))
		{
			throw new NullPointerException("getDrawableFromBakedFile: filename invalid");
		}

		if (PurchaseCompletionManager.instance.purchasedImageFileExists(filename))
		{
			return getDrawableFromDecrypted(filename);
		}

		String cleanedName = cleanFilename(filename);
		IALogger.logDebug("ImageManager.getDrawableFromBakedFile checking for baked-in [" + cleanedName + "]");

		if (imageFileIsBakedIntoApp(cleanedName))
		{
			IALogger.logDebug("getting drawable ID from string");
			int imageId =appContext.getResources().getIdentifier(cleanedName, "drawable", appContext.getPackageName());
			IALogger.logDebug("image [" + filename + "] has ID [" + imageId + "] ... Loading Drawable");
			Drawable image = appContext.getDrawable(imageId);
			if (image == null)
			{
				IALogger.logError("image is null");
			}
			else
			{
				IALogger.logDebug("image is valid, returning to caller");
			}
			return image;
		}

		IALogger.logDebug("ImageManager.getDrawableFromBakedFile did NOT find baked-in [" + cleanedName + "], throwing exception");

		throw new FileNotFoundException("getDrawableFromBakedFile: file not baked into app");
	}

	public Drawable getDrawableFromDecrypted(String filename) throws NullPointerException, FileNotFoundException
	{
		if (TextUtils.isEmpty(filename))
		{
			throw new NullPointerException("getDrawableFromAppStorage: filename invalid");
		}
		// purchased image bytes held by the PurchaseCompletionManager take precedence over files on disk
		if (PurchaseCompletionManager.instance.purchasedImagesExist())
		{
			byte[] src = PurchaseCompletionManager.instance.getPurchasedImage(filename);
			if (src != null && src.length > 0)
			{
				Bitmap image = BitmapFactory.decodeByteArray(src, 0, src.length);
				IALogger.logDebug("retrieving image drawable from byte array out of PurchaseCompletionManager");

				BitmapDrawable ret = new BitmapDrawable(appContext.getResources(), image);
				return ret;
			}
		}
		// Looks in the context's files directory rather than appStorage.
		File imagePath = new File(appContext.getFilesDir(), filename);

		if (imagePath.exists())
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap image = BitmapFactory.decodeFile(imagePath.getPath(), options);
			BitmapDrawable ret = new BitmapDrawable(appContext.getResources(), image);
			return ret;
		}

		throw new FileNotFoundException("getDrawableFromDecrypted: unable to find file [" + filename + "] in app files dir");
	}

	public Drawable getDrawableFromAppStorage(String filename) throws NullPointerException, FileNotFoundException
	{
		if (TextUtils.isEmpty(filename))
		{
			throw new NullPointerException("getDrawableFromAppStorage: filename invalid");
		}

		// Throws the not-in-storage FileNotFoundException before any decoding, and throws
		// NullPointerException instead when generateAppStoragePath has not run.
		if (!imageFileIsInAppStorage(filename))
		{
			throw new FileNotFoundException("getDrawableFromAppStorage: file [" + filename + "] not in app storage");
		}
		File imagePath = new File(appStorage, filename);

		if (imagePath.exists())
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap image = BitmapFactory.decodeFile(imagePath.getPath(), options);
			BitmapDrawable ret = new BitmapDrawable(appContext.getResources(), image);
			return ret;
		}

		throw new FileNotFoundException("getDrawableFromAppStorage: file [" + filename + "] does not exist in appstorage");

	}

	// cleaned filename is used to look up image in app
	public String cleanFilename(String filename)
	{
		if (TextUtils.isEmpty(filename))
		{
			return filename;
		}
		// Lowercases the name, then removes every occurrence of each extension anywhere in it. For
		// example, "Bear.PNG" becomes "bear" and "a.jpg.png" becomes "a". ".jpg" is not a
		// substring of ".jpeg", so both forms are removed.
		filename = filename.toLowerCase().replace(PNG_EXT, "").replace(JPG_EXT, "").replace(JPEG_EXT, "").replace(GIF_EXT, "");
		return filename;
	}

	public void loadImageFromAppStorage(String path, ImageView target) throws NullPointerException, FileNotFoundException
	{

		// The path is taken as given, not resolved against appStorage, so callers pass a full
		// path.
		File imagePath = new File(path);
		if (!imagePath.exists())
		{
			throw new FileNotFoundException("Unable to find image file: " + path);
		}
		Picasso.get().load(imagePath).into(target);
	}

	public void loadImageUsingPicasso(Activity context, ImageView target, String filename, boolean purchased)
	{
		// Purchased images come from the decryption directory of PurchaseCompletionManager under
		// the raw filename; a missing file is only logged and the view is left unchanged. Standard
		// images are looked up as drawables by their cleaned name.
		if (purchased)
		{
			IALogger.logDebug("loading fact image from decrypted files: " + filename);
			File imagePath = new File(PurchaseCompletionManager.instance.getDecryptionDirPath(), filename);
			if(imagePath.exists()) {

				Picasso.get().load(imagePath).into(target);
			}else{
				IALogger.logError("purchased image file does not exist: " + imagePath.getPath());
			}
		}
		else //image is standard
		{
			IALogger.logDebug("loading fact image from resources: " + filename);
			String cleanedName = ImageManager.sharedInstance.cleanFilename(filename);
			int imgId = context.getResources().getIdentifier(cleanedName, "drawable", context.getPackageName());
			Picasso.get().load(imgId)
					.into(target);
		}
	}
}
