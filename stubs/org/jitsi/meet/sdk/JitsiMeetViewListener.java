// Stand-in for the Jitsi Meet SDK, which no registry serves: the listener interface that the
// app's callable wrapper implements, with its called members only.
package org.jitsi.meet.sdk;

import java.util.Map;

public interface JitsiMeetViewListener {
	void onConferenceJoined(Map<String, Object> data);

	void onConferenceTerminated(Map<String, Object> data);

	void onConferenceWillJoin(Map<String, Object> data);
}
