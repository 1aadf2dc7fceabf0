/*
 * Dependency-injection factory that builds a ProvidedDependency from a DependencyModule supplied
 * by a Provider. get fetches the module on each call and passes it to provide, which rejects a
 * null result through checkNotNullFromProvides.
 */
package unnamed;

import javax.inject.Provider;

public final class ProviderFactory implements Factory {
   public final Provider<DependencyModule> module;

   public ProviderFactory(Provider<DependencyModule> module) {
      this.module = module;
   }

   public static ProvidedDependency provide(DependencyModule module) {
      ProvidedDependency provided = DependencyProvisions.provide(module);
      return Preconditions.checkNotNullFromProvides(provided);
   }

   public static ProviderFactory create(Provider<DependencyModule> module) {
      return new ProviderFactory(module);
   }

   @Override
   public ProvidedDependency get() {
      return provide(this.module.get());
   }
}
