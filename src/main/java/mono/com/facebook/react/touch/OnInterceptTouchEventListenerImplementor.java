/*
 * Lets managed code decide whether a view group intercepts a touch event: the Java callback hands
 * the view group and motion event to a native method and returns its boolean. The class registers
 * that method statically, and the constructor binds each exact instance to its managed peer.
 */
package mono.com.facebook.react.touch;

public class OnInterceptTouchEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.touch.OnInterceptTouchEventListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onInterceptTouchEvent:(Landroid/view/ViewGroup;Landroid/view/MotionEvent;)Z:GetOnInterceptTouchEvent_Landroid_view_ViewGroup_Landroid_view_MotionEvent_Handler:Com.Facebook.React.Touch.IOnInterceptTouchEventListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Touch.IOnInterceptTouchEventListenerImplementor, ReactNative.Droid", OnInterceptTouchEventListenerImplementor.class, __md_methods);
	}


	public OnInterceptTouchEventListenerImplementor ()
	{
		super ();
		// Activation passes an empty constructor signature and no arguments, so the managed peer
		// is created through its parameterless constructor.
		if (this.getClass () == OnInterceptTouchEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Touch.IOnInterceptTouchEventListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public boolean onInterceptTouchEvent (android.view.ViewGroup p0, android.view.MotionEvent p1)
	{
		return n_onInterceptTouchEvent (p0, p1);
	}

	private native boolean n_onInterceptTouchEvent (android.view.ViewGroup p0, android.view.MotionEvent p1);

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
