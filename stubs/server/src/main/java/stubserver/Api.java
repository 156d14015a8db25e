package stubserver;

/** Part of the small stand-in back end (stubs/server). One area of the back end (login, account, catalogue, ...): registers its paths' handlers. */
public interface Api {
    void register(StubServer s);
}
