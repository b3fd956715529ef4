// The in-memory IM server stand-in (stub.im): one conversation of one user.
package stub.im;

import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation of one user: its settings and counters (info) and the user's own copies of its
 * messages, ordered by send time. A conversation is listed once it has held a message.
 */
final class ConvRecord {
    final ConversationInfo info;
    final List<Message> messages = new ArrayList<>();
    boolean listed;

    ConvRecord(ConversationInfo info) {
        this.info = info;
    }
}
