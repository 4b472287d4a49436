// Stand-in for the Jitsi Meet SDK, which no registry serves: the listener interface that the
// app's callable wrapper implements, with its called members only.
package org.jitsi.meet.sdk.incoming_call;

import java.util.Map;

public interface IncomingCallViewListener {
	void onIncomingCallAnswered(Map<String, Object> data);

	void onIncomingCallDeclined(Map<String, Object> data);
}
