package com.example.more;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.more.main.Mods_Activity;
import com.example.more.sprast.MainActivity;

import catalog.CatalogServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static CatalogServer catalog;

    @BeforeClass
    public static void startCatalog() throws Exception {
        if (catalog == null) {
            catalog = new CatalogServer(0);
            System.setProperty("api.url", catalog.url);
        }
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // the titles of the rows that the list shows, once the catalog has answered
    static List<String> titles(Mods_Activity mods) throws InterruptedException {
        RecyclerView list = mods.findViewById(R.id.rv_main);
        idleUntil(() -> list.getAdapter() != null);
        shadowOf(getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_utem_mod)).getText().toString());
        }
        return titles;
    }

    @Test
    public void launcherOpensTheList() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.more");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(Mods_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void listShowsTheAddons() throws Exception {
        Mods_Activity mods = Robolectric.buildActivity(Mods_Activity.class).setup().get();
        assertEquals(List.of("Sky Castle", "Robot Pets", "Furniture Set"), titles(mods));
    }
}
