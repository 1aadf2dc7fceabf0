package unnamed;

/** A contact's name with one of its numbers (E.164). */
public class ContactNumber {
    private final String name;
    private final String number;

    public ContactNumber(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
