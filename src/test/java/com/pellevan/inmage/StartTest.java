/*
 * Checks that launching MainActivity through Robolectric's full setup lifecycle puts a
 * CameraFragment in the container.
 */
package com.pellevan.inmage;

import static org.junit.Assert.assertTrue;

import com.pellevan.inmage.camera.CameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void startShowsTheCameraPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFragment);
    }
}
