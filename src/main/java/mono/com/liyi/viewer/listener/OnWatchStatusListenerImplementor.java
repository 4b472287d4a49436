/*
 * Relays the viewer's watch-status callbacks into managed code. The static block registers four
 * native methods with the Mono runtime, the constructor activates the managed peer for this exact
 * class, and each public callback forwards its arguments unchanged to its native twin. The methods
 * share no Java-side state beyond refList, which only monodroidAddReference fills.
 */
package mono.com.liyi.viewer.listener;

import mono.android.IGCUserPeer;

public class OnWatchStatusListenerImplementor
	implements
		IGCUserPeer,
		com.liyi.viewer.listener.OnWatchStatusListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// Four newline-terminated entries, one per native method, each naming the method, its JNI
		// signature, the handler name and the invoker type with its assembly; onWatchStart's
		// (IILandroid/widget/ImageView;)V means two ints and an ImageView.
		__md_methods = 
			"n_onWatchDragging:(Landroid/widget/ImageView;)V:GetOnWatchDragging_Landroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnWatchStatusListenerInvoker, ImageViewer\n" +
			"n_onWatchEnd:(I)V:GetOnWatchEnd_IHandler:Com.Liyi.Viewer.Listener.IOnWatchStatusListenerInvoker, ImageViewer\n" +
			"n_onWatchReset:(ILandroid/widget/ImageView;)V:GetOnWatchReset_ILandroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnWatchStatusListenerInvoker, ImageViewer\n" +
			"n_onWatchStart:(IILandroid/widget/ImageView;)V:GetOnWatchStart_IILandroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnWatchStatusListenerInvoker, ImageViewer\n" +
			"";
		mono.android.Runtime.register ("Com.Liyi.Viewer.Listener.IOnWatchStatusListenerImplementor, ImageViewer", OnWatchStatusListenerImplementor.class, __md_methods);
	}


	public OnWatchStatusListenerImplementor ()
	{
		super ();
		if (getClass () == OnWatchStatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Liyi.Viewer.Listener.IOnWatchStatusListenerImplementor, ImageViewer", "", this, new java.lang.Object[] {  });
	}


	public void onWatchDragging (android.widget.ImageView p0)
	{
		n_onWatchDragging (p0);
	}

	private native void n_onWatchDragging (android.widget.ImageView p0);


	public void onWatchEnd (int p0)
	{
		n_onWatchEnd (p0);
	}

	private native void n_onWatchEnd (int p0);


	public void onWatchReset (int p0, android.widget.ImageView p1)
	{
		n_onWatchReset (p0, p1);
	}

	private native void n_onWatchReset (int p0, android.widget.ImageView p1);


	/**
	 * The two ints are passed in the order they arrive, so the managed handler must read them in
	 * that same order.
	 */
	public void onWatchStart (int p0, int p1, android.widget.ImageView p2)
	{
		n_onWatchStart (p0, p1, p2);
	}

	private native void n_onWatchStart (int p0, int p1, android.widget.ImageView p2);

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
