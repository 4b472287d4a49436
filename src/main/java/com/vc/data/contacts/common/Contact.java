/*
 * Models one address-book contact: a numeric id, display name, photo id and URIs, a group, a
 * lookup key and sets of emails and phone numbers. Setters taking strings ignore empty input and
 * keep the previous value. clone copies the sets and the group, and shares the immutable Uri
 * objects. equals compares ids and, only when both contacts have the phone flag set, one phone
 * number from each.
 */
package com.vc.data.contacts.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

public class Contact implements Cloneable {
  private final long mId;

  private String mDisplayName;
  private Long mPhotoId;
  private Uri mPhotoUri;
  private Uri mPhotoThumbnailUri;
  private Group mGroup;
  private HashSet mEmailList = new HashSet();
  private HashSet mPhoneNumberList = new HashSet();
  private boolean mHasPhoneNumber;
  private String mLookupKey;

  public Contact(long id) {
    mId = id;
  }

  /**
   * Long.parseLong throws NumberFormatException for a non-numeric id, so the contact is not
   * created.
   */
  public Contact(String id) {
    mId = Long.parseLong(id);
  }

  public long getId() {
    return mId;
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  public void setDisplayName(String mDisplayName) {
    this.mDisplayName = mDisplayName;
  }

  /**
   * An empty id is ignored, and a parse failure is caught and printed. In both cases the previous
   * photo id stays.
   */
  public void setPhotoId(String id) {
    if (!TextUtils.isEmpty(id)) {
      try {
        this.mPhotoId = Long.parseLong(id);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void setPhotoId(Long id) {
    this.mPhotoId = id;
  }

  /**
   * Uri.parse is skipped for an empty string, so the previous URI stays.
   */
  public void setPhotoUri(String photoUri) {
    if (!TextUtils.isEmpty(photoUri)) {
      try {
        this.mPhotoUri = Uri.parse(photoUri);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void setPhotoThumbnailUri(String photoThumbnailUri) {
    if (!TextUtils.isEmpty(photoThumbnailUri)) {
      try {
        this.mPhotoThumbnailUri = Uri.parse(photoThumbnailUri);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public Group getGroup() {
    return mGroup;
  }

  public void setGroup(Group group) {
    this.mGroup = group;
  }

  private boolean hasPhoneNumber() {
    return mHasPhoneNumber;
  }

  public void setHasPhoneNumber(boolean hasPhoneNumber) {
    this.mHasPhoneNumber = hasPhoneNumber;
  }

  /**
   * Empty values are dropped, and since the store is a HashSet, a repeated address is kept once.
   */
  public void addEmail(String email) {
    if (!TextUtils.isEmpty(email))
      mEmailList.add(email);
  }

  public void addPhoneNumber(String phoneNumber) {
    if (!TextUtils.isEmpty(phoneNumber))
      mPhoneNumberList.add(phoneNumber);
  }

  /**
   * Returns the live set, not a copy, so changes by the caller change this contact.
   */
  public HashSet<String> getEmailList() {
    return mEmailList;
  }

  public HashSet getPhoneNumberList() {
    return mPhoneNumberList;
  }

  /**
   * Returns whichever number the HashSet iterator yields first, or "" when there are none. With
   * several numbers, which one that is follows the hash order, not the order they were added.
   */
  private String getSinglePhoneNumber() {
    Iterator iterator = mPhoneNumberList.iterator();
    while (iterator.hasNext()) {
      return (String) iterator.next();
    }
    return "";
  }

  public void setLookupKey(String lookupKey) {
    mLookupKey = lookupKey;
  }

  public void clearPhones() {
    mPhoneNumberList.clear();
  }

  @Override
  public Contact clone() {
    Contact copy = new Contact(this.mId);
    copy.mDisplayName = this.mDisplayName;
    // The email and phone sets and the group are cloned, so adding to the copy leaves the source
    // unchanged.
    copy.mEmailList = (HashSet) this.mEmailList.clone();
    if (this.mGroup != null) {
      copy.mGroup = this.mGroup.clone();
    }
    copy.mHasPhoneNumber = this.mHasPhoneNumber;
    copy.mPhoneNumberList = (HashSet) this.mPhoneNumberList.clone();
    copy.mPhotoId = this.mPhotoId;
    copy.mPhotoThumbnailUri = this.mPhotoThumbnailUri;
    copy.mPhotoUri = this.mPhotoUri;
    copy.mLookupKey = this.mLookupKey;
    return copy;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("Contact:\n");
    sb.append("\tid:").append(this.mId).append("\n");
    sb.append("\tdisplayName:").append(this.mDisplayName).append("\n");
    sb.append("\tphotoId:").append(this.mPhotoId).append("\n");
    sb.append("\tphotoUri:").append(this.mPhotoUri).append("\n");
    sb.append("\tphotoThumbnailUri:").append(this.mPhotoThumbnailUri).append("\n");
    sb.append("\tgroup:").append(this.mGroup).append("\n");
    sb.append("\thasPhoneNumber:").append(this.mHasPhoneNumber).append("\n");
    sb.append("\tlookupKey:").append(this.mLookupKey).append("\n");
    sb.append("\temails(").append(this.mEmailList.size()).append("):\n");
    Iterator iterator = this.mEmailList.iterator();
    for (; iterator.hasNext(); ) {
      String address = (String) iterator.next();
      sb.append("\t\t").append(address).append("\n");
    }
    sb.append("\tphoneNumbers(").append(this.mPhoneNumberList.size()).append("):\n");
    iterator = this.mPhoneNumberList.iterator();
    for (; iterator.hasNext(); ) {
      String phoneNumber = (String) iterator.next();
      sb.append("\t\t").append(phoneNumber).append("\n");
    }

    return sb.toString();
  }

  /**
   * The ids must match. If both contacts have the phone flag set, their first phone numbers must
   * also match. For example, ids 7 and 7 with only one flag set are equal whatever the numbers.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof Contact)) {
      return false;
    } else {
      Contact another = (Contact) obj;
      if (another.getId() != getId()) {
        return false;
      } else if (hasPhoneNumber() && another.hasPhoneNumber()) {
        return getSinglePhoneNumber().equals(another.getSinglePhoneNumber());
      } else {
        return true;
      }
    }
  }

  /**
   * The id alone (0 treated as 1), since equals lets contacts with the same id but another display
   * name or phone flag be equal.
   */
  public int hashCode() {
    return (int) (mId == 0 ? 1 : mId);
  }
}
