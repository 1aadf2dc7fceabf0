/*
 * Wraps an upstream Flow and forwards collect and getValue to it unchanged. The fuse method goes
 * through ChannelFlows.fuse and passes this wrapper as the flow to fuse.
 */
package unnamed;

public final class DelegatingFlow implements Flow, Flow2, Source {
    public final CoroutineContext context;

    public final Flow upstream;

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        return this.upstream.collect(collector,continuation);
    }

    @Override
    public Object getValue() {
        return this.upstream.getValue();
    }

    @Override
    public Flow2 fuse(Coroutine coroutine, int i, Kind kind) {
        return ChannelFlows.fuse(this,coroutine,i,kind);
    }

    /**
     * Takes the flow first and the context second, the reverse of the field order.
     */
    public DelegatingFlow(Flow flow, CoroutineContext coroutineContext) {
        this.context = coroutineContext;
        this.upstream = flow;
    }
}
