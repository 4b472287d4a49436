/*
 * Relays every image load attempt, with its Uri, to a managed listener in the Mono runtime.
 * Registration happens in the static block before any instance exists, and each call goes straight
 * to the native method.
 */
package mono.com.facebook.react.views.image;

public class GlobalImageLoadListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.views.image.GlobalImageLoadListener
{
	public static final String __md_methods = 
			"n_onLoadAttempt:(Landroid/net/Uri;)V:GetOnLoadAttempt_Landroid_net_Uri_Handler:Com.Facebook.React.Views.Image.IGlobalImageLoadListenerInvoker, ReactNative.Droid\n" +
			"";
	static {
		// Binds the native methods of this peer to their managed handlers
		mono.android.Runtime.register ("Com.Facebook.React.Views.Image.IGlobalImageLoadListenerImplementor, ReactNative.Droid", GlobalImageLoadListenerImplementor.class, __md_methods);
	}


	public GlobalImageLoadListenerImplementor ()
	{
		super ();
		// Only an exact instance activates this managed type, so a subclass can activate its own
		// managed counterpart instead of being paired twice.
		if (getClass () == GlobalImageLoadListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Views.Image.IGlobalImageLoadListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onLoadAttempt (android.net.Uri p0)
	{
		n_onLoadAttempt (p0);
	}

	private native void n_onLoadAttempt (android.net.Uri p0);

	/**
	 * Created lazily on the first added reference, so a peer that never receives one keeps it
	 * null.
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
