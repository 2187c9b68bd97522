/*
 * Keeps hardware and software providers in two separate lists, in the order they were added.
 * Adding the same provider twice keeps both entries.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.List;

/** The key sources a ProviderManager is built from: hardware (PKCS#11) and software (key files) providers. */
public class ProvidersDescription {
    private final List<HardwareProvider> hardwareProviders = new ArrayList<HardwareProvider>();
    private final List<SoftwareProvider> softwareProviders = new ArrayList<SoftwareProvider>();

    public void addProvider(HardwareProvider provider) {
        hardwareProviders.add(provider);
    }

    public void addProvider(SoftwareProvider provider) {
        softwareProviders.add(provider);
    }

    /**
     * Each call builds a new array, so changing the array leaves the list unchanged. The providers
     * in it are the same objects that were added.
     */
    public HardwareProvider[] getHardwareProviders() {
        return hardwareProviders.toArray(new HardwareProvider[0]);
    }

    public SoftwareProvider[] getSoftwareProviders() {
        return softwareProviders.toArray(new SoftwareProvider[0]);
    }
}
