package app.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the devices found on the local network. Nothing runs a scan, so it holds none.
 */
public class LanDeviceScanner {

    private final Set<String> devices = new LinkedHashSet<>();

    /**
     * Never null; empty when no device is held.
     */
    public String[] getDevices() {
        return devices.toArray(new String[0]);
    }
}
