// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.errors;

/**
 * Carries the last error of an operation: a code and its detail lines. No error while the code is null.
 */
public class ErrorEx {
    private String error = null;
    private String[] details = new String[0];

    public void setError(String error, String... details) {
        this.error = error;
        this.details = details;
    }

    public String getError() {
        return error;
    }

    public void clearErrors() {
        error = null;
        details = new String[0];
    }

    @Override
    public String toString() {
        return error == null ? "" : error + " " + String.join(" ", details);
    }
}
