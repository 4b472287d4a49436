/*
 * Bridges the grid's item-click callback into managed code: loading the class registers its native
 * method with the Mono runtime, construction activates the managed peer, and onItemClick forwards
 * to that peer.
 */
package mono.com.liyi.grid;

import mono.android.IGCUserPeer;

public class AutoGridView_OnItemClickListenerImplementor
	implements
		IGCUserPeer,
		com.liyi.grid.AutoGridView.OnItemClickListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		__md_methods = 
			"n_onItemClick:(ILandroid/view/View;)V:GetOnItemClick_ILandroid_view_View_Handler:Com.Liyi.Grid.AutoGridView/IOnItemClickListenerInvoker, Com.Liyi.Grid\n" +
			"";
		mono.android.Runtime.register ("Com.Liyi.Grid.AutoGridView+IOnItemClickListenerImplementor, Com.Liyi.Grid", AutoGridView_OnItemClickListenerImplementor.class, __md_methods);
	}


	public AutoGridView_OnItemClickListenerImplementor ()
	{
		super ();
		// Activates the managed peer only for this exact class, so a subclass is left to activate
		// its own peer type.
		if (getClass () == AutoGridView_OnItemClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Liyi.Grid.AutoGridView+IOnItemClickListenerImplementor, Com.Liyi.Grid", "", this, new java.lang.Object[] {  });
	}


	public void onItemClick (int p0, android.view.View p1)
	{
		n_onItemClick (p0, p1);
	}

	private native void n_onItemClick (int p0, android.view.View p1);

	/**
	 * Objects passed to monodroidAddReference stay reachable from here until
	 * monodroidClearReferences empties the list, which is created on the first add.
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
