/*
 * Keeps the contact list of peers, filled by the JNI manager into a fresh list and published
 * whole, and hands callers cloned snapshots filtered by id, status or an exclusion list. Lookups
 * match ids ignoring case, while the list-based filters use List.contains, which is
 * case-sensitive. update compares list sizes before and after a refresh and clears the pending add
 * or delete start time set by waitForAdd or waitForDelete. A nested singleton keeps the uids of
 * the current conference's interlocutors, and the conference methods rebuild that list from a
 * clone and store it through setInterlocutors.
 */
package com.vc.data.contacts;

import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.PeerStatus;
import com.vc.utils.LibUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the contact list behind an AtomicReference. update and fillContactsList swap in a whole
 * new list, and delete and addNewPeer swap in a changed copy, so a published list is never changed.
 * Readers grab the current reference once and iterate it.
 */
public class PeerStorage {

	/**
	 * Raw AtomicReference holding an ArrayList of PeerDescription, so every reader casts it back.
	 * It starts as an empty list, so get() never returns null.
	 */
	private final AtomicReference mContacts = new AtomicReference( new ArrayList<PeerDescription>() );

	private static final String TAG = "PeerStorage";
	private static final boolean CHECK_CONTACTS_FROM_JNI = false;

  /**
   * Start times of the last pending delete or add request in milliseconds, where 0 means no
   * request is pending. update sets them back to 0 when the list shrinks or grows.
   */
  private final AtomicLong mDeleteRequestStartTime = new AtomicLong(0);
  private final AtomicLong mAddRequestStartTime    = new AtomicLong(0);

  private final AtomicReference mDeleteRequestLastId = new AtomicReference("");
  private final AtomicReference mAddRequestLastId    = new AtomicReference("");

  /**
   * Removes only the first entry whose id matches, ignoring case, from a copy that then replaces
   * the list. If the list was replaced meanwhile, the removal is done again on the new one. An
   * unknown uid leaves the list untouched.
   */
  public void delete (String uid) {
    ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
		for (PeerDescription peer : list) {
      if (peer.getId().equalsIgnoreCase(uid)) {
        ArrayList<PeerDescription> copy = new ArrayList<PeerDescription>(list);
        copy.remove(peer);
        if (!mContacts.compareAndSet(list, copy)) {
          delete(uid);
        }
        return;
      }
		}

  }
  
  /**
   * The entry is added with the in-address-book flag false, to a copy that then replaces the list;
   * if the list was replaced meanwhile, it is added to the new one. No check is made for an
   * existing entry with the same id.
   */
  public void addNewPeer(String uid) {
    // Name and status are looked up once, outside the retry loop, so a failed compareAndSet reuses
    // the same entry instead of querying again.
    String displayName = LibUtils.getInstance().getDisplayName(uid );
    int    status      = LibUtils.getInstance().getStatus(uid, true);

    PeerDescription pd = new PeerDescription(uid, status, displayName, false);
    ArrayList list;
    ArrayList copy;
    do {
      list = (ArrayList) mContacts.get();
      copy = new ArrayList(list);
      copy.add( pd );
    } while (!mContacts.compareAndSet(list, copy));
  }

  private void resetAddWait () {
    mAddRequestStartTime.set(0);
  }

  /**
   * Records when an add request began and for which uid. The next update that makes the list
   * larger clears the start time.
   */
  public void waitForAdd (String uid) {
    mAddRequestStartTime.set(System.currentTimeMillis());
    mAddRequestLastId.set(uid);
  }

  private void resetDeleteWait () {
    mDeleteRequestStartTime.set(0);
  }

  /**
   * Records when a delete request began and for which uid. The next update that makes the list
   * smaller clears the start time.
   */
  public void waitForDelete (String uid) {
    mDeleteRequestStartTime.set(System.currentTimeMillis());
    mDeleteRequestLastId.set(uid);
  }

  /**
   * A null or empty rid, or no match, gives a wrapper around null. A match is cloned, so the
   * caller never holds the shared entry.
   */
  public PeerWrapper getPeer( String rid ) {
		PeerDescription peer = null;
		if (!TextUtils.isEmpty(rid)) {

      ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
			for (PeerDescription peerDescription : list) {
				if (peerDescription.getId().equalsIgnoreCase( rid )) {
					peer = peerDescription.clone();
					break;
				}
			}
		}

		return new PeerWrapper(peer);
	}

	/**
	 * True only when an entry matches ignoring case and its isInAB flag is set. A null rid matches
	 * nothing, because equalsIgnoreCase(null) is false.
	 */
	public boolean isPeerInAb(String rid) {
		PeerDescription peer = null;

      ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
			for (PeerDescription peerDescription : list) {
				if (peerDescription.getId().equalsIgnoreCase( rid )) {
					peer = peerDescription;
					break;
				}
			}

		return peer != null && peer.isInAB();
	}

  /**
   * A known peer is queried by its stored id with false as the second argument. An unknown rid is
   * passed as given with true, so the JNI manager is consulted either way.
   */
  public int getPeerStatus( String rid ) {
    ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
    for (PeerDescription peerDescription : list) {
      if (peerDescription.getId().equalsIgnoreCase( rid )) {
        return App.getManagers().getAppLogic().getJniManager().GetStatus(peerDescription.getId(), false);
      }
    }
    return App.getManagers().getAppLogic().getJniManager().GetStatus(rid, true);
  }
  
  public int size () {
    ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
    return list.size ();
  }

  public PeerListWrapper getImageOfContacts () {
    ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
    ArrayList<PeerDescription> result = new ArrayList(list.size());

		for (PeerDescription peerDescription : list) {
			result.add(peerDescription.clone());
		}

		return new PeerListWrapper( result );
	}
  
    /**
     * Entries whose id is in restricted are skipped before the status test. For example, ids a
     * (status 1) and b (status 2) with restricted [a] and status 1 give an empty result.
     */
    public PeerListWrapper getImageOfContacts (List restricted, int status) {
        ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
        ArrayList<PeerDescription> result = new ArrayList(list.size());

        for (PeerDescription peerDescription : list) {
            if (restricted.contains(peerDescription.getId())) {
                continue;
            }
            if (peerDescription.getStatus() == status) {
              result.add(peerDescription.clone());
            }
        }

        return new PeerListWrapper( result );
    }

  public PeerListWrapper getImageOfContacts (int status) {
    ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
    ArrayList<PeerDescription> result = new ArrayList(list.size());

    for (PeerDescription peerDescription : list) {
      if (peerDescription.getStatus() == status) {
        result.add(peerDescription.clone());
      }
    }

    return new PeerListWrapper( result );
  }

  /**
   * Keeps entries whose id is in peers and whose status equals status. Both tests must hold, and
   * the match is exact, not case-insensitive.
   */
  public PeerListWrapper getImageOfContactsIn (List peers, int status) {
    ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
    ArrayList<PeerDescription> result = new ArrayList(list.size());

    for (PeerDescription peerDescription : list) {
      if (peers.contains(peerDescription.getId()) && peerDescription.getStatus() == status) {
        result.add(peerDescription.clone());
      }
    }

    return new PeerListWrapper( result );
  }

  /**
   * Returns the published list itself rather than clones, unlike the getImageOfContacts methods.
   */
  public ArrayList getContactList() {
    return (ArrayList) mContacts.get();
  }

  /**
   * Sorts a cloned snapshot with PeerDescription's own ordering, so the published list keeps its
   * order. When isShowContacts is set, it logs the list before and after sorting.
   */
  public PeerListWrapper getSortedImageOfContacts () {
    PeerListWrapper wrapper = getImageOfContacts();
    ArrayList list = wrapper.getPeerList();
    if(App.getConfig().isShowContacts) {
      Log.e("-----------Contacts-----------", "origin");
      for(int i = 0; i < list.size(); i++) {
        Log.e(i + "", list.get(i).toString() );
      }
      Log.e("-----------Contacts-----------", "origin");
    }

    Collections.sort(list);
    if(App.getConfig().isShowContacts) {
      Log.e("-----------Contacts-----------", "sorted");
      for(int i = 0; i < list.size(); i++) {
        Log.e(i + "", list.get(i).toString() );
      }
      Log.e("-----------Contacts-----------", "sorted");
    }
    wrapper = new PeerListWrapper(list);
    return wrapper;
  }

  

	/**
	 * Unlike isPeerInAb, this is true for any entry whose id matches ignoring case, without
	 * reading the isInAB flag. A null peer gives false.
	 */
	public boolean isInAb (String peer) {
		if (peer != null) {
      ArrayList<PeerDescription> list = (ArrayList<PeerDescription>) mContacts.get();
			for (PeerDescription p : list) {
				if (p.getId().equalsIgnoreCase(peer)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Empties both the contact list and the conference interlocutors.
	 */
	public void clear () {
		mContacts.set( new ArrayList<PeerDescription>() );
		ConferenceInterlocutors.getInstance().clearInterlocutors();
	}

	public void fillContactsList( ){	
		 
		ArrayList<PeerDescription> peers = new ArrayList();
		// The JNI call fills the new list before it is published, so readers never see it partly
		// filled.
		App.getManagers().getAppLogic().getJniManager().UpdateContactList( peers );
		mContacts.set(peers);
	}

  public void update ()
  {
    // The size is read before the swap so that the growth or shrinkage can be judged afterwards.
    int beforeUpdate = ((ArrayList) mContacts.get()).size();

    ArrayList<PeerDescription> peers = new ArrayList();
    App.getManagers().getAppLogic().getJniManager().UpdateContactList( peers );
    mContacts.set( peers );

    int   afterUpdate = peers.size();

    Log.d(TAG, "update: NewSize: " + afterUpdate + " OldSize: " + beforeUpdate);

    // For example, going from 5 to 6 entries clears the add wait, and 6 to 5 clears the delete
    // wait. An equal size clears neither.
    if (afterUpdate > beforeUpdate)
      MyProfile.getContacts().resetAddWait();

    if (afterUpdate < beforeUpdate)
      MyProfile.getContacts().resetDeleteWait();

    if( App.getConfig().isShowContactsUpdate )
    {
      Log.e( TAG, "update contasts. size = " + afterUpdate + ", added " + (afterUpdate - beforeUpdate) );
    }
  }
  
  private void checkContactsFromJni(ArrayList peers) {
    for (int i = 0; i < peers.size(); i++) {
      Log.i( "ContactsArrived", ((PeerDescription)peers.get(i)).getDisplayName()  );
    }
  }

  // CONFERENCE 
  public static class ConferenceInterlocutors {

    ArrayList interlocutorsList = new ArrayList();

    private ConferenceInterlocutors() {};

    public static ConferenceInterlocutors getInstance() {
      return SingltonHolder.INSTANCE;
    }

    private static class SingltonHolder {
      private static ConferenceInterlocutors INSTANCE = new ConferenceInterlocutors();
    }

    //methods
    void setInterlocutors(ArrayList interlocutorsList) {
      // A non-empty list is swapped for a fresh one, so a list handed out earlier by
      // getInterlocutors keeps its old contents. An empty list is appended to in place.
      if (this.interlocutorsList.size() > 0) {
        this.interlocutorsList = new ArrayList();
      }

      for (Object peer : interlocutorsList ){
        if (this.interlocutorsList != null) {
          this.interlocutorsList.add(peer);
        }
      }
    }

    ArrayList getInterlocutors(){
      return interlocutorsList;
    }

    void clearInterlocutors(){
      if(interlocutorsList != null){
        interlocutorsList = new ArrayList();
      }
    }
  }

  private List getConferenceInterlocutors() {
    return ConferenceInterlocutors.getInstance().getInterlocutors();
  }

  public List updateConferenceInterlocutors() {
    // Works on a clone and drops each uid whose status maps to INVALID, LOGOFF or UNDEFINED. It
    // then stores the result and returns the stored list itself.
    ArrayList newInterlocutors = (ArrayList) ConferenceInterlocutors.getInstance().getInterlocutors().clone();

    Iterator iterator = newInterlocutors.iterator();

    while (iterator.hasNext()) {

      String uid = (String) iterator.next();
      PeerStatus status = PeerStatus.getType(App.getManagers().getAppLogic().getJniManager().GetStatus(uid, false));

      if(PeerStatus.INVALID.equals(status) || PeerStatus.LOGOFF.equals(status) || PeerStatus.UNDEFINED.equals(status)){
        iterator.remove();
      }
    }

    ConferenceInterlocutors.getInstance().setInterlocutors(newInterlocutors);
    return getConferenceInterlocutors();
  }

  public void addConferenceInterlocutor(String uid){
    ArrayList  interlocutors = (ArrayList) ConferenceInterlocutors.getInstance().getInterlocutors().clone();

    // Adds the uid only when an equal string is absent, so duplicates are never stored.
    if(!interlocutors.contains(uid)){
      interlocutors.add(uid);
      ConferenceInterlocutors.getInstance().setInterlocutors(interlocutors);
    }
  }

  public void removeConferenceInterlocutor(String uid){
    ArrayList  interlocutors = (ArrayList) ConferenceInterlocutors.getInstance().getInterlocutors().clone();

    // Removes only the first equal uid, and an absent uid is a no-op. Either way the list is
    // stored again.
    interlocutors.remove(uid);

    ConferenceInterlocutors.getInstance().setInterlocutors(interlocutors);
  }

  public void clearConferenceInterlocutors(){
    ConferenceInterlocutors.getInstance().clearInterlocutors();
  }

}
