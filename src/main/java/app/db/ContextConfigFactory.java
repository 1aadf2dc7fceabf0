/*
 * Supplies ContextConfig objects to a dependency-injection graph. The constructor stores three
 * providers. Each get() pulls a fresh value from each one and passes them to newInstance, so
 * nothing is cached between calls.
 */
package app.db;

import android.content.Context;

import inject.Factory;

import javax.inject.Provider;

public final class ContextConfigFactory implements Factory<ContextConfig> {
    public final Provider<Context> contextProvider;
    public final Provider<Integer> intProvider;
    public final Provider<String> stringProvider;

    /**
     * The int provider comes last here and in create, after the string provider, even though the
     * fields list it second.
     */
    public ContextConfigFactory(Provider<Context> contextProvider, Provider<String> stringProvider, Provider<Integer> provider) {
        this.contextProvider = contextProvider;
        this.stringProvider = stringProvider;
        this.intProvider = provider;
    }

    public static ContextConfigFactory create(Provider<Context> provider, Provider<String> provider2, Provider<Integer> provider3) {
        return new ContextConfigFactory(provider, provider2, provider3);
    }

    public static ContextConfig newInstance(Context context, String str, int i) {
        return new ContextConfig(context, str, i);
    }

    @Override
    public ContextConfig get() {
        // Unboxing means a null Integer from intProvider throws NullPointerException here.
        return newInstance(this.contextProvider.get(), this.stringProvider.get(), this.intProvider.get().intValue());
    }
}
