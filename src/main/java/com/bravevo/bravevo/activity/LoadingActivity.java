/*
 * Shows a progress bar while it starts the fact manager, sets up billing through a purchase
 * manager and prepares the reduction table. It observes the purchase manager. When that manager
 * notifies its observers, this activity stops observing and opens the main screen. The main screen
 * is opened only from that notification, never directly from onCreate.
 */
package com.bravevo.bravevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.InconvenientMainActivity;
import com.bravevo.bravevo.R;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.MagiccReductions;
import com.bravevo.bravevo.util.PurchaseManager;

import java.util.Observable;
import java.util.Observer;

public class LoadingActivity extends AppCompatActivity implements Observer {
    private PurchaseManager mPurchaseManager;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        mProgressBar = findViewById(R.id.indeterminateBar);

        // loading fact flow
        IALogger.logDebug("LoadingActivity.onCreate: creating FactManager");
        final FactManager factManager = FactManager.getInstance();
        // The fact manager is a shared singleton, so facts loaded here are the same ones later
        // read by other activities such as the source screen.
        factManager.initialize(this);

        // get a purchase manager and observe it; the main activity is started once it notifies us
        mPurchaseManager = new PurchaseManager(this);
        // Registering before initializeBilling and launchPurchaseFlow means a notification raised
        // during either call still reaches update.
        mPurchaseManager.addObserver(this);
        IALogger.logDebug("LoadingActivity.onCreate: telling purchase manager to initialize billing");
        mPurchaseManager.initializeBilling();

        IALogger.logDebug("LoadingActivity.onCreate: calling PurchaseManager.launchPurchaseFlow");
        mPurchaseManager.launchPurchaseFlow();


        MagiccReductions.instance.initialize(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof PurchaseManager) {
            IALogger.logDebug("LoadingActivity.update: removing our observing");
            // Unsubscribing first means a later notification from the same manager cannot start
            // the main activity a second time.
            mPurchaseManager.deleteObserver(this);

            IALogger.logDebug("LoadingActivity.update: launching main activity");
            Intent intent = new Intent(this, InconvenientMainActivity.class);
            startActivity(intent);
        }
    }
}
