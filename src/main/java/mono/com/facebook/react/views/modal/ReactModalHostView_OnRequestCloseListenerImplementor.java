/*
 * Passes a modal host's close request, with the dialog that raised it, to a managed handler
 * through the Mono runtime. Loading the class registers the native method, constructing an
 * instance activates the matching managed peer, and onRequestClose forwards its argument
 * unchanged.
 */
package mono.com.facebook.react.views.modal;

public class ReactModalHostView_OnRequestCloseListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.views.modal.ReactModalHostView.OnRequestCloseListener
{
	public static final String __md_methods = 
			"n_onRequestClose:(Landroid/content/DialogInterface;)V:GetOnRequestClose_Landroid_content_DialogInterface_Handler:Com.Facebook.React.Views.Modal.ReactModalHostView/IOnRequestCloseListenerInvoker, ReactNative.Droid\n" +
			"";
	static {
		// Binds the native methods of this peer to their managed handlers
		mono.android.Runtime.register ("Com.Facebook.React.Views.Modal.ReactModalHostView+IOnRequestCloseListenerImplementor, ReactNative.Droid", ReactModalHostView_OnRequestCloseListenerImplementor.class, __md_methods);
	}


	public ReactModalHostView_OnRequestCloseListenerImplementor ()
	{
		super ();
		if (getClass () == ReactModalHostView_OnRequestCloseListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Views.Modal.ReactModalHostView+IOnRequestCloseListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onRequestClose (android.content.DialogInterface p0)
	{
		n_onRequestClose (p0);
	}

	private native void n_onRequestClose (android.content.DialogInterface p0);

	private java.util.ArrayList refList;
	/**
	 * The runtime calls this to record objects that the managed side refers to; holding them in
	 * refList keeps them reachable from the Java heap while this peer lives.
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
