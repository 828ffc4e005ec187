/*
 * Turns bundled raw resources into purchased content: a facts JSON file and a fixed list of
 * images, each read in full and passed through Decryptor. initialize must run first, because every
 * other method uses the stored activity, its files directory or the decryptor. completePurchase
 * reuses a stored JSON file if one exists, otherwise it decrypts and stores it. It decrypts and
 * writes the images while the in-memory cache is empty, then parses the JSON into purchased facts
 * and tells FactManager to update. loadUpdatedPurchases repeats every step from scratch. Both
 * record the bundled images version in InconvenientPreferences, which imageVersionMatches later
 * compares.
 */
package com.bravevo.bravevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.facts.InconvenientFact;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseCompletionManager {
	
	private String versionString = "";
	
	/**
	 * JSON key of the array that holds the purchased facts.
	 */
	public static final String PURCHASED_INCONVENIENT_FACTS_ROOT = "more_facts";
	public static final String PURCHASED_INCONVENIENT_FACTS_VERSION = "version";
		
	public static final String PURCHASED_INCONVENIENT_FACTS_JSON = "purchased_inconvenientfacts.json";
	/**
	 * Parallel to DECRYPTED_IMAGE_NAMES: the resource at index i is written to the name at index
	 * i. For example, index 16, R.raw.fact_22b_jpg, becomes fact_22b.jpg. Both arrays must keep
	 * the same order, and this one may not be longer than the names array.
	 */
	private static int[] ENCRYPTED_IMAGE_IDS = { 
		R.raw.fact_01_jpg, R.raw.fact_02_jpg, R.raw.fact_04_jpg, R.raw.fact_06_jpg, R.raw.fact_07_jpg,
		R.raw.fact_08_jpg, R.raw.fact_09_jpg, R.raw.fact_11_jpg, R.raw.fact_14_jpg, R.raw.fact_15_jpg,
		R.raw.fact_16_jpg, R.raw.fact_17_jpg, R.raw.fact_18_jpg, R.raw.fact_19_jpg, R.raw.fact_20_jpg,
		R.raw.fact_22_jpg, R.raw.fact_22b_jpg, R.raw.fact_23_jpg, R.raw.fact_24_jpg, R.raw.fact_25_jpg,
		R.raw.fact_26_jpg, R.raw.fact_27_jpg, R.raw.fact_28_jpg, R.raw.fact_29_jpg, R.raw.fact_30_jpg,
		R.raw.fact_31_jpg, R.raw.fact_32_jpg, R.raw.fact_32a_jpg, R.raw.fact_33_jpg, R.raw.fact_33a_jpg,
		R.raw.fact_35_jpg, R.raw.fact_35a_jpg, R.raw.fact_36_jpg, R.raw.fact_38_jpg, R.raw.fact_39_jpg,
		R.raw.fact_40_jpg, R.raw.fact_40a_jpg, R.raw.fact_41_jpg, R.raw.fact_41a_jpg, R.raw.fact_43_jpg,
		R.raw.fact_44_jpg, R.raw.fact_45_jpg, R.raw.fact_46_jpg, R.raw.fact_47_jpg,R.raw.fact_48_jpg, R.raw.fact_49_jpg, 
		R.raw.fact_50_jpg, R.raw.fact_51_jpg, R.raw.fact_52_jpg, R.raw.fact_54_jpg, R.raw.fact_55_jpg, R.raw.fact_56_jpg, 
		R.raw.fact_57_jpg, R.raw.fact_58_jpg, R.raw.fact_59_jpg, R.raw.fact_60_jpg 
	};
	
	/**
	 * Output file names and cache keys; the first entry is also the marker that
	 * purchasedImagesExist looks for.
	 */
	private static String[] DECRYPTED_IMAGE_NAMES = { 
		"fact_01.jpg", "fact_02.jpg", "fact_04.jpg", "fact_06.jpg", "fact_07.jpg", "fact_08.jpg", 
		"fact_09.jpg", "fact_11.jpg", "fact_14.jpg", "fact_15.jpg", "fact_16.jpg", "fact_17.jpg", 
		"fact_18.jpg", "fact_19.jpg", "fact_20.jpg", "fact_22.jpg", "fact_22b.jpg", "fact_23.jpg",
		"fact_24.jpg", "fact_25.jpg", "fact_26.jpg", "fact_27.jpg", "fact_28.jpg", "fact_29.jpg",
		"fact_30.jpg", "fact_31.jpg", "fact_32.jpg", "fact_32a.jpg", "fact_33.jpg", "fact_33a.jpg",
		"fact_35.jpg", "fact_35a.jpg", "fact_36.jpg", "fact_38.jpg", "fact_39.jpg", "fact_40.jpg",
		"fact_40a.jpg", "fact_41.jpg", "fact_41a.jpg", "fact_43.jpg", "fact_44.jpg", "fact_45.jpg",
		"fact_46.jpg", "fact_47.jpg", "fact_48.jpg", "fact_49.jpg", "fact_50.jpg", "fact_51.jpg",
		"fact_52.jpg", "fact_54.jpg", "fact_55.jpg", "fact_56.jpg", "fact_57.jpg", "fact_58.jpg",
		"fact_59.jpg", "fact_60.jpg" 
	};
	
	// object variables
	private String mJsonString;
	/**
	 * Facts in JSON order; rebuilt in place by injectPurchaseIntoApp and returned directly by
	 * getPurchasedFacts.
	 */
	private Vector<InconvenientFact> mPurchasedFacts;
	/**
	 * Facts keyed by their own index; if two facts share an index, the later one replaces the
	 * earlier here, while both remain in the vector.
	 */
	private HashMap<Integer, InconvenientFact> mPurchasedFactsMap;
	/**
	 * Fact indices in JSON order, duplicates included.
	 */
	private Vector<Integer> mPurchasedFactIndexArray;
	/**
	 * Decrypted image bytes keyed by output file name. Only loadUpdatedPurchases empties it, and
	 * whether it is empty decides if completePurchase decrypts again and where getPurchasedImage
	 * reads from.
	 */
	private HashMap<String, byte[]> mDecryptedImages;
	
	private Activity mActivity;
	private Decryptor mDecryptor;
	
	private File mStorageDir;
	
	/**
	 * Eagerly created singleton; its state lasts as long as the class stays loaded.
	 */
	public static PurchaseCompletionManager instance = new PurchaseCompletionManager();
	
	private PurchaseCompletionManager() {
		mDecryptedImages = new HashMap<String, byte[]>();
		mPurchasedFacts = new Vector<InconvenientFact>();
		mPurchasedFactsMap = new HashMap<Integer, InconvenientFact>();
		mPurchasedFactIndexArray = new Vector<Integer>();
	}
	
	/**
	 * Must precede every other call. The activity is kept for resources, files and preferences,
	 * and the decryptor is initialized with the same activity.
	 */
	public void initialize(Activity activity) {
		mActivity = activity;
		mStorageDir = activity.getFilesDir();
		mDecryptor = Decryptor.instance;
		mDecryptor.initialize(mActivity);
	}
	
	/**
	 * True once initialize has been called with a non-null activity.
	 */
	public boolean initialized() {
		boolean initialized = mActivity != null;
		return initialized;
	}
	
	public void completePurchase() {
		
		// if the JSON file does not exist, then decrypt it from the raw resource
		boolean jsonExists = new File(mStorageDir, PURCHASED_INCONVENIENT_FACTS_JSON).exists();
		// A missing file means a first run or a deleted file, so the JSON is decrypted from the
		// raw resource and saved for later calls.
		if(!jsonExists) {
			IALogger.logDebug("decrypting new JSON");
			byte[] jsonBytes = decryptJson();
			storeBytes(jsonBytes, PURCHASED_INCONVENIENT_FACTS_JSON);
			mJsonString = new String(jsonBytes);
		}
		else {
			// if it does exist, then read it
			byte[] jsonBytes = readPurchasedJson();
			mJsonString = new String(jsonBytes);
		}
		
		// Only the in-memory cache is checked, not files on disk, so the first call in each
		// process decrypts and rewrites every image.
		if(mDecryptedImages.size() == 0) {
			IALogger.logDebug("decrypting new images");
			decryptImageFiles();
			writeImageFiles();
		}
		else {
			IALogger.logDebug("images already decrypted - number decrypted images: " + mDecryptedImages.size());
		}
		
		// Facts are injected and the version is recorded only when both the JSON and at least one
		// image are available.
		if((mJsonString != null) && (mDecryptedImages.size() > 0)) {
			IALogger.logDebug("completed purchase");
			injectPurchaseIntoApp();	
			updateCachedImageVersion();
		}
	}
	
	private void updateCachedImageVersion() {
		String actualVersion = mActivity.getString(R.string.images_version);
		InconvenientPreferences.getSharedInstance(mActivity).cacheImageVersion(actualVersion);
	}
	
	/**
	 * Unlike completePurchase, always decrypts the JSON and the images again, whatever is already
	 * stored or cached.
	 */
	public void loadUpdatedPurchases() {
		// delete the current JSON and get the updated version
		File currentJsonPath = new File(mStorageDir, PURCHASED_INCONVENIENT_FACTS_JSON);
		if (currentJsonPath.exists()) {
			// The old file is removed first, so a failed store leaves no stale JSON behind.
			currentJsonPath.delete();
		}
		
		IALogger.logDebug("PurchaseCompletionManager.loadUpdatedPurchases: reloading purchased JSON");
		byte[] bytes = decryptJson();
		IALogger.logDebug("PurchaseCompletionManager.loadUpdatedPurchases: storing updated JSON");
		storeBytes(bytes, PURCHASED_INCONVENIENT_FACTS_JSON);
		mJsonString = new String(bytes);
		
		// now inject the newly available facts into the app
		injectPurchaseIntoApp();
		
		// now that the JSON is updated, regenerate the images
		mDecryptedImages.clear();
		// Removes every file whose name starts with fact_, including names no longer in
		// DECRYPTED_IMAGE_NAMES, before the current set is written.
		deleteDecryptedImageFiles();
		decryptImageFiles();
		writeImageFiles();
		// update the cached image version
		updateCachedImageVersion();
	}
	
	private void deleteDecryptedImageFiles() {
		File filesDir = mActivity.getFilesDir();
		File[] filesToDelete = filesDir.listFiles();
		for(File f : filesToDelete) {
			boolean deleteFile = false;
			String fName = f.getName();
			if(fName.startsWith("fact_")) {
				deleteFile = true;
			}

			if(deleteFile) {
				f.delete();
			}
		}
	}
	
	/**
	 * Parses mJsonString and rebuilds all three fact collections. They are cleared only when the
	 * root array exists and is non-empty, so a missing or empty array keeps the previous facts.
	 * FactManager is told to update only after the loop ends. An exception partway through is
	 * caught and logged, which leaves the collections partly filled and FactManager not told.
	 */
	public void injectPurchaseIntoApp() {
		IALogger.logDebug("ready to add decrypted purchases");
		if(mJsonString != null) {
			try {
				JSONObject rootObj = new JSONObject(mJsonString);
				if(rootObj.has(PURCHASED_INCONVENIENT_FACTS_ROOT)) {
					JSONArray jsonFacts = rootObj.getJSONArray(PURCHASED_INCONVENIENT_FACTS_ROOT);
					if(jsonFacts != null) {
						int jsonFactCount = jsonFacts.length();
						if(jsonFactCount > 0) {
							mPurchasedFactsMap.clear();
							mPurchasedFacts.clear();
							mPurchasedFactIndexArray.clear();
							
							for(int i=0; i<jsonFactCount; i++) {
								JSONObject jsonFact = jsonFacts.getJSONObject(i);
								InconvenientFact purchasedFact = new InconvenientFact(jsonFact, true);
								mPurchasedFacts.add(purchasedFact);
								Integer purchaseFactIndex = purchasedFact.getIndex();
								mPurchasedFactsMap.put(purchaseFactIndex, purchasedFact);
								mPurchasedFactIndexArray.add(purchaseFactIndex);
							}
							
							// Dear FactManager, things have changed...
							IALogger.logDebug("PurchaseCompletionManager: Telling FactManager to update");
							FactManager fm = FactManager.getInstance();
							fm.updateFactsWithPurchased();	
						}
					}
				}
				IALogger.logDebug("generated purchased facts: total: " + mPurchasedFacts.size());
			}
			catch(Exception e) {
				IALogger.logError("exception thrown during purchased JSON parsing", e);
			}
		}
		else {
			IALogger.logError("JSON string for purchases is null");
		}
	}
	
	/**
	 * Returns the field itself, so later calls to injectPurchaseIntoApp change what callers hold.
	 */
	public Vector<InconvenientFact> getPurchasedFacts() {
		return mPurchasedFacts;
	}
	
	private byte[] decryptJson() {
		byte[] jsonBytes = decryptRawResource(R.raw.purchased_inconvenientfacts_json);
		return jsonBytes;
	}
	
	/**
	 * Reads the whole resource in 1024-byte chunks and then hands all of it to mDecryptor.decrypt
	 * in one call; an IOException yields null.
	 */
	private byte[] decryptRawResource(int externId) {
		byte[] bytes = null;
		Resources r = mActivity.getResources();
		InputStream is = r.openRawResource(externId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] readBuffer = new byte[1024];
		try {
			int r_bytes;
			// read returns -1 at end of stream, which ends the loop.
			while((r_bytes = is.read(readBuffer, 0, 1024)) > 0) {
				baos.write(readBuffer, 0, r_bytes);
			}
			bytes = baos.toByteArray();
			
			bytes = mDecryptor.decrypt(bytes);
		}
		catch(IOException ioe) {
			
			IALogger.logError("unable to read raw resource id: " + externId);
			bytes = null;
		}
		
		return bytes;
		
	}
	
	/**
	 * A resource that fails to read is skipped, so the cache can hold fewer entries than there are
	 * names.
	 */
	private void decryptImageFiles() {
		int[] resourceIds = ENCRYPTED_IMAGE_IDS;
		String[] resourceNames = DECRYPTED_IMAGE_NAMES;
		
		for(int i=0; i<resourceIds.length; i++) {
			int resourceId = resourceIds[i];
			String resourceName = resourceNames[i];
			byte[] resourceBytes = decryptRawResource(resourceId);
			if(resourceBytes != null) {
				mDecryptedImages.put(resourceName, resourceBytes);
			}
		}
		String logMsg = "decryptImageFiles: new images available: " + mDecryptedImages.size();
		IALogger.logDebug(logMsg);
	}
	
	/**
	 * Iterates the name array rather than the map, so files are written in array order and names
	 * missing from the cache are skipped.
	 */
	private void writeImageFiles() {
		if(mDecryptedImages.size() > 0) {
			String[] imageNames = DECRYPTED_IMAGE_NAMES;			
			for(int i=0; i<imageNames.length; i++) {
				String imageName = imageNames[i];
				byte[] imageBytes = mDecryptedImages.get(imageName);
				
				if(imageBytes != null) {
					storeBytes(imageBytes, imageName);
				}				
			}
		}
	}
	
	private byte[] readPurchasedJson() {
		byte[] bytes = retrieveBytes(PURCHASED_INCONVENIENT_FACTS_JSON);
		return bytes;
	}
	
	/**
	 * Writes a private file in the app's files directory and replaces any file of the same name. A
	 * failure is logged and not rethrown, so callers carry on.
	 */
	private void storeBytes(byte[] bytes, String filename) {
		try {
			Context context = mActivity;
			final FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(bytes);
			fos.close();
			IALogger.logDebug("stored file: " + filename);
		}
		catch(Exception e) {
			IALogger.logError("Exception thrown attempting to store file [" + filename + "]", e);
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * The same directory that initialize stored in mStorageDir.
	 */
	public File getDecryptionDirPath() {
		return mActivity.getFilesDir();
	}
	
	/**
	 * Reads a private file into memory. Any exception, including a missing file, is logged and
	 * yields null, and a zero-length file yields an empty array because the loop never starts.
	 */
	private byte[] retrieveBytes(String filename) {
		byte[] bytes = null;
		FileInputStream fis = null;
		try {
			fis = mActivity.openFileInput(filename);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] tempBuff = new byte[1024];
			int numBytesRead = fis.available();
			while(numBytesRead > 0) {
				numBytesRead = fis.read(tempBuff, 0, 1024);
				if(numBytesRead > 0) {
					baos.write(tempBuff, 0, numBytesRead);
				}
			}
			bytes = baos.toByteArray();			
		}
		catch(Exception e) {
			IALogger.logError("unable to retrieve bytes from file [" + filename + "]", e);
			e.printStackTrace();
			bytes = null;
		}
		finally {
			// The stream is closed on both the success and the failure path.
			if(fis != null) {
				try {
					fis.close();
				}
				catch(Exception ioe2) {
					IALogger.logError("exception thrown trying to close FileInputStream", ioe2);
					ioe2.printStackTrace();
				}
			}
		}
		return bytes;
	}
	
	/**
	 * Null when no JSON file has been stored.
	 */
	public byte[] getPurchasedJson() {		
		byte[] bytes = null;
		if(purchasedJsonExists()) {
			bytes = readPurchasedJson();
		}
		return bytes;
	}
	
	/**
	 * Returns null whenever the JSON file is absent, even if image files exist. While the cache is
	 * filled, a name missing from it also returns null, with no fallback to disk.
	 */
	public byte[] getPurchasedImage(String imageName) {
		byte[] bytes = null;
		if(purchasedJsonExists()) {
			// serve from the in-memory cache when it is filled, otherwise read the stored file
			int cacheSize = mDecryptedImages.size();
			if(cacheSize > 0) {
				bytes = mDecryptedImages.get(imageName);
			}
			else {
				bytes = retrieveBytes(imageName);
			}
		}
		return bytes;		
	}
	
	/**
	 * True only when both the JSON file and the first image file are present.
	 */
	public boolean purchasedFilesExist() {
		boolean jsonExists = purchasedJsonExists();
		boolean imagesExist = purchasedImagesExist();
		boolean filesExist = jsonExists && imagesExist;
		return filesExist;
	}
	
	public boolean purchasedJsonExists() {
		File storageDir = mStorageDir;
		File jsonFile = new File(storageDir, PURCHASED_INCONVENIENT_FACTS_JSON);
		boolean exists = jsonFile.exists();
		return exists;
	}
	
	/**
	 * Checks only the first image name, ignoring case, as a marker for the whole set.
	 */
	public boolean purchasedImagesExist() {
		File storageDir = mActivity.getFilesDir();
		File[] files = storageDir.listFiles();
		if(files.length == 0) {
			return false;
		}
		boolean exists = false;
		for(int i=0; i<files.length; i++) {
			String fileName = files[i].getName();
			if(fileName.equalsIgnoreCase(DECRYPTED_IMAGE_NAMES[0])) {
				exists = true;
				break;
			}
		}
		return exists;
	}
	
	/**
	 * Unlike getPurchasedImage, this does not require the JSON file to exist.
	 */
	public boolean purchasedImageFileExists(String filename) {
		File purchasedImage = new File(mActivity.getFilesDir(), filename);
		boolean exists = purchasedImage.exists();
		return exists;
	}
	
	/**
	 * Compares the bundled images_version string with the cached one, ignoring case; a version
	 * never cached reads as "".
	 */
	public boolean imageVersionMatches() {
		String actualVersion = mActivity.getString(R.string.images_version);
		String cachedVersion = InconvenientPreferences.getSharedInstance(mActivity).getCachedImageVersion();
		boolean matches = actualVersion.equalsIgnoreCase(cachedVersion);
		return matches;
	}

	public boolean isSpecial() {
		return false;
	}
}
