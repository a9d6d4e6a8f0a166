package unnamed;

/** The client that a register callback's binder stub (RegisterCallbackStub) answers for. */
public interface RegistrationClient {
}
