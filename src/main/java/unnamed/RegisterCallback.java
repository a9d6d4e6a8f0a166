package unnamed;

/** Told the outcome of a registration: the token on success, the status's exception on failure. */
public interface RegisterCallback {
    void onSuccess(String token);

    void onFailure(Exception error);
}
