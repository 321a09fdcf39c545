// Stand-in for the unserved ad SDK: the module that provides the binding set.
package ads.nativead.bridge;

import java.util.Set;

public interface BindingModule {
    Set<BindingKey<Binding>> getBindings();
}
