// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.errors;

/**
 * Carries the last error of an operation: its code (the detail lines are for people). No error
 * while the code is null.
 */
public class ErrorEx {
    private String error = null;

    public void setError(String error, String... details) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public void clearErrors() {
        error = null;
    }
}
