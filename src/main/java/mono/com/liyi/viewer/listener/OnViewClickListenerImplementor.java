/*
 * Routes view clicks from the image viewer into managed code: loading registers n_onViewClick with
 * the Mono runtime, the constructor activates the managed peer, and onViewClick returns whatever
 * boolean that peer's handler gives.
 */
package mono.com.liyi.viewer.listener;

import mono.android.IGCUserPeer;

public class OnViewClickListenerImplementor
	implements
		IGCUserPeer,
		com.liyi.viewer.listener.OnViewClickListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// The signature (ILandroid/view/View;FF)Z takes an int, a View and two floats and returns
		// a boolean, matching onViewClick.
		__md_methods = 
			"n_onViewClick:(ILandroid/view/View;FF)Z:GetOnViewClick_ILandroid_view_View_FFHandler:Com.Liyi.Viewer.Listener.IOnViewClickListenerInvoker, ImageViewer\n" +
			"";
		mono.android.Runtime.register ("Com.Liyi.Viewer.Listener.IOnViewClickListenerImplementor, ImageViewer", OnViewClickListenerImplementor.class, __md_methods);
	}


	public OnViewClickListenerImplementor ()
	{
		super ();
		// The exact-class check skips activation for subclasses, which supply their own managed
		// type.
		if (getClass () == OnViewClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Liyi.Viewer.Listener.IOnViewClickListenerImplementor, ImageViewer", "", this, new java.lang.Object[] {  });
	}


	public boolean onViewClick (int p0, android.view.View p1, float p2, float p3)
	{
		return n_onViewClick (p0, p1, p2, p3);
	}

	private native boolean n_onViewClick (int p0, android.view.View p1, float p2, float p3);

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
