package com.bravevo.bravevo;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher under Robolectric, follows it to the screen it opens and prints
 * what that screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.reset();
        InconvenientMainActivity main = AppDriver.startMain();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Title: " + ((TextView) main.findViewById(R.id.inconvenient_title)).getText());
        System.out.println("Purchase: " + ((TextView) main.findViewById(R.id.inconvenient_purchase)).getText());
    }
}
