package com.google.common.graph;

import com.google.common.base.Function;

public final class f implements Function {
    public final int c;
    public final Object f;
    public final Object d;

    /**
     * Kind selects the branch in apply; graph must then be a Network for kind 0 and a ValueGraph
     * otherwise, or the cast throws ClassCastException.
     */
    public f(Object graph, Object node, int kind) {
        this.c = kind;
        this.f = graph;
        this.d = node;
    }

    @Override // com.google.common.base.Function
    public final Object apply(Object element) {
        // kind 0 looks up in a network, any other kind in a value graph
        switch (this.c) {
            case 0:
                return ImmutableNetwork.a((Network) this.f, this.d, element);
            default:
                return ImmutableValueGraph.a((ValueGraph) this.f, this.d, element);
        }
    }
}
