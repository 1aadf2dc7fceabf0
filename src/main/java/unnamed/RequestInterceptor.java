/*
 * Interceptor that passes the chain and a flag, true for non-GET methods, to stream.k, then hands
 * that result with the request and stream to realChain.f.
 */
package unnamed;

public final class RequestInterceptor implements mj0 {

    public final fb1 client;

    public RequestInterceptor(fb1 client) {
        this.client = client;
    }

    @Override
    public ho1 a(mj0.a chain) {
        vl1 realChain = (vl1) chain;
        xn1 request = realChain.request();
        xc2 stream = realChain.g();
        // Extensive health checks are requested for anything but GET
        return realChain.f(request, stream, stream.k(chain, !request.f().equals("GET")));
    }
}
