/*
 * Result that is never empty and carries one Payload set at construction. toString keeps Object's
 * default form.
 */
package unnamed;

public final class ValueHolder implements Result {
    public final Payload value;

    public ValueHolder(Payload value){
        this.value = value;
    }
    @Override
    public Payload getValue() {
        return this.value;
    }
    @Override
    public boolean isEmpty() {
        return false;
    }
    @Override
    public String toString() {
        return super.toString();
    }
}
