// Stand-in for the Java peer that the Xamarin build generates from the app's managed base activity
// (BindableActivity<T>); the managed side can't run here. It only gives the two constructors that
// pelnora/DevicesListActivity calls and, as the generated peer does, the mono.android.IGCUserPeer type.
package crc64f2ea5f98c89bd2eb;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BindableActivity_1 extends AppCompatActivity implements mono.android.IGCUserPeer {
	public BindableActivity_1() {
		super();
	}

	public BindableActivity_1(int contentLayoutId) {
		super(contentLayoutId);
	}
}
