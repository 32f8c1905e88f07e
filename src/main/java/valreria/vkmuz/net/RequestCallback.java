/*
 * Outcome callbacks for timed requests: an error with a reason, or success.
 */
package valreria.vkmuz.net;

public interface RequestCallback {
    public void onRequestError(String reason);

    public void onRequestSucces();
}
