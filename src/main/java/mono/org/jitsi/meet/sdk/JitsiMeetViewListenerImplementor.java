/*
 * Forwards Jitsi Meet view listener callbacks from Java to managed .NET code on the Mono runtime.
 * The static block registers the managed type and its method table before any instance exists. The
 * constructor then activates the matching managed peer, and each callback passes its Map unchanged
 * to a native method bound through that table.
 */
package mono.org.jitsi.meet.sdk;

public class JitsiMeetViewListenerImplementor
	implements
		mono.android.IGCUserPeer,
		org.jitsi.meet.sdk.JitsiMeetViewListener
{
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives a native method name, its JNI signature (one Map
		// argument, void return), a managed handler getter and the invoker type that holds it.
		__md_methods = 
			"n_onConferenceJoined:(Ljava/util/Map;)V:GetOnConferenceJoined_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerInvoker, JitsiMeetSDK.Droid\n" +
			"n_onConferenceTerminated:(Ljava/util/Map;)V:GetOnConferenceTerminated_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerInvoker, JitsiMeetSDK.Droid\n" +
			"n_onConferenceWillJoin:(Ljava/util/Map;)V:GetOnConferenceWillJoin_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerInvoker, JitsiMeetSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerImplementor, JitsiMeetSDK.Droid", JitsiMeetViewListenerImplementor.class, __md_methods);
	}


	public JitsiMeetViewListenerImplementor ()
	{
		super ();
		// The managed peer is activated here only when the object is exactly this class; for a
		// subclass the call is skipped.
		if (getClass () == JitsiMeetViewListenerImplementor.class)
			mono.android.TypeManager.Activate ("Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerImplementor, JitsiMeetSDK.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onConferenceJoined (java.util.Map p0)
	{
		n_onConferenceJoined (p0);
	}

	private native void n_onConferenceJoined (java.util.Map p0);


	public void onConferenceTerminated (java.util.Map p0)
	{
		n_onConferenceTerminated (p0);
	}

	private native void n_onConferenceTerminated (java.util.Map p0);


	public void onConferenceWillJoin (java.util.Map p0)
	{
		n_onConferenceWillJoin (p0);
	}

	private native void n_onConferenceWillJoin (java.util.Map p0);

	/**
	 * This list stays null until the first reference is added.
	 */
	private java.util.ArrayList refList;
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
