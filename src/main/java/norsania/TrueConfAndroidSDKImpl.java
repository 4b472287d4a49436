/*
 * Connects the com.vc TrueConfListener callbacks for login, chat, conference, user status and
 * server status to a managed .NET peer running under Mono for Android. The SDK calls the public
 * methods, and each one passes its arguments unchanged to a private native method of the same name
 * with an n_ prefix. The static initializer binds those native methods to the managed handlers
 * listed in __md_methods, so binding happens before any callback can arrive. The refList methods
 * let the managed peer keep Java objects reachable for as long as it needs them.
 */
package norsania;

public class TrueConfAndroidSDKImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.vc.interfaces.TrueConfListener.LoginEventsCallback,
		com.vc.interfaces.TrueConfListener.ChatEventsCallback,
		com.vc.interfaces.TrueConfListener.ConferenceEventsCallback,
		com.vc.interfaces.TrueConfListener.UserStatusEventsCallback,
		com.vc.interfaces.TrueConfListener.ServerStatusEventsCallback
{

	/**
	 * Each entry holds four parts: the native method name, its JNI signature, the name of the
	 * managed getter that returns the handler, and the interface invoker type with its assembly.
	 * Every native method declared below needs a matching entry here for the runtime to bind it,
	 * and each entry ends with a newline.
	 */
	public static final String __md_methods = 
		"n_onLogin:(ZLjava/lang/String;)V:GetOnLogin_ZLjava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerLoginEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onLogout:()V:GetOnLogoutHandler:Com.VC.Interfaces.ITrueConfListenerLoginEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onChatMessageReceived:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnChatMessageReceived_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerChatEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onAccept:(Ljava/lang/String;Ljava/lang/String;)V:GetOnAccept_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onConferenceEnd:()V:GetOnConferenceEndHandler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onConferenceStart:()V:GetOnConferenceStartHandler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onInvite:(Ljava/lang/String;Ljava/lang/String;)V:GetOnInvite_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onRecordRequest:(Ljava/lang/String;Ljava/lang/String;)V:GetOnRecordRequest_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onReject:(Ljava/lang/String;Ljava/lang/String;)V:GetOnReject_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onRejectTimeout:(Ljava/lang/String;Ljava/lang/String;)V:GetOnRejectTimeout_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onUserStatusUpdate:(Ljava/lang/String;Lcom/vc/data/enums/tUserPresStatus;)V:GetOnUserStatusUpdate_Ljava_lang_String_Lcom_vc_data_enums_tUserPresStatus_Handler:Com.VC.Interfaces.ITrueConfListenerUserStatusEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onServerStateChanged:()V:GetOnServerStateChangedHandler:Com.VC.Interfaces.ITrueConfListenerServerStatusEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"n_onServerStatus:(ZLjava/lang/String;I)V:GetOnServerStatus_ZLjava_lang_String_IHandler:Com.VC.Interfaces.ITrueConfListenerServerStatusEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
		"";
	static {
		// The first argument names the managed type and assembly that the runtime pairs with this
		// Java class. This runs once, during class initialization.
		mono.android.Runtime.register ("TrueConfXamarinLib.Android.TrueConfAndroidSDKImpl, TrueConfXamarinLib", TrueConfAndroidSDKImpl.class, __md_methods);
	}

	public TrueConfAndroidSDKImpl ()
	{
		super ();
		// The exact-class check means only a direct instance activates the managed type from here.
		// A Java subclass skips this step so that its own constructor can activate the managed
		// type that matches it. The empty signature string and empty argument array select the
		// parameterless managed constructor.
		if (this.getClass () == TrueConfAndroidSDKImpl.class) {
			mono.android.TypeManager.Activate ("TrueConfXamarinLib.Android.TrueConfAndroidSDKImpl, TrueConfXamarinLib", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * Nothing is checked or converted here, so a null p1 reaches the managed handler as it is.
	 * Every callback below follows the same pattern.
	 */
	public void onLogin (boolean p0, java.lang.String p1)
	{
		n_onLogin (p0, p1);
	}

	private native void n_onLogin (boolean p0, java.lang.String p1);


	public void onLogout ()
	{
		n_onLogout ();
	}

	private native void n_onLogout ();


	/**
	 * All four strings cross in declaration order. Swapping them here or in the JNI signature
	 * would give the managed handler its arguments in the wrong positions.
	 */
	public void onChatMessageReceived (java.lang.String p0, java.lang.String p1, java.lang.String p2, java.lang.String p3)
	{
		n_onChatMessageReceived (p0, p1, p2, p3);
	}

	private native void n_onChatMessageReceived (java.lang.String p0, java.lang.String p1, java.lang.String p2, java.lang.String p3);


	public void onAccept (java.lang.String p0, java.lang.String p1)
	{
		n_onAccept (p0, p1);
	}

	private native void n_onAccept (java.lang.String p0, java.lang.String p1);


	public void onConferenceEnd ()
	{
		n_onConferenceEnd ();
	}

	private native void n_onConferenceEnd ();


	public void onConferenceStart ()
	{
		n_onConferenceStart ();
	}

	private native void n_onConferenceStart ();


	public void onInvite (java.lang.String p0, java.lang.String p1)
	{
		n_onInvite (p0, p1);
	}

	private native void n_onInvite (java.lang.String p0, java.lang.String p1);


	public void onRecordRequest (java.lang.String p0, java.lang.String p1)
	{
		n_onRecordRequest (p0, p1);
	}

	private native void n_onRecordRequest (java.lang.String p0, java.lang.String p1);


	public void onReject (java.lang.String p0, java.lang.String p1)
	{
		n_onReject (p0, p1);
	}

	private native void n_onReject (java.lang.String p0, java.lang.String p1);


	public void onRejectTimeout (java.lang.String p0, java.lang.String p1)
	{
		n_onRejectTimeout (p0, p1);
	}

	private native void n_onRejectTimeout (java.lang.String p0, java.lang.String p1);


	/**
	 * The tUserPresStatus value crosses as a Java object reference, so the managed side receives a
	 * wrapper for that enum constant.
	 */
	public void onUserStatusUpdate (java.lang.String p0, com.vc.data.enums.tUserPresStatus p1)
	{
		n_onUserStatusUpdate (p0, p1);
	}

	private native void n_onUserStatusUpdate (java.lang.String p0, com.vc.data.enums.tUserPresStatus p1);


	public void onServerStateChanged ()
	{
		n_onServerStateChanged ();
	}

	private native void n_onServerStateChanged ();


	/**
	 * The JNI signature (ZLjava/lang/String;I)V must keep this exact order of boolean, String and
	 * int.
	 */
	public void onServerStatus (boolean p0, java.lang.String p1, int p2)
	{
		n_onServerStatus (p0, p1, p2);
	}

	private native void n_onServerStatus (boolean p0, java.lang.String p1, int p2);

	/**
	 * The list is created lazily on the first add, so a peer that never holds references allocates
	 * nothing.
	 */
	private java.util.ArrayList refList;
	/**
	 * Duplicates are not checked, so adding the same object twice keeps two entries until the list
	 * is cleared.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * This empties the list but keeps it allocated. It does nothing if no reference was ever
	 * added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
