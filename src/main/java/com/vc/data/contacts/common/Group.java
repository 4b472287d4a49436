/*
 * Describes a contact group with a required non-empty id, its account fields and an optional set
 * of member contact id strings. A null set means no member list is attached, which differs from an
 * empty set: getContactCount gives 0 for both, but toString and dump report the attachment.
 * addContactId creates the set on first use. clone copies the set, so the copy's membership can
 * change independently.
 */
package com.vc.data.contacts.common;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

public class Group implements Cloneable {
  public final String id;
  public final String title;
  private final String accountName;
  private final String accountType;
  private final String sourceId;
  private HashSet mContactIdList;

  public Group(String id, String title, String accountName, String accountType, String sourceId) {
    // A null or empty id throws IllegalArgumentException, so every Group has a usable id.
    if (TextUtils.isEmpty(id)) {
      throw new IllegalArgumentException("Group id should not be empty");
    }
    this.id = id;
    this.title = title;
    this.accountName = accountName;
    this.accountType = accountType;
    this.sourceId = sourceId;
  }

  /**
   * Used only by clone, so the copied set can be attached after the public constructor has checked
   * the id.
   */
  private Group(String id, String title, String accountName, String accountType, String sourceId, HashSet contactIdList) {
    this(id, title, accountName, accountType, sourceId);
    mContactIdList = contactIdList;
  }

  protected Group clone() {
    return new Group(id, title, accountName, accountType, sourceId, mContactIdList != null ? (HashSet) mContactIdList.clone() : null);
  }

  public String toString() {
    boolean isContactIdListAttached = isContactIdListAttached();
    return "Group [id=" + id + ", title=" + title + ", accountName=" + accountName + ", accountType=" + accountType + ", sourceId=" + sourceId + ", contactIdListAttached=" + isContactIdListAttached + "]";
  }

  /**
   * Like toString, but when a member list is attached it also prints the count and each contact id
   * on its own line.
   */
  public String dump() {
    boolean isContactIdListAttached = isContactIdListAttached();
    StringBuilder sb = new StringBuilder("Group [");
    sb.append("id=").append(id);
    sb.append(", title=").append(title);
    sb.append(", accountName=").append(accountName);
    sb.append(", accountType=").append(accountType);
    sb.append(", sourceId=").append(sourceId);
    sb.append(", contactIdListAttached=").append(isContactIdListAttached);
    if (isContactIdListAttached) {
      sb.append("\n\tcontacts(").append(mContactIdList.size()).append("):");
      for (Iterator iterator = mContactIdList.iterator(); iterator.hasNext(); ) {
        String c = (String) iterator.next();
        sb.append("\n\t\t").append(c);
      }
    }
    sb.append("\n]");

    return sb.toString();
  }

  public int getContactCount() {
    return mContactIdList != null ? mContactIdList.size() : 0;
  }

  /**
   * Returns the live set, or null when none is attached.
   */
  public HashSet getContactIdList() {
    return mContactIdList;
  }

  /**
   * Stores the given set itself without copying. Passing null detaches the list.
   */
  public void setContactIdList(HashSet contactIdList) {
    mContactIdList = contactIdList;
  }

  /**
   * Rejects empty ids, creates the set on first use, and ignores duplicates because it is a
   * HashSet.
   */
  public void addContactId(String contactId) {
    if (TextUtils.isEmpty(contactId)) {
      throw new IllegalArgumentException("Contact id should not be empty");
    }
    if (null == mContactIdList) {
      mContactIdList = new HashSet();
    }
    mContactIdList.add(contactId);
  }

  public boolean isContactIdListAttached() {
    return mContactIdList != null;
  }
}
