/*
 * Checks that getCheckServerUrl returns a known address unchanged and maps an unknown or empty
 * address to EnvUrl.PUBLIC.
 */
package cn.org.bjca.wcert.ywq.extend;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvUrlTest {

    @Test
    public void checkServerUrlKeepsKnownAddressesAndFallsBackToPublic() {
        assertEquals(EnvUrl.TEST_DOMAIN, EnvUrl.getCheckServerUrl(EnvUrl.TEST_DOMAIN));
        assertEquals(EnvUrl.PUBLIC, EnvUrl.getCheckServerUrl("http://other.example/"));
        assertEquals(EnvUrl.PUBLIC, EnvUrl.getCheckServerUrl(""));
    }
}
