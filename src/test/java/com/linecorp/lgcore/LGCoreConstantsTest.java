/*
 * Checks that LGCoreConstants reports its version, and that with the device locale set to French
 * Canada by the qualifiers it takes country "CA" and language "fr" from that locale.
 */
package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LGCoreConstantsTest {
    @Test
    @Config(qualifiers = "fr-rCA")
    public void versionAndTheDeviceLocalesCodes() {
        assertEquals("0.6.5.160", LGCoreConstants.getVersion());
        assertEquals("CA", LGCoreConstants.countryCode);
        assertEquals("fr", LGCoreConstants.languageCode);
    }
}
