/*
 * Checks that MainActivity's onCreate puts GaltelioWebViewClient on the bridge and that all three
 * plugins can be found under their names.
 */
package in.galtelio.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsBridgeClientAndPlugins() {
        Bridge bridge = Page.open().getBridge();
        assertTrue(bridge.getWebViewClient() instanceof GaltelioWebViewClient);
        assertNotNull(bridge.getPlugin("GaltelioPush"));
        assertNotNull(bridge.getPlugin("GaltelioPlay"));
        assertNotNull(bridge.getPlugin("GaltelioApp"));
    }
}
