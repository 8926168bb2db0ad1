/*
 * Saves a player definition, clears the framework's cache of loaded preference files through
 * reflection, runs LocalStore.init again and checks that the value is read back from disk.
 */
package com.bravovio.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bravovio.player.PlayerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class LocalStoreTest {

    @Test
    public void chosenDefinitionSurvivesARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlayerPreferences.setPlayerDefinition(2);

        // a new process: the framework forgets every loaded preferences file and reads them from disk
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        // init runs after the cache is cleared, so whatever it loads comes from the stored file.
        LocalStore.init(context);

        assertEquals(2, PlayerPreferences.getPlayerDefinition());
    }
}
