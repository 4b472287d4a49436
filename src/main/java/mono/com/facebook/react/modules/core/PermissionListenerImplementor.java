/*
 * Passes permission-request results to a managed handler and returns the boolean it produces. The
 * results are a request code plus parallel permission and result arrays. The class registers its
 * one native method statically, and the constructor binds each exact instance to its managed peer.
 */
package mono.com.facebook.react.modules.core;

public class PermissionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.modules.core.PermissionListener
{
	public static final String __md_methods;
	static {
		// The signature (I[Ljava/lang/String;[I)Z reads as int, String array and int array,
		// returning boolean.
		__md_methods = 
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)Z:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler:Com.Facebook.React.Modules.Core.IPermissionListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Modules.Core.IPermissionListenerImplementor, ReactNative.Droid", PermissionListenerImplementor.class, __md_methods);
	}


	public PermissionListenerImplementor ()
	{
		super ();
		if (this.getClass () == PermissionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Modules.Core.IPermissionListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public boolean onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2)
	{
		// No default or conversion is applied; the returned flag is whatever the managed handler
		// yields.
		return n_onRequestPermissionsResult (p0, p1, p2);
	}

	private native boolean n_onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2);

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
