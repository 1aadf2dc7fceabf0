/*
 * List descriptor named kotlin.collections.ArrayList; the element descriptor reaches the base
 * constructor before its null check runs.
 */
package unnamed;

public final class ArrayListSerialDescriptor extends ListDescriptorBase {

    public ArrayListSerialDescriptor(ElementDescriptor elementDesc) {
        super(elementDesc, null);
        ParamChecks.checkParameter(elementDesc, "elementDesc");
    }

    @Override
    public String serialName() {
        return "kotlin.collections.ArrayList";
    }
}
