/*
 * Callback for a Request that ends either with a thrown error or with a CloudCall response.
 */
package unnamed;

public interface ResultCallback2 {
    public void onError(Request request, Throwable exception);
    public void onSuccess(Request request, CloudCall response);
}
