/*
 * Reports the index of a picker selection to a managed listener through the Mono runtime, with no
 * range check on the way. The static registration must run before n_onItemSelected can be called,
 * and class loading ensures it does.
 */
package mono.com.facebook.react.views.picker;

public class ReactPicker_OnSelectListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.views.picker.ReactPicker.OnSelectListener
{
	public static final String __md_methods = 
			"n_onItemSelected:(I)V:GetOnItemSelected_IHandler:Com.Facebook.React.Views.Picker.ReactPicker/IOnSelectListenerInvoker, ReactNative.Droid\n" +
			"";
	static {
		// Binds the native methods of this peer to their managed handlers
		mono.android.Runtime.register ("Com.Facebook.React.Views.Picker.ReactPicker+IOnSelectListenerImplementor, ReactNative.Droid", ReactPicker_OnSelectListenerImplementor.class, __md_methods);
	}


	public ReactPicker_OnSelectListenerImplementor ()
	{
		super ();
		if (getClass () == ReactPicker_OnSelectListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Views.Picker.ReactPicker+IOnSelectListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The index is handed to native code as is, so a value such as -1 reaches the managed handler
	 * unchanged.
	 */
	public void onItemSelected (int p0)
	{
		n_onItemSelected (p0);
	}

	private native void n_onItemSelected (int p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Empties the list but keeps it, and does nothing if no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
