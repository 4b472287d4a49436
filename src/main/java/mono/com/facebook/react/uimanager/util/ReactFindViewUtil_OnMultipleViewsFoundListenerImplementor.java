/*
 * Forwards each view found by the React find-view utility, with its string argument, from Java
 * into a managed .NET handler through the Mono runtime. The static block registers the native
 * method table once when the class loads. The constructor pairs each instance with a managed peer,
 * and onViewFound passes its arguments straight to native code.
 */
package mono.com.facebook.react.uimanager.util;

public class ReactFindViewUtil_OnMultipleViewsFoundListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.uimanager.util.ReactFindViewUtil.OnMultipleViewsFoundListener
{
	/**
	 * Each newline-ended entry names a native method, its JNI signature, the managed handler
	 * getter, and the invoker type with its assembly; the trailing empty string only closes the
	 * concatenation.
	 */
	public static final String __md_methods = 
			"n_onViewFound:(Landroid/view/View;Ljava/lang/String;)V:GetOnViewFound_Landroid_view_View_Ljava_lang_String_Handler:Com.Facebook.React.Uimanager.Util.ReactFindViewUtil/IOnMultipleViewsFoundListenerInvoker, ReactNative.Droid\n" +
			"";
	static {
		// Binds the native methods of this peer to their managed handlers
		mono.android.Runtime.register ("Com.Facebook.React.Uimanager.Util.ReactFindViewUtil+IOnMultipleViewsFoundListenerImplementor, ReactNative.Droid", ReactFindViewUtil_OnMultipleViewsFoundListenerImplementor.class, __md_methods);
	}


	public ReactFindViewUtil_OnMultipleViewsFoundListenerImplementor ()
	{
		super ();
		if (getClass () == ReactFindViewUtil_OnMultipleViewsFoundListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Uimanager.Util.ReactFindViewUtil+IOnMultipleViewsFoundListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onViewFound (android.view.View p0, java.lang.String p1)
	{
		n_onViewFound (p0, p1);
	}

	private native void n_onViewFound (android.view.View p0, java.lang.String p1);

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
