/*
 * Provider that hands out the binding set built by a BindingModule, and rejects a null set through
 * Dagger's provides-method check.
 */
package ads.nativead.bridge;

import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

public final class BindingSetFactory implements Provider {
    public final BindingModule source;

    public BindingSetFactory(BindingModule bindingModule) {
        source = bindingModule;
    }

    public static BindingSetFactory create(BindingModule bindingModule) {
        return new BindingSetFactory(bindingModule);
    }

    @Override
    public final Object get() {
        Set<BindingKey<Binding>> bindings = source.getBindings();
        // Throws if the module returned null, so callers of get never receive null.
        Preconditions.checkNotNullFromProvides(bindings);
        return bindings;
    }
}
