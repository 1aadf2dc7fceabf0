/*
 * Callback that receives a loaded list of contact names, each paired with one number.
 */
package unnamed;

public interface ContactNumbersCallback {
    void onNumbersLoaded(java.util.List<ContactNumber> numbers);
}
