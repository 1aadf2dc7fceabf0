/*
 * Static helpers around ViewModelProvider.Factory. Each create variant first checks its parameters
 * with Checks.checkParameter. Depending on the variant, it then asks the factory to build the
 * class, maps a KClass to its Java class first, or delegates to the lifecycle library's
 * unsupported-creation path. factoryFrom builds a factory from initializers.
 */
package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.ViewModelInitializer;
import androidx.lifecycle.viewmodel.internal.ViewModelProviders;

public abstract class ViewModelFactories {
    public static ViewModel createWithClassExtras(ViewModelProvider.Factory factory, Class modelClass, CreationExtras extras) {
        Checks.checkParameter(modelClass, "modelClass");
        Checks.checkParameter(extras, "extras");
        // Creation uses the one-argument create, so the extras take part only in the check.
        return factory.create(modelClass);
    }

    public static ViewModel createUnsupported(ViewModelProvider.Factory factory, Class modelClass) {
        Checks.checkParameter(modelClass, "modelClass");
        // The factory is not called; the result comes from the library's unsupported-create
        // helper.
        return ViewModelProviders.INSTANCE.unsupportedCreateViewModel$lifecycle_viewmodel_release();
    }

    public static ViewModel createWithExtras(ViewModelProvider.Factory factory, KClass modelClass, CreationExtras extras) {
        Checks.checkParameter(modelClass, "modelClass");
        Checks.checkParameter(extras, "extras");
        // The KClass is mapped to its Java Class so the two-argument create can receive the
        // extras.
        return factory.create(ClassMappingKt.getJavaClass(modelClass), extras);
    }

    public static ViewModelProvider.Factory factoryFrom(ViewModelInitializer... initializers) {
        // Builds a factory from the given initializers through the Factory companion.
        return ViewModelProvider.Factory.Companion.from(initializers);
    }
}
