/*
 * Passes rotation-gesture events from RotationGestureDetector into managed code. The static block
 * registers three native methods with the Mono runtime, the constructor activates the managed
 * peer, and onRotationBegin, onRotation and onRotationEnd each forward the detector to their
 * native twin. The two boolean callbacks return the managed handler's answer unchanged, while
 * onRotationEnd returns nothing.
 */
package mono.com.swmansion.gesturehandler;

import mono.android.IGCUserPeer;

public class RotationGestureDetector_OnRotationGestureListenerImplementor
	implements
		IGCUserPeer,
		com.swmansion.gesturehandler.RotationGestureDetector.OnRotationGestureListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// Entries ending in )Z return a boolean and the one ending in )V returns void, which is
		// why only onRotationEnd has no return value.
		__md_methods = 
			"n_onRotation:(Lcom/swmansion/gesturehandler/RotationGestureDetector;)Z:GetOnRotation_Lcom_swmansion_gesturehandler_RotationGestureDetector_Handler:Com.Swmansion.Gesturehandler.RotationGestureDetector/IOnRotationGestureListenerInvoker, ReactNativeGestureHandler.Droid\n" +
			"n_onRotationBegin:(Lcom/swmansion/gesturehandler/RotationGestureDetector;)Z:GetOnRotationBegin_Lcom_swmansion_gesturehandler_RotationGestureDetector_Handler:Com.Swmansion.Gesturehandler.RotationGestureDetector/IOnRotationGestureListenerInvoker, ReactNativeGestureHandler.Droid\n" +
			"n_onRotationEnd:(Lcom/swmansion/gesturehandler/RotationGestureDetector;)V:GetOnRotationEnd_Lcom_swmansion_gesturehandler_RotationGestureDetector_Handler:Com.Swmansion.Gesturehandler.RotationGestureDetector/IOnRotationGestureListenerInvoker, ReactNativeGestureHandler.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Swmansion.Gesturehandler.RotationGestureDetector+IOnRotationGestureListenerImplementor, ReactNativeGestureHandler.Droid", RotationGestureDetector_OnRotationGestureListenerImplementor.class, __md_methods);
	}


	public RotationGestureDetector_OnRotationGestureListenerImplementor ()
	{
		super ();
		// Activation runs only when the object is exactly this class; a subclass constructor
		// reaching here through super() skips it.
		if (getClass () == RotationGestureDetector_OnRotationGestureListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Swmansion.Gesturehandler.RotationGestureDetector+IOnRotationGestureListenerImplementor, ReactNativeGestureHandler.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Whatever boolean the managed handler gives is what the caller receives.
	 */
	public boolean onRotation (com.swmansion.gesturehandler.RotationGestureDetector p0)
	{
		return n_onRotation (p0);
	}

	private native boolean n_onRotation (com.swmansion.gesturehandler.RotationGestureDetector p0);


	public boolean onRotationBegin (com.swmansion.gesturehandler.RotationGestureDetector p0)
	{
		return n_onRotationBegin (p0);
	}

	private native boolean n_onRotationBegin (com.swmansion.gesturehandler.RotationGestureDetector p0);


	public void onRotationEnd (com.swmansion.gesturehandler.RotationGestureDetector p0)
	{
		n_onRotationEnd (p0);
	}

	private native void n_onRotationEnd (com.swmansion.gesturehandler.RotationGestureDetector p0);

	/**
	 * Keeps objects passed to monodroidAddReference reachable from this instance until
	 * monodroidClearReferences; the list is made on first use.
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
