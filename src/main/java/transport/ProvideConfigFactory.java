/*
 * Supplies a Config built by ConfigProvidesModule.createConfig from the Clock its single provider
 * returns.
 */
package transport;

import di.Factory;
import di.Preconditions;
import scheduling.Config;
import time.Clock;

import javax.inject.Provider;

public final class ProvideConfigFactory implements Factory {
    private final Provider provider;

    public ProvideConfigFactory(
            Provider provider) {
        this.provider = provider;
    }

    public static Config provideConfig(Clock eventClock) {
        // The result passes through Preconditions.checkNotNull with a message saying null may not
        // be returned, then is cast to Config.
        return (Config) Preconditions.checkNotNull(
                ConfigProvidesModule.createConfig(eventClock),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideConfigFactory create(
            Provider provider) {
        return new ProvideConfigFactory(provider);
    }

    @Override
    public Config get() {
        return provideConfig((Clock) provider.get());
    }
}
