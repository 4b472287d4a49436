/*
 * Implements the viewer library's OnImageChangedListener so that image selection is handled by a
 * managed peer. The call crosses through a native method bound at class initialization, and the
 * managed type is activated only for direct instances.
 */
package velvelio;

public class OnImageChangedListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.liyi.viewer.listener.OnImageChangedListener
{

	public static final String __md_methods = 
		"n_onImageSelected:(ILandroid/widget/ImageView;)V:GetOnImageSelected_ILandroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnImageChangedListenerInvoker, ImageViewer\n" +
		"";
	static {
		mono.android.Runtime.register ("EnCore.ImageViewer.Android.OnImageChangedListener, EnCore.ImageViewer.Android", OnImageChangedListener.class, __md_methods);
	}

	public OnImageChangedListener ()
	{
		super ();
		if (this.getClass () == OnImageChangedListener.class) {
			mono.android.TypeManager.Activate ("EnCore.ImageViewer.Android.OnImageChangedListener, EnCore.ImageViewer.Android", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The int and the ImageView are forwarded unchanged, and null is not checked.
	 */
	public void onImageSelected (int p0, android.widget.ImageView p1)
	{
		n_onImageSelected (p0, p1);
	}

	private native void n_onImageSelected (int p0, android.widget.ImageView p1);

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
