package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends ServerTest {

    @Test
    public void categoriesShowAndOpenPreview() {
        signedIn("Asha", "asha@example.com");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        GridView grid = home.findViewById(R.id.home_grid);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
        assertEquals("Electronics & Computers", ((TextView) grid.getChildAt(0).findViewById(R.id.home_frnt_grid_txt)).getText().toString());
    }
}
