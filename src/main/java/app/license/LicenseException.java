/*
 * Checked exception that carries a numeric error code along with its message.
 */
package app.license;

public class LicenseException extends Exception {
    private int errorCode;

    public LicenseException() {
    }

    public LicenseException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }
}
