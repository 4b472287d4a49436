// Stand-in for the Xamarin (Mono) runtime, which can't run here: the peer interface that each
// Java callable wrapper implements so that the runtime can keep its references.
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
