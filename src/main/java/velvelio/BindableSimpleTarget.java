/*
 * Connects a Glide SimpleTarget to a managed peer. When Glide reports that a load has started,
 * failed or finished, the matching method passes the drawable, or the resource and transition, to
 * a native method bound to a managed handler at class initialization. Construction activates the
 * managed type only for direct instances. refList holds Java objects that the peer needs kept
 * alive.
 */
package velvelio;

public class BindableSimpleTarget
	extends com.bumptech.glide.request.target.SimpleTarget
	implements
		mono.android.IGCUserPeer
{

	public static final String __md_methods = 
		"n_onLoadStarted:(Landroid/graphics/drawable/Drawable;)V:GetOnLoadStarted_Landroid_graphics_drawable_Drawable_Handler\n" +
		"n_onLoadFailed:(Landroid/graphics/drawable/Drawable;)V:GetOnLoadFailed_Landroid_graphics_drawable_Drawable_Handler\n" +
		"n_onResourceReady:(Ljava/lang/Object;Lcom/bumptech/glide/request/transition/Transition;)V:GetOnResourceReady_Ljava_lang_Object_Lcom_bumptech_glide_request_transition_Transition_Handler\n" +
		"";
	static {
		mono.android.Runtime.register ("EnCore.ImageViewer.Android.BindableSimpleTarget, EnCore.ImageViewer.Android", BindableSimpleTarget.class, __md_methods);
	}

	public BindableSimpleTarget ()
	{
		super ();
		if (this.getClass () == BindableSimpleTarget.class) {
			mono.android.TypeManager.Activate ("EnCore.ImageViewer.Android.BindableSimpleTarget, EnCore.ImageViewer.Android", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * In Glide, SimpleTarget(int, int) takes a width and a height. Both values also go to a
	 * managed constructor with two Int32 parameters, given in the colon-separated signature
	 * string.
	 */
	public BindableSimpleTarget (int p0, int p1)
	{
		super (p0, p1);
		if (this.getClass () == BindableSimpleTarget.class) {
			mono.android.TypeManager.Activate ("EnCore.ImageViewer.Android.BindableSimpleTarget, EnCore.ImageViewer.Android", "System.Int32, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1 });
		}
	}


	public void onLoadStarted (android.graphics.drawable.Drawable p0)
	{
		n_onLoadStarted (p0);
	}

	private native void n_onLoadStarted (android.graphics.drawable.Drawable p0);


	public void onLoadFailed (android.graphics.drawable.Drawable p0)
	{
		n_onLoadFailed (p0);
	}

	private native void n_onLoadFailed (android.graphics.drawable.Drawable p0);


	/**
	 * The resource arrives typed as Object, so the managed handler must cast it to whatever type
	 * the request loads.
	 */
	public void onResourceReady (java.lang.Object p0, com.bumptech.glide.request.transition.Transition p1)
	{
		n_onResourceReady (p0, p1);
	}

	private native void n_onResourceReady (java.lang.Object p0, com.bumptech.glide.request.transition.Transition p1);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use, and duplicates are kept until monodroidClearReferences
	 * runs.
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
