/*
 * Implements the viewer library's ImageLoader so that displayImage is handled by a managed peer.
 * The call crosses through a native method bound at class initialization, and the managed type is
 * activated only for direct instances.
 */
package velvelio;

public class GlideImageLoader
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.liyi.viewer.factory.ImageLoader
{

	/**
	 * The entry names the managed ImageLoader invoker and its assembly, and displayImage's handler
	 * is looked up from it.
	 */
	public static final String __md_methods = 
		"n_displayImage:(ILjava/lang/Object;Landroid/widget/ImageView;)V:GetDisplayImage_ILjava_lang_Object_Landroid_widget_ImageView_Handler:Com.Liyi.Viewer.Factory.IImageLoaderInvoker, ImageViewer\n" +
		"";
	static {
		mono.android.Runtime.register ("EnCore.ImageViewer.Android.GlideImageLoader, EnCore.ImageViewer.Android", GlideImageLoader.class, __md_methods);
	}

	public GlideImageLoader ()
	{
		super ();
		if (this.getClass () == GlideImageLoader.class) {
			mono.android.TypeManager.Activate ("EnCore.ImageViewer.Android.GlideImageLoader, EnCore.ImageViewer.Android", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The int, the source object and the target view are forwarded unchanged.
	 */
	public void displayImage (int p0, java.lang.Object p1, android.widget.ImageView p2)
	{
		n_displayImage (p0, p1, p2);
	}

	private native void n_displayImage (int p0, java.lang.Object p1, android.widget.ImageView p2);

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
