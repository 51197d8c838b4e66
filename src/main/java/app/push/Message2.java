/*
 * Contract for one inbox message: id, title, body, date, and marking read.
 */
package app.push;

import java.util.Date;

public interface Message2
{
   String getId();
   String getTitle();
   String getBody();
   Date getDate();

   void markRead();
}
