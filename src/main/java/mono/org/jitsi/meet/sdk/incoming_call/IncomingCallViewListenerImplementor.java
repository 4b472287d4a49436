/*
 * Forwards answered and declined incoming-call events from Java to managed code on the Mono
 * runtime. Static registration binds the native methods, the constructor activates the managed
 * peer, and each callback hands its Map to the matching native method.
 */
package mono.org.jitsi.meet.sdk.incoming_call;

public class IncomingCallViewListenerImplementor
	implements
		mono.android.IGCUserPeer,
		org.jitsi.meet.sdk.incoming_call.IncomingCallViewListener
{
	public static final String __md_methods;
	static {
		// The table has two entries, one for each native method declared below; a method without
		// an entry has no managed handler to bind to.
		__md_methods = 
			"n_onIncomingCallAnswered:(Ljava/util/Map;)V:GetOnIncomingCallAnswered_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.Incoming_call.IIncomingCallViewListenerInvoker, JitsiMeetSDK.Droid\n" +
			"n_onIncomingCallDeclined:(Ljava/util/Map;)V:GetOnIncomingCallDeclined_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.Incoming_call.IIncomingCallViewListenerInvoker, JitsiMeetSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("Org.Jitsi.Meet.Sdk.Incoming_call.IIncomingCallViewListenerImplementor, JitsiMeetSDK.Droid", IncomingCallViewListenerImplementor.class, __md_methods);
	}


	public IncomingCallViewListenerImplementor ()
	{
		super ();
		// The managed peer is activated only for exact instances of this class, so subclasses skip
		// this call.
		if (getClass () == IncomingCallViewListenerImplementor.class)
			mono.android.TypeManager.Activate ("Org.Jitsi.Meet.Sdk.Incoming_call.IIncomingCallViewListenerImplementor, JitsiMeetSDK.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onIncomingCallAnswered (java.util.Map p0)
	{
		n_onIncomingCallAnswered (p0);
	}

	private native void n_onIncomingCallAnswered (java.util.Map p0);


	public void onIncomingCallDeclined (java.util.Map p0)
	{
		n_onIncomingCallDeclined (p0);
	}

	private native void n_onIncomingCallDeclined (java.util.Map p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first call and grows by one entry each time; duplicates are kept.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
