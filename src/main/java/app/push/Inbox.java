/*
 * Contract for a push message inbox: list, delete by id, clear.
 */
package app.push;

import java.util.List;

public interface Inbox
{

    void clear();

    List<Message2> getMessages();

    void deleteMessage(String id);

}
