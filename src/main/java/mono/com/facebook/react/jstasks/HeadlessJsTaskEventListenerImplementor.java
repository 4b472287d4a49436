/*
 * Forwards headless JS task start and finish notifications, each carrying an int, to a managed
 * peer through private native methods. Registration in the static initializer comes before
 * construction, and the constructor binds each exact instance to its managed counterpart.
 */
package mono.com.facebook.react.jstasks;

public class HeadlessJsTaskEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.jstasks.HeadlessJsTaskEventListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHeadlessJsTaskFinish:(I)V:GetOnHeadlessJsTaskFinish_IHandler:Com.Facebook.React.Jstasks.IHeadlessJsTaskEventListenerInvoker, ReactNative.Droid\n" +
			"n_onHeadlessJsTaskStart:(I)V:GetOnHeadlessJsTaskStart_IHandler:Com.Facebook.React.Jstasks.IHeadlessJsTaskEventListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Jstasks.IHeadlessJsTaskEventListenerImplementor, ReactNative.Droid", HeadlessJsTaskEventListenerImplementor.class, __md_methods);
	}


	public HeadlessJsTaskEventListenerImplementor ()
	{
		super ();
		if (this.getClass () == HeadlessJsTaskEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Jstasks.IHeadlessJsTaskEventListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Start and finish arrive as separate calls, and this class keeps no state linking one to the
	 * other.
	 */
	public void onHeadlessJsTaskFinish (int p0)
	{
		n_onHeadlessJsTaskFinish (p0);
	}

	private native void n_onHeadlessJsTaskFinish (int p0);


	public void onHeadlessJsTaskStart (int p0)
	{
		n_onHeadlessJsTaskStart (p0);
	}

	private native void n_onHeadlessJsTaskStart (int p0);

	/**
	 * The list is created on the first add and emptied, not discarded, on clear; any object held
	 * here stays strongly reachable for as long as this instance is.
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
