/*
 * Callback that receives one loaded contact, its name and number, as ContactInfo.
 */
package unnamed;

public interface ContactCallback {
    void onContactLoaded(ContactInfo contact);
}
