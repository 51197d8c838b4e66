/*
 * Each call to create returns a new ContentContactsRepository behind the ContactsRepository
 * interface.
 */
package app.contacts;

public final class ContactsRepositoryFactory {

  public static ContactsRepository create() {
    return new ContentContactsRepository();
  }

}
