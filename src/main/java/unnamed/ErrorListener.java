package unnamed;

/**
 * Told about errors met while working on files, such as a failed connection.
 */
public interface ErrorListener {
    void showError(String message);
}
