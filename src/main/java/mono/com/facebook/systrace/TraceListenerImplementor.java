/*
 * Notifies a managed listener when tracing starts and when it stops, with both native methods
 * registered together from one table. Each Java callback maps one to one onto its native
 * counterpart, and the instance is tied to a managed peer when it is constructed.
 */
package mono.com.facebook.systrace;

public class TraceListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.systrace.TraceListener
{
	/**
	 * Two entries, one per callback, share the same invoker type; both use the ()V signature
	 * because neither takes arguments or returns a value.
	 */
	public static final String __md_methods = 
			"n_onTraceStarted:()V:GetOnTraceStartedHandler:Com.Facebook.Systrace.ITraceListenerInvoker, ReactNative.Droid\n" +
			"n_onTraceStopped:()V:GetOnTraceStoppedHandler:Com.Facebook.Systrace.ITraceListenerInvoker, ReactNative.Droid\n" +
			"";
	static {
		// Binds the native methods of this peer to their managed handlers
		mono.android.Runtime.register ("Com.Facebook.Systrace.ITraceListenerImplementor, ReactNative.Droid", TraceListenerImplementor.class, __md_methods);
	}


	public TraceListenerImplementor ()
	{
		super ();
		if (getClass () == TraceListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.Systrace.ITraceListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onTraceStarted ()
	{
		n_onTraceStarted ();
	}

	private native void n_onTraceStarted ();


	public void onTraceStopped ()
	{
		n_onTraceStopped ();
	}

	private native void n_onTraceStopped ();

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
