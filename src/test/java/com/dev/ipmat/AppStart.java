package com.dev.ipmat;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The app's start here (README): starts the server stand-in, opens the launcher activity
 * MainActivity and every activity it goes on to start, then prints the screen it ends on.
 * Not a test: surefire leaves it out unless it is asked for by name.
 */
public class AppStart extends Hosted {
    @Test
    public void start() throws Exception {
        Activity screen = open(MainActivity.class);
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        System.out.println("=== ipmat is on " + screen.getClass().getSimpleName()
                + " (API " + MainActivity.apiHost + ", images " + MainActivity.S3Host + ")");
        for (String text : texts(screen)) {
            System.out.println("  | " + text.replace("\n", "\n  | "));
        }
    }
}
