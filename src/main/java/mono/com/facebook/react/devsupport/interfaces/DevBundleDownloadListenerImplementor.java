/*
 * Bridges a developer-bundle download listener to managed code: each Java callback for failure,
 * progress or success passes its arguments unchanged to a private native method, which the Mono
 * runtime routes to a managed handler. The static initializer must run first to register the class
 * and its method table. After that, the constructor binds each new instance to its managed peer.
 * The reference list lets the runtime keep other Java objects reachable through this peer.
 */
package mono.com.facebook.react.devsupport.interfaces;

public class DevBundleDownloadListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.devsupport.interfaces.DevBundleDownloadListener
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry holds the native method name, its JNI signature, the handler
		// getter and the managed invoker type, separated by colons.
		__md_methods = 
			"n_onFailure:(Ljava/lang/Exception;)V:GetOnFailure_Ljava_lang_Exception_Handler:Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerInvoker, ReactNative.Droid\n" +
			"n_onProgress:(Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/Integer;)V:GetOnProgress_Ljava_lang_String_Ljava_lang_Integer_Ljava_lang_Integer_Handler:Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerInvoker, ReactNative.Droid\n" +
			"n_onSuccess:(Lcom/facebook/react/bridge/NativeDeltaClient;)V:GetOnSuccess_Lcom_facebook_react_bridge_NativeDeltaClient_Handler:Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerImplementor, ReactNative.Droid", DevBundleDownloadListenerImplementor.class, __md_methods);
	}


	public DevBundleDownloadListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class is activated here; a subclass instance skips this
		// call.
		if (this.getClass () == DevBundleDownloadListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onFailure (java.lang.Exception p0)
	{
		n_onFailure (p0);
	}

	private native void n_onFailure (java.lang.Exception p0);


	public void onProgress (java.lang.String p0, java.lang.Integer p1, java.lang.Integer p2)
	{
		n_onProgress (p0, p1, p2);
	}

	private native void n_onProgress (java.lang.String p0, java.lang.Integer p1, java.lang.Integer p2);


	public void onSuccess (com.facebook.react.bridge.NativeDeltaClient p0)
	{
		n_onSuccess (p0);
	}

	private native void n_onSuccess (com.facebook.react.bridge.NativeDeltaClient p0);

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
