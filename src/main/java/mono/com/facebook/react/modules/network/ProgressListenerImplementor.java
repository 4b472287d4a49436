/*
 * Relays network progress reports, made of two longs and a boolean, to a managed handler through a
 * single native method. Static registration happens before any instance exists, and each exact
 * instance is bound to its managed peer when it is constructed.
 */
package mono.com.facebook.react.modules.network;

public class ProgressListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.modules.network.ProgressListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onProgress:(JJZ)V:GetOnProgress_JJZHandler:Com.Facebook.React.Modules.Network.IProgressListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Modules.Network.IProgressListenerImplementor, ReactNative.Droid", ProgressListenerImplementor.class, __md_methods);
	}


	public ProgressListenerImplementor ()
	{
		super ();
		if (this.getClass () == ProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Modules.Network.IProgressListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onProgress (long p0, long p1, boolean p2)
	{
		n_onProgress (p0, p1, p2);
	}

	private native void n_onProgress (long p0, long p1, boolean p2);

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
