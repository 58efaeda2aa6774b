// Stand-in for the SDK's server (the real one, a game server with sign-in and billing, cannot be
// had here): a refused request.
package standin;

/** A refused request: answered with HTTP 200 and {"ret": ret, "message": message}. */
final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int ret;

    Fail(String message) {
        this(0, message);
    }

    Fail(int ret, String message) {
        super(message);
        this.ret = ret;
    }
}
