/*
 * Runs the app as a user would open it: starts the shared catalog, launches MainActivity, then
 * builds Mods_Activity from the Intent it started and prints the titles of the first loaded page.
 * Nothing is asserted beyond titles() waiting for that load.
 */
package com.example.more;

import static org.robolectric.Shadows.shadowOf;

import com.example.more.main.Mods_Activity;
import com.example.more.sprast.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: the launcher under Robolectric, its host here, against the catalog stand-in; prints the list's titles.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppTest.startCatalog();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Mods_Activity mods = (Mods_Activity) Robolectric.buildActivity(Mods_Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppTest.titles(mods, null).forEach(System.out::println);
    }
}
