/*
 * Carries gesture-handler touch and state-change callbacks into managed code. Loading the class
 * registers n_onStateChange and n_onTouchEvent with the Mono runtime, the constructor activates
 * the managed peer, and both public callbacks hand their GestureHandler and event data straight to
 * the native methods.
 */
package mono.com.swmansion.gesturehandler;

import mono.android.IGCUserPeer;

public class OnTouchEventListenerImplementor
	implements
		IGCUserPeer,
		com.swmansion.gesturehandler.OnTouchEventListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		__md_methods = 
			"n_onStateChange:(Lcom/swmansion/gesturehandler/GestureHandler;II)V:GetOnStateChange_Lcom_swmansion_gesturehandler_GestureHandler_IIHandler:Com.Swmansion.Gesturehandler.IOnTouchEventListenerInvoker, ReactNativeGestureHandler.Droid\n" +
			"n_onTouchEvent:(Lcom/swmansion/gesturehandler/GestureHandler;Landroid/view/MotionEvent;)V:GetOnTouchEvent_Lcom_swmansion_gesturehandler_GestureHandler_Landroid_view_MotionEvent_Handler:Com.Swmansion.Gesturehandler.IOnTouchEventListenerInvoker, ReactNativeGestureHandler.Droid\n" +
			"";
		// Binds the managed implementor type named here to this class, so the native methods
		// resolve to the handlers listed in __md_methods.
		mono.android.Runtime.register ("Com.Swmansion.Gesturehandler.IOnTouchEventListenerImplementor, ReactNativeGestureHandler.Droid", OnTouchEventListenerImplementor.class, __md_methods);
	}


	public OnTouchEventListenerImplementor ()
	{
		super ();
		if (getClass () == OnTouchEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Swmansion.Gesturehandler.IOnTouchEventListenerImplementor, ReactNativeGestureHandler.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Both ints reach the managed handler in the order received; nothing is checked or converted
	 * on this side.
	 */
	public void onStateChange (com.swmansion.gesturehandler.GestureHandler p0, int p1, int p2)
	{
		n_onStateChange (p0, p1, p2);
	}

	private native void n_onStateChange (com.swmansion.gesturehandler.GestureHandler p0, int p1, int p2);


	public void onTouchEvent (com.swmansion.gesturehandler.GestureHandler p0, android.view.MotionEvent p1)
	{
		n_onTouchEvent (p0, p1);
	}

	private native void n_onTouchEvent (com.swmansion.gesturehandler.GestureHandler p0, android.view.MotionEvent p1);

	/**
	 * Holds objects given to monodroidAddReference; null until the first add, and clearing keeps
	 * the emptied list for reuse.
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
