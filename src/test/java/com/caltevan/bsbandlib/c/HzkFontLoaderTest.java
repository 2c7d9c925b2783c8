package com.caltevan.bsbandlib.c;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HzkFontLoaderTest {

    private static String row(byte[][] grid, int row, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int col = from; col < to; col++) {
            sb.append(grid[row][col] == 1 ? '#' : '.');
        }
        return sb.toString();
    }

    @Test
    public void chineseAndAsciiGlyphsSideBySide() {
        HzkFontLoader loader = new HzkFontLoader(RuntimeEnvironment.getApplication());
        byte[][] grid = loader.renderString("中A");
        assertEquals(16, grid.length);
        assertEquals(24, grid[0].length);
        // 中: the centre stroke runs through every row; the box top is row 4.
        for (int r = 0; r < 16; r++) {
            assertEquals(1, grid[r][7]);
        }
        assertEquals("..###########...", row(grid, 4, 0, 16));
        assertEquals("..#....#....#...", row(grid, 5, 0, 16));
        // A: empty on top, the bar on row 9.
        assertEquals("........", row(grid, 3, 16, 24));
        assertEquals("...##...", row(grid, 4, 16, 24));
        assertEquals(".######.", row(grid, 9, 16, 24));

        byte[][] next = loader.renderString("A");
        assertEquals(8, next[0].length);
        assertEquals(".######.", row(next, 9, 0, 8));
    }

    @Test
    public void unreadableGlyphsGiveNullWithoutKillingTheWorker() {
        HzkFontLoader loader = new HzkFontLoader(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return Resources.getSystem(); // no font assets
            }
        });
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            assertNull(loader.renderString("中A"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
