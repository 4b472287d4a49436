/*
 * Connects the viewer's image-selection listener to managed code: the static block registers
 * n_onImageSelected with the Mono runtime, the constructor activates the managed peer, and
 * onImageSelected passes its int and ImageView straight to it.
 */
package mono.com.liyi.viewer.listener;

import mono.android.IGCUserPeer;

public class OnImageChangedListenerImplementor
	implements
		IGCUserPeer,
		com.liyi.viewer.listener.OnImageChangedListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// Each newline-terminated entry gives the method name, its JNI signature (an int and an
		// ImageView, returning void), the handler name, then the managed invoker type and its
		// assembly.
		__md_methods = 
			"n_onImageSelected:(ILandroid/widget/ImageView;)V:GetOnImageSelected_ILandroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnImageChangedListenerInvoker, ImageViewer\n" +
			"";
		mono.android.Runtime.register ("Com.Liyi.Viewer.Listener.IOnImageChangedListenerImplementor, ImageViewer", OnImageChangedListenerImplementor.class, __md_methods);
	}


	public OnImageChangedListenerImplementor ()
	{
		super ();
		if (getClass () == OnImageChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Liyi.Viewer.Listener.IOnImageChangedListenerImplementor, ImageViewer", "", this, new java.lang.Object[] {  });
	}


	public void onImageSelected (int p0, android.widget.ImageView p1)
	{
		n_onImageSelected (p0, p1);
	}

	private native void n_onImageSelected (int p0, android.widget.ImageView p1);

	/**
	 * Created lazily on the first monodroidAddReference; clearing empties it but keeps the list,
	 * and the same object can be added more than once.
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
