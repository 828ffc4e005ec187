/*
 * Holds the app's single collection of facts, loads it on a background thread and notifies
 * observers when it is ready or changes. initialize starts a thread that reads the bundled
 * free-facts JSON and adds any facts from a purchased JSON file in app storage. The thread then
 * parses the free facts, merges purchased ones when the user owns them, and sorts everything by
 * fact index. Three structures stay in step: the index-to-fact map, the list of indexes, and the
 * fact list kept in index order, and most readers synchronize against the loader's updates. Until
 * loading succeeds, getFirstFact serves a built-in fact and restarts loading.
 */
package com.bravevo.bravevo.facts;

import android.app.Activity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.PurchaseCompletionManager;
import com.bravevo.bravevo.util.PurchaseManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FactManager extends Observable {

    /**
     * Keys expected at the top level of the bundled free-facts JSON: the fact array and two
     * totals, which are read into _maxFreeFacts and _maxFacts.
     */
    public static final String INCONVENIENT_FACTS_ROOT = "facts";
    public static final String INCONVENIENT_FACTS_TOTAL_FREE = "total_free_facts";
    public static final String INCONVENIENT_FACTS_TOTAL = "total_facts";
    public static final int INCONVENIENT_FACTS_FREE_FIRST = 3;

    /**
     * A built-in fact that generateFirstFreeFact parses and getFirstFact returns while no facts
     * are loaded.
     */
    private static String FIRST_FREE_FACT_JSON =
            "{" +

                    "\"fact_index\" : 3," +
                    "\"fact_video\" : \"https://www.youtube.com/watch?v=wlzstC5zhkk\"," +
                    "\"fact_text\" : \"First and foremost, CO2 is plant food.\"," +
                    "\"fact_image\" : \"fact_03.jpg\"," +

                    "\"fact_learn_more\" : \"Today’s low CO2 concentration is starving trees and plants of the food they need to achieve their full growth potential via photosynthesis.\\n" +
                    "Additional benefits of increased CO2:\\n" +
                    "Increased photosynthesis (“CO2 fertilization”).\\n" +
                    "Plants grow faster, and with less stress and less water.\\n" +
                    "Forests are growing faster.\\n" +
                    "Stimulates growth of beneficial bacteria in both soil and water.\\n" +
                    "More plant growth, means less erosion of topsoil.\\n" +
                    "Bigger crop yields, and more and bigger flowers.\\n" +
                    "Fosters glomalin, a beneficial protein created by root fungi.\\n" +
                    "Less water loss, less irrigation, and more soil moisture.\\n" +
                    "Increase in natural repellants to fight insect predators.\"," +


                    "\"fact_references\" : [" +
                    "\"Idso CD (2013) The positive externalities of carbon dioxide.\"," +
                    "\"Idso CD, Idso SB, Carter RM et al [Eds] (2014) Climate change reconsidered II: biological impacts. Heartland Institute, Chicago, USA\"" +
                    "]" +

                    "}\n";

    /**
     * The argument passed to observers after purchased facts are merged. The plain load passes the
     * manager itself instead, so observers can tell the two notifications apart.
     */
    public static final String FACTS_UPDATED_WITH_PURCHASE = "facts_updated_with_purchase";

    /**
     * The raw text of the bundled resource with empty lines dropped. loadJson sets it and
     * generateFactsFromJson parses it.
     */
    private String _factsJson = null;
    private Vector<InconvenientFact> _facts;
    /**
     * Keyed by each fact's own index, so a later put at the same index replaces the earlier fact.
     */
    private HashMap<Integer,InconvenientFact> _factsMap;
    private Activity _activity = null;
    private InconvenientFact _firstFreeFact;
    /**
     * Fact indexes, ascending once sorted. Navigation and getFactsArray walk this list rather than
     * _facts.
     */
    private Vector<Integer> _factIndexes;
    /**
     * Set only after the bundled facts array parses. It gates loadJson and repeated initialize
     * calls.
     */
    private boolean _initialized = false;
    /**
     * Volatile because the loader thread clears it while getFirstFact reads it from the caller's
     * thread.
     */
    private volatile boolean _loading = false;
    /**
     * Stays -1 until the bundled JSON's totals are read.
     */
    private int _maxFreeFacts = -1;
    private int _maxFacts = -1;

    // singleton
    private static FactManager sharedInstance = null;

    /**
     * Parses the built-in fact up front so getFirstFact has a fallback before any loading.
     */
    private FactManager()
    {
        _facts = new Vector<InconvenientFact>();
        _factsMap = new HashMap<Integer,InconvenientFact>();
        _factIndexes = new Vector<Integer>();

        IALogger.logDebug("FactManager.init: generating first fact");
        generateFirstFreeFact();
    }

    /**
     * Lazily creates the shared instance on the first call, and every later call returns that same
     * object.
     */
    public static FactManager getInstance()
    {
        if (sharedInstance == null)
            sharedInstance = new FactManager();
        return sharedInstance;
    }

    public synchronized int getFactsCount() {
        return _facts.size();
    }
    public synchronized boolean hasFacts() {
        return (_facts.size() > 0);
    }
    /**
     * Looks up by fact index, not by list position, and returns null for an unknown index.
     */
    public synchronized InconvenientFact getFact(int index) {
        return _factsMap.get(index);
    }

    /**
     * Returns a copy, so callers cannot reorder or change the manager's own index list.
     */
    public synchronized Vector<Integer> getFactIndexes()
    {
        return new Vector<Integer>(_factIndexes);
    }

    /**
     * Only the first call, made while no activity is stored and nothing is loaded, keeps the
     * activity, prepares the purchase completion manager and starts loading; later calls only log.
     * The stored activity supplies resources and file access to the loader.
     */
    public void initialize(Activity activity)
    {
        IALogger.logDebug("FactManager: initializing");
        if ((_activity == null) && !_initialized)
        {
            _activity = activity;
            PurchaseCompletionManager.instance.initialize(_activity);
            IALogger.logDebug("FactManager.initialize: executing Load JSON");
            executeLoadJsonThread();
        }
        else if (_initialized) {
            IALogger.logDebug("FactManager already initialized");
        }
        else {
            IALogger.logDebug("FactManager initializing in progress");
        }
    }

    /**
     * The three steps must run in this order. loadJson fills the text that generateFactsFromJson
     * parses, and the purchased facts added by loadPurchasedIfAvailable are sorted in with the
     * free ones at the end of parsing.
     */
    private void executeLoadJsonThread() {
        Runnable run = new Runnable() {
            public void run() {
                IALogger.logDebug("loading JSON from internal sources");
                loadJson();
                IALogger.logDebug("loading purchased facts if they exist");
                loadPurchasedIfAvailable();
                IALogger.logDebug("generating facts from JSON");
                generateFactsFromJson();
                _loading = false;
            }
        };
        // _loading is set before the thread starts, so a getFirstFact call in between does not
        // launch a second loader.
        _loading = true;
        Thread t = new Thread(run);
        t.start();
    }

    public synchronized InconvenientFact getFirstFact()
    {
        InconvenientFact ret = null;
        if (_factIndexes != null) {
            if (_factIndexes.size() > 0) {

                // Sorts the shared index list in place so the first element is the smallest index.
                // For example, indexes [5, 1, 3] yield the fact with index 1.
                Collections.sort(_factIndexes);

                Integer index = _factIndexes.firstElement();
                ret = _factsMap.get(index);
            }
        }
        // If nothing is loaded, it falls back to the built-in fact and clears _initialized so that
        // loadJson will run again. A call that reaches this branch starts another load thread
        // unless one is still running. It can still return null if the built-in JSON failed to
        // parse.
        if (ret == null) {
            IALogger.logDebug("generating first free fact");
            generateFirstFreeFact();
            ret = _firstFreeFact;
            IALogger.logDebug("FactManager.getFirstFact: loaded first fact from static source because facts unavailable");
            IALogger.logDebug("FactManager.getFirstFact: executing Load JSON Thread");
            IALogger.logDebug("FactManager.getFirstFact: setting _initialized to false because we are clearly not initialized");
            if (!_loading) {
                _initialized = false;
                executeLoadJsonThread();
            }
        }
        return ret;
    }

    private void loadJson()
    {
        // Does nothing once the facts are initialized or while no activity has been given.
        if ((_activity != null) && !_initialized) {
            InputStream inputStream = _activity.getResources().openRawResource(R.raw.free_inconvenientfacts);
            StringBuffer buff = new StringBuffer();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            try {
                line = bufferedReader.readLine();
                while (line != null) {
                    // Lines are joined without newlines and blank lines are skipped before
                    // parsing.
                    if (line.length() > 0)
                        buff.append(line);
                    line = bufferedReader.readLine();
                }
                // If reading throws partway through, _factsJson keeps its previous value and the
                // later parse step logs its own failure.
                _factsJson = buff.toString();
            }
            catch (IOException e) {
                IALogger.logError("Exception thrown during JSON read:", e);
            }
            finally {
                try {
                    bufferedReader.close();
                }
                catch (IOException e) {
                    IALogger.logError("exception thrown trying to close the facts reader", e);
                }
            }
        }
    }

    /**
     * Reads purchased facts saved in app storage, expecting a "more_facts" array, and appends each
     * fact, built with the true flag, to all three structures. A parse error stops the loop, and
     * facts added before it stay. This runs before the free facts are added, so purchased facts
     * come first in _facts until sortFacts reorders them.
     */
    private synchronized void loadPurchasedIfAvailable() {

        File filesDir = _activity.getFilesDir();
        IALogger.logDebug("FactManager: checking whether purchased facts are available");
        if (filesDir != null) {
            File jsonFile = new File(filesDir,"purchased_inconvenientfacts.json");
            // Checking existence first skips the error that retrieveBytes would log when opening a
            // missing file.
            if (jsonFile.exists()) {
                byte[] json = retrieveBytes("purchased_inconvenientfacts.json");
                if (json != null) {
                    if (json.length > 0) {
                        String jsonString = new String(json);
                        try {
                            JSONObject jobj = new JSONObject(jsonString);
                            if (jobj.has("more_facts")) {
                                JSONArray array = jobj.getJSONArray("more_facts");
                                if ((array != null) && (array.length() > 0)) {
                                    for (int i=0; i<array.length(); i++) {
                                        JSONObject factObj = array.getJSONObject(i);
                                        InconvenientFact fact = new InconvenientFact(factObj, true);
                                        _facts.add(fact);
                                        Integer index = fact.getIndex();
                                        _factIndexes.add(index);
                                        _factsMap.put(index, fact);
                                    }
                                    IALogger.logDebug("FactManager: total facts including purchased: " + _facts.size());
                                }
                                else
                                    IALogger.logError("purchased facts array == null or is zero-length");
                            }
                            else
                                IALogger.logError("purchased JSON does not contain correct root object");
                        }
                        catch (Exception e) {
                            IALogger.logError("Error parsing purchased facts", e);
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
                IALogger.logDebug("FactManager: purchased JSON file does not exist in sandbox");
        }
    }

    /**
     * Rebuilds _facts in ascending index order from the map. An index with no map entry is logged
     * and skipped, and if nothing matches, the old list is kept.
     */
    private void sortFacts() {
        Collections.sort(_factIndexes);
        Vector<InconvenientFact> newArray = new Vector<InconvenientFact>();
        for (int i=0; i<_factIndexes.size(); i++) {
           Integer index = _factIndexes.elementAt(i);
            if (_factsMap.containsKey(index)) {
                InconvenientFact fact = _factsMap.get(index);
                newArray.add(fact);
            } else
                IALogger.logError("FactManager: factsMap does not contain key[" + index + "] but it should!");
        } // end for
        if (newArray.size() > 0)
            _facts = new Vector<InconvenientFact>(newArray);
    }

    /**
     * Reads a whole file from app-private storage into a byte array, or returns null if opening or
     * reading throws.
     */
    private byte[] retrieveBytes(String filename) {
        FileInputStream fis = null;
        byte[] retBytes = null;
        try {
            fis = _activity.openFileInput(filename);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            // available() only decides whether to enter the loop; after that, the value read
            // returns ends it. A 2500-byte file reads 1024, 1024 and 452 bytes, then -1 stops the
            // loop. An empty file gives an empty array.
            int len = fis.available();
            while(len > 0) {
                len = fis.read(buffer, 0, bufferSize);
                if(len > 0)
                    byteBuffer.write(buffer, 0, len);
            }
            retBytes = byteBuffer.toByteArray();
        }
        catch (Exception e) {
            IALogger.logError("unable to retrieve bytes from file [" + filename +"]", e);
            e.printStackTrace();
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (Exception e) {
                    IALogger.logError("exception thrown trying to close FileInputStream", e);
                    e.printStackTrace();
                }
            }
        }
        return retBytes;
    }

    /**
     * Parses the bundled JSON, reads both totals and appends each free fact to the three
     * structures after any purchased ones already there. Only a non-empty facts array marks the
     * manager initialized; then owned purchases are merged, the list is sorted and observers
     * receive the manager itself. A missing key or a parse error is caught and logged and leaves
     * _initialized false, so getFirstFact can trigger another load.
     */
    private synchronized void generateFactsFromJson() {

        IALogger.logDebug("FactManager: generateFactsFromJson start. already have facts[" + _facts.size() + "] indexes[" + _factIndexes.size() + "] from purchased");
        try {
            JSONObject jobj = new JSONObject(_factsJson);
            if (jobj.has(INCONVENIENT_FACTS_ROOT)) {

                _maxFreeFacts = jobj.getInt(INCONVENIENT_FACTS_TOTAL_FREE);
                _maxFacts = jobj.getInt(INCONVENIENT_FACTS_TOTAL);
                JSONArray array = jobj.getJSONArray(INCONVENIENT_FACTS_ROOT);
                if ((array != null) && (array.length() > 0)) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject factObj = array.getJSONObject(i);
                        InconvenientFact fact = new InconvenientFact(factObj, false);
                        _facts.add(fact);
                        Integer index = fact.getIndex();
                        _factsMap.put(index, fact);
                        _factIndexes.add(index);
                    }
                    IALogger.logDebug("FactManager: loaded free facts[" + _facts.size() + "]");

                    _initialized = true;

                    IALogger.logDebug("FactManager: total facts[" + _facts.size() + "] factIndexes[" + _factIndexes.size() + "] factsMap[" + _factsMap.size() + "]");
                    // Merging happens before sorting so that the final order covers purchased
                    // facts too.
                    if (purchasedFactsAvailable()) {
                        IALogger.logDebug("FactManager.generateFactsFromJson: updating with purchased facts");
                        updateFactsWithPurchased();
                    }

                    IALogger.logDebug("FactManager: sorting fact indexes");
                    sortFacts();
                    // Observable delivers to observers only after setChanged, so that call must
                    // come before notifyObservers.
                    setChanged();
                    notifyObservers(this);
                    clearChanged();
                    IALogger.logDebug("FactManager.generateFactsFromJson: notifying observers of available facts: " + _facts.size());

                    IALogger.logDebug("loaded [" + _facts.size() + "] inconvenient facts");
                } else
                    IALogger.logError("facts array failure, null or zero length");
            } else
                IALogger.logError("JSON does not contain correct root object");
        }
        catch (Exception e) {
            IALogger.logError("Exception thrown processing JSON", e);
        }
    }

    /**
     * Creates a new PurchaseManager on each call and returns whether it reports that all facts
     * were purchased.
     */
    private boolean purchasedFactsAvailable()
    {
        boolean ret = false;
        PurchaseManager pm = new PurchaseManager(_activity);
        if (pm.userPurchasedAllFacts()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Merges the facts held by the purchase completion manager into the map, rebuilds the index
     * list from the map's keys and the fact list in ascending index order, and then notifies
     * observers with FACTS_UPDATED_WITH_PURCHASE. Unless that manager is initialized and has both
     * the purchased JSON and the images, it only logs. Because the indexes come from map keys,
     * each index appears once after the rebuild.
     */
    public synchronized void updateFactsWithPurchased()
    {
        if (PurchaseCompletionManager.instance.initialized() &&
                PurchaseCompletionManager.instance.purchasedJsonExists() &&
                PurchaseCompletionManager.instance.purchasedImagesExist()) {
            Vector<InconvenientFact> purchased = PurchaseCompletionManager.instance.getPurchasedFacts();

            IALogger.logDebug("FactManager: updating free facts with purchased - free[" + _factsMap.size() + "] purchased[" + purchased.size() + "]");

            // purchased facts may add new indexes to the map
            for (InconvenientFact fact : purchased) {
                // a purchased fact replaces any fact already stored at the same index
                Integer index = fact.getIndex();
                _factsMap.put(index, fact);
            }
            IALogger.logDebug("FactManager: after taking in purchased facts, now have [" + _factsMap.size() + "]");

            // clear out current facts and refill now
            _facts.clear();
            _factIndexes.clear();
            for (Map.Entry<Integer, InconvenientFact> entry : _factsMap.entrySet())
                _factIndexes.add(entry.getKey());

            // sort the indexes, then rebuild the facts in that order
            IALogger.logDebug("FactManager: sorting [" + _factIndexes.size() + "] entries in factIndexes");
            Collections.sort(_factIndexes);

            IALogger.logDebug("FactManager: generating facts Vector following factIndexes sort");
            InconvenientFact fact;
            for (Integer index : _factIndexes) {
                fact = _factsMap.get(index);
                _facts.add(fact);
            }

            // These reads expect the map to hold at least one fact at this point.
            InconvenientFact firstFact = _facts.firstElement();
            InconvenientFact lastFact = _facts.lastElement();

            IALogger.logDebug("FactManager: first fact from facts: index[" + firstFact.getIndex() + "] fact[" + firstFact.getText() +"]");
            IALogger.logDebug("FactManager: last fact from facts:  index[" + lastFact.getIndex() + "] fact[" + lastFact.getText() +"]");
            IALogger.logDebug("FactManager: first index[" + _factIndexes.firstElement().toString() +"] last index[" + _factIndexes.lastElement().toString() +"]");
            IALogger.logDebug("FactManager: after update - now have [" + _facts.size() + "] facts");
            IALogger.logDebug("FactManager: after update - now have [" + _factIndexes.size() + "] factIndexes");

            IALogger.logDebug("FactManager: telling observers to update");
            setChanged();
            notifyObservers(FACTS_UPDATED_WITH_PURCHASE);
            clearChanged();
        }
        else {
            String msg = "FactManager: completion manager";
            boolean inited = PurchaseCompletionManager.instance.initialized();
            boolean json = PurchaseCompletionManager.instance.purchasedJsonExists();
            boolean img = PurchaseCompletionManager.instance.purchasedImagesExist();
            msg += ": initialized[" + (inited ? "yes" : "NO") + "] hasJson[" + (json ? "yes" : "NO") + "] hasImages[" + (img ? "yes" : "NO") + "]";
            IALogger.logDebug(msg);
        }
    }

    /**
     * Fills the array in _factIndexes order by looking each index up in the map, so it follows the
     * sorted index order. The array's length is taken from _facts.
     */
    public synchronized InconvenientFact[] getFactsArray() {
        InconvenientFact[] ret = new InconvenientFact[_facts.size()];
        InconvenientFact fact;
        for (int i=0; i<_factIndexes.size(); i++) {
            Integer index = _factIndexes.elementAt(i);
            fact = _factsMap.get(index);
            ret[i] = fact;
        }
        return ret;
    }

    /**
     * Matches on the fact's index, not on object identity, and wraps around at the end. With
     * indexes [1, 3, 5], current 5 gives i = 3, and 3 % 3 = 0 gives fact 1. A null or unknown
     * current fact returns the first fact. With no facts loaded it returns null.
     */
    public synchronized InconvenientFact getNextFact(InconvenientFact currentFact)
    {
        InconvenientFact ret = null;
        if ((_facts != null) && !_facts.isEmpty()) {
            ret = _facts.firstElement();
            if (currentFact != null) {
                for (int i=0; i<_factIndexes.size(); i++) {
                    Integer index = _factIndexes.elementAt(i);
                    int j = index.intValue();
                    if (j == currentFact.getIndex()) {
                        i++; // get the next one
                        int nextIndex = i % _factIndexes.size(); // make sure it doesn't go out of bounds
                        index = _factIndexes.elementAt(nextIndex);
                        ret = _factsMap.get(index);
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Wraps around at the start. With indexes [1, 3, 5], current 1 returns the last fact, 5. A
     * null or unknown current fact returns the first fact. With no facts loaded it returns null.
     */
    public synchronized InconvenientFact getPreviousFact(InconvenientFact currentFact) {
        InconvenientFact ret = null;
        if ((_facts != null) && !_facts.isEmpty()) {
            ret = _facts.firstElement();
            if (currentFact != null) {
                for (int i=0; i<_factIndexes.size(); i++) {
                    Integer index = _factIndexes.elementAt(i);
                    int j = index.intValue();
                    if (j == currentFact.getIndex()) {
                        i--;
                        if (i < 0) {
                            // When the current fact is at position 0, this returns the last fact
                            // in the list.
                            ret = _facts.lastElement();
                            break;
                        }
                        index = _factIndexes.elementAt(i);
                        ret = _factsMap.get(index);
                        break;
                    }
                }
            }
        }
        return ret;
    }

    public int getMaxFreeFacts() {
        return _maxFreeFacts;
    }

    public int getMaxFacts() {
        return _maxFacts;
    }

    /**
     * For example, totals of 100 and 20 give 80. Before the JSON loads, both totals are -1 and
     * this returns 0.
     */
    public int getNumberPurchaseableFacts() {
        return (_maxFacts - _maxFreeFacts);
    }

    /**
     * Parses the built-in fact only once. If parsing throws, _firstFreeFact stays null and the
     * next call tries again.
     */
    private void generateFirstFreeFact() {

        if (_firstFreeFact == null) {
            try {
                JSONObject jobj = new JSONObject(FIRST_FREE_FACT_JSON);
                _firstFreeFact = new InconvenientFact(jobj, false);
            } catch (Exception e) {
                IALogger.logError("exception thrown during creation of first free fact", e);
            }
        }
    }

}
