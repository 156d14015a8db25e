package stubserver;

/** One area of the back end (login, account, catalogue, ...): registers its paths' handlers. */
public interface Api {
    void register(StubServer s);
}
