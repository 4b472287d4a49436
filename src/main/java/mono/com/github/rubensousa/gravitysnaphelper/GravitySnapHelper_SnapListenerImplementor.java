/*
 * Hands each snap position from the gravity snap helper to a managed listener in the Mono runtime.
 * The static block binds n_onSnap to a handler in the GravitySnapHelper assembly. The constructor
 * activates the managed peer, and onSnap forwards the int unchanged.
 */
package mono.com.github.rubensousa.gravitysnaphelper;

public class GravitySnapHelper_SnapListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.github.rubensousa.gravitysnaphelper.GravitySnapHelper.SnapListener
{
	public static final String __md_methods = 
			"n_onSnap:(I)V:GetOnSnap_IHandler:Com.Github.Rubensousa.Gravitysnaphelper.GravitySnapHelper/ISnapListenerInvoker, Naxam.GravitySnapHelper.Droid\n" +
			"";
	static {
		// Binds the native methods of this peer to their managed handlers
		mono.android.Runtime.register ("Com.Github.Rubensousa.Gravitysnaphelper.GravitySnapHelper+ISnapListenerImplementor, Naxam.GravitySnapHelper.Droid", GravitySnapHelper_SnapListenerImplementor.class, __md_methods);
	}


	public GravitySnapHelper_SnapListenerImplementor ()
	{
		super ();
		if (getClass () == GravitySnapHelper_SnapListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Github.Rubensousa.Gravitysnaphelper.GravitySnapHelper+ISnapListenerImplementor, Naxam.GravitySnapHelper.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onSnap (int p0)
	{
		n_onSnap (p0);
	}

	private native void n_onSnap (int p0);

	/**
	 * Stays null until monodroidAddReference first runs; clearing it afterwards leaves an empty
	 * list behind rather than null.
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
