/*
 * Descriptor for a generated type that always reports itself as inline. Equality compares the
 * name, the inline flag, the parameter descriptor arrays and the element count, and then the name
 * and kind of each element in order. The hash is derived from the superclass hash.
 */
package unnamed;

import java.util.Arrays;

public final class InlineClassDescriptor extends GeneratedDescriptor {

    public final boolean inline;

    public InlineClassDescriptor(String name, PluginSerializer generatedSerializer) {
        super(name, generatedSerializer, 1);
        // The null checks come after the super call only because Java requires the super call to
        // be the first statement.
        Checks.checkParameterNotNull(name, "name");
        Checks.checkParameterNotNull(generatedSerializer, "generatedSerializer");
        this.inline = true;
    }

    @Override
    public boolean isInline() {
        return this.inline;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InlineClassDescriptor)) {
            return false;
        }
        // The names must match before anything else is compared, and any other type fails the
        // instanceof test above.
        if (Checks.areEqual(getName(), ((TypeDescriptor) other).getName())) {
            InlineClassDescriptor o = (InlineClassDescriptor) other;
            // Arrays.equals compares the parameter descriptors element by element, and the element
            // counts must match before the per-element loop runs.
            if (o.isInline() && Arrays.equals(getParameterDescriptors(), o.getParameterDescriptors()) && getElementCount() == ((TypeDescriptor) other).getElementCount()) {
                int i = 0;
                int iLength = getElementCount();
                // With zero elements the loop is skipped and the two descriptors count as equal.
                if (i < iLength) {
                    while (true) {
                        int idx = i;
                        i++;
                        // Each index must agree in both name and kind, so equal names with
                        // different kinds at index 0 already return false.
                        if (Checks.areEqual(getElementDescriptor(idx).getName(), ((TypeDescriptor) other).getElementDescriptor(idx).getName()) && Checks.areEqual(getElementDescriptor(idx).getKind(), ((TypeDescriptor) other).getElementDescriptor(idx).getKind())) {
                            if (i >= iLength) {
                                break;
                            }
                        } else {
                            return false;
                        }
                    }
                    return true;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is just the superclass hash times 31, so it depends only on what the superclass
        // includes in its hash.
        return super.hashCode() * 31;
    }
}
