package unnamed;

/** The contact picked in the rule form: name and number, like ContactNumber. */
public class ContactInfo extends ContactNumber {
    public ContactInfo(String name, String number) {
        super(name, number);
    }
}
