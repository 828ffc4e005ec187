/*
 * Keeps app settings in one private SharedPreferences file, reached through one shared instance.
 * getSharedInstance binds that instance to an application context, and every getter and setter
 * then reads or writes a single key. Each setter writes with commit(), which is synchronous.
 * Getters return fixed defaults when a key is absent. The MAGICC cache is stored as the string
 * returned by MagiccData.getCacheString and is parsed into a new MagiccData on each read.
 */
package com.bravevo.bravevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravevo.bravevo.InconvenientMainActivity;

public class InconvenientPreferences 
{		
	/**
	 * Holds the application context rather than the passed activity, so the static instance keeps
	 * no reference to that activity.
	 */
	private Context _context;
	/**
	 * Stays null until initialize receives a non-null context; every accessor dereferences it, so
	 * any call before that throws NullPointerException.
	 */
	private SharedPreferences _preferences;
	
	// this should be developed as a singleton
	private static final InconvenientPreferences sharedInstance = new InconvenientPreferences();
	
	/**
	 * Name of the preferences file shared by every key below.
	 */
	private static final String PREFERENCES_TITLE = "com.bravevo.bravevo";
	
	private static final String DEFAULT_FACT_INDEX_KEY = "defaultFactIndex";
	private static final int DEFAULT_FACT_INDEX = 0;
	
	private static final String CONTENTS_ITEM_KEY = "contentsItemKey";
	
	public static final String PURCHASE_SUCCESSFUL_KEY = "purchase_successful";
	
	public static final String PURCHASE_PRICE_STRING_KEY = "purchase_price_string";
	
	private static final String CURRENT_ACTIVITY_KEY = "currentActivityKey";
	
	private static final String BILLING_AVAILABLE_KEY = "billing_available";
	
	private static final String BILLING_CHECKED_KEY = "billing_checked";
	
	private static final String MAGICC_CACHE = "magicc_cache";
	
	private static final String SELFIE_IMAGE_PATH = "";
	
	private static final String IMAGES_VERSION = "images_version";
	
	private static final String PURCHASED_JSON_VERSION = "purchased_json_version";
	
	private static final String FREE_FACTS_TITLE_KEY = "free_facts_title";
	private static final String PURCHASE_FACTS_TITLE_KEY = "purchase_facts_title"; 
	
	private static final String HAS_CAMERA_PERMISSION = "has_camera_permission";
	
	/**
	 * Re-binds the single shared instance to the given context's application context on every
	 * call, so the latest context wins. A null context keeps the previously opened preferences,
	 * and at least one non-null call must come before any getter or setter.
	 */
	public static final InconvenientPreferences getSharedInstance(Context context)
	{
		sharedInstance.initialize(context);
		return sharedInstance;
	}
	
	private InconvenientPreferences()
	{
	}
	
	/**
	 * Clears _context when given null but leaves _preferences unchanged, so the file opened by an
	 * earlier call stays in use.
	 */
	private void initialize(Context context)
	{
		_context = (context != null) ? context.getApplicationContext() : null;
		if(_context != null)
		{
			_preferences = _context.getSharedPreferences(PREFERENCES_TITLE, Context.MODE_PRIVATE);			
		}	
	}
	
	public void setHasCameraPermission(boolean hasCameraPerm) {
		_preferences.edit().putBoolean(HAS_CAMERA_PERMISSION, hasCameraPerm).commit();
	}
	
	public boolean hasCameraPermission() {
		return _preferences.getBoolean(HAS_CAMERA_PERMISSION, false);
	}
	
	/**
	 * Stores the fully qualified class name, for example
	 * com.bravevo.bravevo.InconvenientMainActivity; a null activity leaves the stored name
	 * unchanged.
	 */
	public void setCurrentActivity(Activity activity)
	{
		if(activity != null)
		{
			String name = activity.getClass().getName();
			_preferences.edit().putString(CURRENT_ACTIVITY_KEY, name).commit();
		}
	}
	
	/**
	 * Returns InconvenientMainActivity's class name until setCurrentActivity has stored one.
	 */
	public String getCurrentActivity()
	{
		String def = InconvenientMainActivity.class.getName();
		return _preferences.getString(CURRENT_ACTIVITY_KEY, def);
	}
	
	public void setBillingAvailable(boolean billingAvailable)
	{
		_preferences.edit().putBoolean(BILLING_AVAILABLE_KEY, billingAvailable).commit();
	}
	
	public boolean isBillingAvailable()
	{
		return _preferences.getBoolean(BILLING_AVAILABLE_KEY, false);
	}
	
	public void setBillingChecked(long timestamp)
	{
		_preferences.edit().putLong(BILLING_CHECKED_KEY, timestamp).commit();
	}
	
	/**
	 * -1 means no check has been recorded yet; otherwise this is the value last passed to
	 * setBillingChecked.
	 */
	public long billingLastChecked()
	{
		return _preferences.getLong(BILLING_CHECKED_KEY, -1);
	}
	
	public void setFreeFactsTitle(String factsTitle) {
		// A null title is ignored and the earlier title stays, while an empty title is stored.
		if(factsTitle != null) _preferences.edit().putString(FREE_FACTS_TITLE_KEY, factsTitle).commit();
	}
	
	public String getFreeFactsTitle() {
		return _preferences.getString(FREE_FACTS_TITLE_KEY, "");
	}
	
	public void setPurchaseFactsTitle(String factsTitle) {
		if(factsTitle != null) _preferences.edit().putString(PURCHASE_FACTS_TITLE_KEY, factsTitle).commit();
	}
	
	public String getPurchaseFactsTitle() {
		return _preferences.getString(PURCHASE_FACTS_TITLE_KEY, "");
	}
	
	public int getSelectedContentsItem()
	{
		// -1 marks that no contents item has been selected yet.
		int defValue = -1;		
		return _preferences.getInt(CONTENTS_ITEM_KEY, defValue);
	}
	
	public void setSelectedContentsItem(int index)
	{
		_preferences.edit().putInt(CONTENTS_ITEM_KEY, index).commit();
	}
	
	public String getPurchasePrice()
	{
		// Returns the literal "$2.99" until setPurchasePrice has stored a non-empty value.
		String ret = _preferences.getString(PURCHASE_PRICE_STRING_KEY, "$2.99");
		return ret;
	}
	
	public void setPurchasePrice(String priceString)
	{
		// TextUtils.isEmpty rejects both null and "", so neither can overwrite the last stored
		// price.
		if(!TextUtils.isEmpty(priceString))
		{
			_preferences.edit().putString(PURCHASE_PRICE_STRING_KEY, priceString).commit();	
		}		
	}
	
	public void setPurchaseSuccessful(boolean success)
	{
		_preferences.edit().putBoolean(PURCHASE_SUCCESSFUL_KEY, success).commit();
	}
	
	public boolean getPurchaseSuccessful()
	{
		return _preferences.getBoolean(PURCHASE_SUCCESSFUL_KEY, false);
	}
	
	public void setCurrentFactIndex(int index)
	{
		_preferences.edit().putInt(DEFAULT_FACT_INDEX_KEY, index).commit();;
	}
	
	public int getCurrentFactIndex()
	{
		// Defaults to index 0 until an index has been stored.
		return _preferences.getInt(DEFAULT_FACT_INDEX_KEY, DEFAULT_FACT_INDEX);
	}
	
	public String getCachedImageVersion() {
		// PurchaseCompletionManager.imageVersionMatches compares this value with the bundled
		// images_version string.
		return _preferences.getString(IMAGES_VERSION, "");
	}
	
	public void cacheImageVersion(String imageVersion) {
		// Written by PurchaseCompletionManager after the purchased images are decrypted and
		// written.
		_preferences.edit().putString(IMAGES_VERSION, imageVersion).commit();
	}
	
	public String getCachedJsonVersion() {
		return _preferences.getString(PURCHASED_JSON_VERSION, "");
	}
	
	public void cachePurchasedJsonVersion(String jsonVersion) {
		_preferences.edit().putString(PURCHASED_JSON_VERSION, jsonVersion).commit();
	}
	
	/**
	 * cache must be non-null; only its serialized string is kept, so a later read returns a new
	 * MagiccData object, not this one.
	 */
	public void setMagiccCache(MagiccData cache) {
		String cacheValue = cache.getCacheString();
		_preferences.edit().putString(MAGICC_CACHE, cacheValue).commit();
	}
	
	public MagiccData getMagiccCache() {
		MagiccData md = new MagiccData();
		
		// Used when nothing is saved; it goes to loadFromCache exactly as a stored value would.
		String defaultValue = "United\nStates|2050|1.5";
		String magiccStr = _preferences.getString(MAGICC_CACHE, defaultValue);
		
		md.loadFromCache(magiccStr);
		return md;
	}
	
	public void setSelfieImagePath(String pathToImage) {
		// Null is stored as "", so getSelfieImagePath returns "" rather than null after a null is
		// set.
		if(pathToImage == null) {
			pathToImage = "";
		}
		_preferences.edit().putString(SELFIE_IMAGE_PATH, pathToImage).commit();
	}
	
	public String getSelfieImagePath() {
		String imagePath = _preferences.getString(SELFIE_IMAGE_PATH, "");
		return imagePath;
	}
}
