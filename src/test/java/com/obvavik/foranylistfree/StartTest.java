package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTest
{
    @Test
    public void launcherOpensTheMainList()
    {
        guideDone();
        Activity screen = launch();
        assertTrue(screen instanceof MainActivity);
    }

    @Test
    public void aNoteTypedIsAdded()
    {
        guideDone();
        Activity main = launch();
        type(main, R.id.etItem3, "Milk");
        click(main, R.id.bUpdate3);
        type(main, R.id.etItem3, "   ");
        click(main, R.id.bUpdate3);
        assertEquals("[Milk]", names(0).toString());
    }
}
