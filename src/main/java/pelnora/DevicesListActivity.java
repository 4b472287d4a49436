/*
 * Builds an Activity whose onCreate and onRequestPermissionsResult run in the managed type named
 * in the registration string. Every other behavior comes from its base class. Construction
 * activates that managed type only for direct instances, and refList keeps objects reachable on
 * behalf of the managed peer.
 */
package pelnora;

public class DevicesListActivity
	extends crc64f2ea5f98c89bd2eb.BindableActivity_1
{

	public static final String __md_methods = 
		"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
		"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
		"";
	static {
		mono.android.Runtime.register ("Telemed.SaaS.AndroidViews.DevicesListActivity, Telemed.Android", DevicesListActivity.class, __md_methods);
	}

	public DevicesListActivity ()
	{
		super ();
		if (this.getClass () == DevicesListActivity.class) {
			mono.android.TypeManager.Activate ("Telemed.SaaS.AndroidViews.DevicesListActivity, Telemed.Android", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * p0 goes to the base constructor and also to a managed constructor with one Int32 parameter,
	 * which the signature string selects.
	 */
	public DevicesListActivity (int p0)
	{
		super (p0);
		if (this.getClass () == DevicesListActivity.class) {
			mono.android.TypeManager.Activate ("Telemed.SaaS.AndroidViews.DevicesListActivity, Telemed.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { p0 });
		}
	}

	private native void n_onCreate (android.os.Bundle p0);
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2);
	/**
	 * The request code and both arrays are passed as they are, with no length check between p1 and
	 * p2.
	 */
	public void onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2)
	{
		n_onRequestPermissionsResult (p0, p1, p2);
	}

	private java.util.ArrayList refList;
	/**
	 * Duplicates are kept, and the list is created on first use.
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
