/*
 * Checks under Robolectric that a newly built SoundPoolPlayer returns true from play with true and
 * two 1f arguments, and that stop can follow it.
 */
package com.samsung.sound.player;

import static org.junit.Assert.assertTrue;

import com.sollaren.mcomet.DataTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sound pool player: a new one plays and stops. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class DevicesSoundPlayerTest {
    @Test
    public void aNewPlayerPlaysAndStops() {
        SoundPoolPlayer player = new SoundPoolPlayer();
        assertTrue(player.play(true, 1f, 1f));
        player.stop();
    }
}
