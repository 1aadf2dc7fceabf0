/*
 * Static entry points that each forward to one factory, chosen once when the class initialises.
 */
package unnamed;

public abstract class ReflectionFacade {

    public static final ReflectionFactory factory;
    /**
     * A shared zero-length ClassHandle array.
     */
    public static final ClassHandle[] EMPTY_CLASSES = new ClassHandle[0];

    static {
        // Tries to create kotlin.reflect.jvm.internal.ReflectionFactoryImpl by name. If that class
        // is missing, cannot be instantiated or accessed, or is not a ReflectionFactory, the
        // caught exception leaves factory0 null. A plain ReflectionFactory is then used, so
        // factory is never null.
        ReflectionFactory factory0 = null;
        try {
            factory0 = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        }
        if (factory0 == null) factory0 = new ReflectionFactory();
        factory = factory0;
    }

    public static TypeHandle typeOf(TypeSource typeParameter) {
        return factory.a(typeParameter);
    }

    public static ClassHandle getOrCreateKotlinClass(Class jClass) {
        return factory.b(jClass);
    }

    public static PackageHandle getOrCreateKotlinPackage(Class jClass) {
        // Package lookups always pass an empty string as the second argument.
        return factory.c(jClass, "");
    }

    public static FunctionHandle function(FunctionRef reference) {
        return factory.d(reference);
    }

    public static Property0Handle property0(Property0Ref reference) {
        return factory.e(reference);
    }

    public static Property1Handle property1(Property1Ref reference) {
        return factory.f(reference);
    }

    public static Property2Handle property2(Property2Ref reference) {
        return factory.g(reference);
    }

    public static MutableProperty0Handle mutableProperty0(MutableProperty0Ref reference) {
        return factory.h(reference);
    }

    public static String renderType(RenderableType type) {
        return factory.i(type);
    }

    public static String renderLambdaToString(LambdaRef lambda) {
        return factory.j(lambda);
    }
}
