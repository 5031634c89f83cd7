package com.sollaren.mcomet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollaren.ui.component.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The application is the manifest's MainApp, created as Android would.
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void mainMenuLayoutInflatesWithItsLabels() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.main_menu_activity, null);
        GridLayout grid = (GridLayout) root.findViewById(R.id.buttonGrid);
        // MainMenuActivity hides a button through its cell: orders sits two levels below the grid.
        ImageButton orders = (ImageButton) root.findViewById(R.id.ordersButton);
        ViewGroup cell = (ViewGroup) orders.getParent().getParent();
        assertSame(grid, cell.getParent());
        assertEquals("Orders", ((TextView) cell.getChildAt(1)).getText().toString());
        assertEquals("Setup", ((TextView) ((ViewGroup) root.findViewById(R.id.setupButton).getParent())
                .getChildAt(1)).getText().toString());
        assertEquals(13, grid.getChildCount());
    }
}
