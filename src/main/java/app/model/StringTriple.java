/*
 * Holds three strings plus a confirmed flag that callers toggle through setConfirmed. The strings
 * are fixed by the constructor and have no setters, though the public fields can still be assigned
 * directly.
 */
package app.model;

public class StringTriple {
    public boolean confirmed;
    public String firstValue;
    public String secondValue;
    public String thirdValue;

    /**
     * confirmed is not set here, so every new triple starts unconfirmed (false).
     */
    public StringTriple(String firstValue, String secondValue, String thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    public String getSecondValue() {
        return this.secondValue;
    }

    public String getFirstValue() {
        return this.firstValue;
    }

    public String getThirdValue() {
        return this.thirdValue;
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
